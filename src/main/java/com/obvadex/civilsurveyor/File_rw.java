/*
 * Exports and imports data of the app database as CSV documents chosen through the system document
 * picker. Each of the four buttons records a format number in flg_fmt and launches either an open
 * picker or a create picker. onActivityResult keeps the returned URI in fUri and asks for
 * confirmation before acting. Confirming a load empties the coordinates table and refills it from
 * the file inside one transaction, while confirming a save writes to the chosen document; the CSV
 * work itself is done by fileIO, which is passed flg_fmt. The database handle is opened in
 * onCreate and closed in onDestroy.
 */
package com.obvadex.civilsurveyor;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

public class File_rw extends AppCompatActivity {
    /**
     * Joins the lines of the confirmation dialog message.
     */
    private String CRLF = System.getProperty( "line.separator" ) ;

    /**
     * Request codes passed to startActivityForResult; onActivityResult uses them to tell a load
     * pick from a save pick.
     */
    private static final int OPEN_DOCUMENT_REQUEST = 1;
    private static final int CREATE_DOCUMENT_REQUEST = 2;

    private String savefilename;
    private String loadfilename;

    /**
     * Static handle opened in onCreate and closed in onDestroy; the dialog callbacks, LoadFile and
     * SaveFile all use it.
     */
    static SQLiteDatabase db;

    private Button btn;

    private SharedPreferences p_sp;

    /**
     * Document picked most recently. It is set in onActivityResult and read later by LoadFile and
     * SaveFile, only after the user confirms.
     */
    private Uri fUri;
    /**
     * Format number handed to fileIO. Each button sets it just before opening the picker, so the
     * value used on confirmation is the one from the last button pressed.
     */
    private int flg_fmt = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_rw);

        p_sp = MainActivity.sp;
        readValues();

        db = new DBHelper(getApplicationContext()).getWritableDatabase();
        btn = findViewById(R.id.btn_save);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The first save and load buttons use format 1, and btn_save2 and btn_load2
                    // use format 2.
                    flg_fmt = 1;
                    GetFileUri("S");
                } catch (Exception e) {
                }
            }
        });
        btn = findViewById(R.id.btn_save2);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    flg_fmt = 2;
                    GetFileUri("S");
                } catch (Exception e) {
                }
            }
        });
        btn = findViewById(R.id.btn_load);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    flg_fmt = 1;
                    GetFileUri("L");
                } catch (Exception e) {
                }
            }
        });
        btn = findViewById(R.id.btn_load2);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    flg_fmt = 2;
                    GetFileUri("L");
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Launches the system picker. "L" opens an existing CSV document, and "S" creates a new one
     * whose default title comes from resources; any other action does nothing. The result arrives
     * in onActivityResult.
     */
    private void GetFileUri(String action) throws Exception{
        if(action.equals("L")) {
            Intent i = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            i.setType("text/comma-separated-values");
            try {
                startActivityForResult(i, OPEN_DOCUMENT_REQUEST);
            } catch (Exception e) {
                Toast.makeText(this, "Select File Faild.", Toast.LENGTH_LONG).show();
            }
        }else if(action.equals("S")) {
            Intent i = new Intent(Intent.ACTION_CREATE_DOCUMENT);
            i.setType("text/comma-separated-values");
            i.putExtra(Intent.EXTRA_TITLE, getString(R.string.untitle_file_name));
            try {
                startActivityForResult(i, CREATE_DOCUMENT_REQUEST);
            } catch (Exception e) {
                Toast.makeText(this, "Select File Faild.", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        // A cancelled picker returns without a dialog and leaves fUri as it was.
        if (resultCode != RESULT_OK) {
            return;
        }
        try {
            fUri = data.getData();
            // Used only to show the URI path in the save confirmation; LoadFile and SaveFile reach
            // the document through the ContentResolver.
            File f = new File(fUri.getPath());
            String title = "";
            if (requestCode == OPEN_DOCUMENT_REQUEST) {
                title = getString(R.string.confilm_replase);
            }else if (requestCode == CREATE_DOCUMENT_REQUEST) {
                title =  getString(R.string.confilm_save_here) + CRLF + f.getPath();
            }
            AlertDialog alertDialog = new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.message))
                    .setMessage(title + CRLF + " O K ? ")
                    .setPositiveButton("O K", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // requestCode is final so that this anonymous listener can capture it.
                            if (requestCode == OPEN_DOCUMENT_REQUEST) {
                                loadfilename = fUri.getPath();
                                db.beginTransaction();
                                try {
                                    // All rows are removed first so the file replaces the table
                                    // instead of appending to it. Only a successful LoadFile
                                    // commits the transaction, so a failed one keeps the table.
                                    db_alldel();
                                    LoadFile();
                                } catch (Exception e) {
                                    Toast.makeText(File_rw.this, getString(R.string.fileIO_load_failed), Toast.LENGTH_LONG).show();
                                } finally {
                                    db.endTransaction();
                                }
                            } else if (requestCode == CREATE_DOCUMENT_REQUEST) {
                                savefilename = fUri.getPath();
                                // Exceptions from SaveFile end here without a message; SaveFile
                                // shows its own failure toast only when fileIO returns 0 or less.
                                try {
                                    SaveFile();
                                } catch (Exception e) {
                                }
                            }
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .create();
            alertDialog.show();
        } catch (Exception e) {
            Toast.makeText(this, "File Error.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Empties the coordinates table and sets its sqlite_sequence counter back to 0, so that if the
     * table uses AUTOINCREMENT, new ids start again from 1. Errors are ignored, so a failed delete
     * does not stop the load that follows.
     */
    private void db_alldel() {
        try {
            db.delete("coordinates", null, null);
            db.execSQL(
                    "update sqlite_sequence set seq=0 where name='coordinates';");
        }catch(Exception e){}
    }

    private void file_delete(Uri uri,Intent data) {
        try {
            String scheme = uri.getScheme();
            File f = new File(uri.getPath());
            if ("file".equals (scheme)) {
                long size = f.length();
                Boolean flg = false;
                if (size == 0) {
                    flg = f.delete();
                    Toast.makeText(this, getString(R.string.deleted), Toast.LENGTH_LONG).show();
                }
                Toast.makeText(this, "flg: " + flg.toString(), Toast.LENGTH_LONG).show();
            } else if ("content".equals (scheme)) {
                // content: URIs are sized through the resolver
                ContentResolver resolver = getApplicationContext().getContentResolver();
                Cursor cursor = resolver.query(uri, null, null, null, null);
                cursor.moveToFirst();
                long size = cursor.getLong(cursor.getColumnIndex (OpenableColumns.SIZE));
                Toast.makeText(this, "filesize: " + size, Toast.LENGTH_LONG).show();
                cursor.close();
                int flg = 0;
                if (size == 0) {
                    flg = getContentResolver().delete(data.getData(), null, null);
                    Toast.makeText(this, getString(R.string.deleted), Toast.LENGTH_LONG).show();
                }
                Toast.makeText(this, "flg: " + flg, Toast.LENGTH_LONG).show();
            }
        }catch (Exception e) {
        Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
    }
    }

    /**
     * Must run inside the transaction begun by the OK handler, because it calls
     * setTransactionSuccessful on that transaction. loadfilename is refreshed from fileIO.getPath
     * only for the toast.
     */
    private void LoadFile() throws Exception {
        InputStream is = getContentResolver().openInputStream(fUri);
        loadfilename = fileIO.getPath(this,fUri);
        // Any result above 0 counts as a successful load and commits the caller's transaction; 0 or
        // less shows the failure message.
        int result = fileIO.LoadCsvFile(this, is, db, flg_fmt);
        if (result > 0) {
            db.setTransactionSuccessful();
            Toast.makeText(this, loadfilename + " Loaded.", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this,getString(R.string.fileIO_load_failed), Toast.LENGTH_LONG).show();
        }
        is.close();
    }

    /**
     * Writes to fUri through the ContentResolver, and the name in the toast comes from
     * fileIO.getPath. Success is judged only by SaveCsvFile returning a value above 0.
     */
    private void SaveFile() throws Exception {
        OutputStream os = getContentResolver().openOutputStream(fUri);
        os.close();
        os = getContentResolver().openOutputStream(fUri);
        savefilename = fileIO.getPath(this,fUri);
        int result = fileIO.SaveCsvFile(this,os,db,flg_fmt);
        if(result > 0){
            Toast.makeText(this, savefilename + " Saved.", Toast.LENGTH_SHORT).show();
        }else{
            Toast.makeText(this,getString(R.string.fileIO_save_failed), Toast.LENGTH_LONG).show();
        }
        os.close();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    protected void onPause() {
        super.onPause();
        saveValues();
    }
    @Override
    protected void onStop() {
        super.onStop();
        saveValues();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the static handle, so no database work can run after this.
        db.close();
    }
    private void saveValues() {
        //値の保存
        SharedPreferences.Editor editor = p_sp.edit();
        editor.apply();
        editor.commit();
    }
    private void readValues() {
    }
}

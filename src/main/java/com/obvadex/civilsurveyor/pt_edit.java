/*
 * Manages the rows of the "coordinates" SQLite table: it lists every row newest first and edits
 * one point's name, N, E, Z and info01 through a form. The text of the title view textView3 holds
 * the screen's mode. The edit and delete buttons only change that title, and a tap on a list row
 * reads it to decide whether to load the row into the form or to delete it after a confirmation.
 * editid carries the loaded row's id to CoordRegister, which inserts or updates. The form contents
 * are saved to the shared preferences from MainActivity on pause and stop, and restored on create.
 */
package com.obvadex.civilsurveyor;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class pt_edit extends AppCompatActivity {
    /**
     * Taken from MainActivity.sp in onCreate, so it must be set there before readValues runs.
     */
    private SharedPreferences p_sp;
    /**
     * Opened in onCreate and closed in onDestroy; every click handler and dialog callback reads
     * and writes through this one handle.
     */
    static SQLiteDatabase db;
    protected ListView listview;
    private SimpleCursorAdapter adapter;
    private Button btn;
    private EditText editText;
    private TextView textView;
    /**
     * Null means the next confirmed registration inserts a new row. A row id means it updates that
     * row. It is set by tapping a row in edit mode and cleared after an update, a delete or a
     * cancelled delete.
     */
    private Long editid;
    /**
     * The order must match the view id array given to the adapter, since column i is bound to view
     * i. The "_id" column is required by SimpleCursorAdapter.
     */
    private String[] clm = {"_id","ptname", "n", "e", "z",
            "info01", "info02", "info03", "info04","info05","info06","info07","info08"};
    /**
     * Used to put the final question of a confirmation message on its own line.
     */
    private String CRLF = System.getProperty("line.separator");

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.pt_edit);
        // readValues looks up form views, so it has to run after setContentView.
        p_sp = MainActivity.sp;
        readValues();

        DBHelper helper = new DBHelper(getApplicationContext());
        db = helper.getWritableDatabase();
        Cursor cursor;
        // Rows are shown by _id descending, so the newest row is at the top. Each requery below
        // uses the same order, so the list order does not change after an edit.
        cursor = db.query("coordinates", clm, null, null, null, null, "_id DESC");
        // Adding a column means adding its name to clm and its view id here at the same position.
        adapter = new SimpleCursorAdapter(
                this,
                R.layout.ptlist,
                cursor,
                clm,
                new int[]{R.id.tv_id, R.id.lsttv_ptname, R.id.lsttv_n, R.id.lsttv_e, R.id.lsttv_z,
                        R.id.lsttv_info01,R.id.lsttv_info02,R.id.lsttv_info03,R.id.lsttv_info04,
                        R.id.lsttv_info05,R.id.lsttv_info06,R.id.lsttv_info07,R.id.lsttv_info08});
        listview = (ListView) findViewById(R.id.listView);
        listview.setAdapter(adapter);

        //クリアボタン
        btn = (Button) findViewById(R.id.btn_clr);
        // Resets name and info01 to empty and N/E/Z to "0". editid is left as it is, so a row
        // loaded earlier is still the target of the next update.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    //参照IDの設定
                    editText = (EditText) findViewById(R.id.aCmpTV_ptname);
                    editText.setText("");
                    editText = (EditText) findViewById(R.id.editText_n);
                    editText.setText("0");
                    editText = (EditText) findViewById(R.id.editText_e);
                    editText.setText("0");
                    editText = (EditText) findViewById(R.id.editText_z);
                    editText.setText("0");
                    editText = (EditText) findViewById(R.id.editText_i1);
                    editText.setText("");
                }catch(Exception e){
                    //処理なし
                }
            }
        });

        //更新ボタン
        btn = (Button) findViewById(R.id.btn_update);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // CoordRegister only opens a confirmation dialog; the database write happens
                    // in that dialog's button callback.
                    CoordRegister();
                }catch(Exception e) {
                    //処理なし
                }

            }
        });

        //編集ボタン
        btn = (Button) findViewById(R.id.btn_edit);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    TextView tv3 = (TextView) findViewById(R.id.textView3);
                    // Switches to edit mode only; no row is loaded until a list item is tapped.
                    tv3.setText(R.string.list_title_edit); //表題
                }catch(Exception e) {
                    //処理なし
                }

            }
        });

        //削除ボタン
        btn = (Button) findViewById(R.id.btn_del);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    TextView tv3 = (TextView) findViewById(R.id.textView3);
                    // Switches to delete mode only; the next list tap asks before deleting.
                    tv3.setText(R.string.list_title_del); //表題
                }catch(Exception e) {
                    //処理なし
                }
            }
        });




        //ListViewのアイテムをクリックした場合
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextView tv3 = (TextView) findViewById(R.id.textView3);
                // The mode is whatever this title currently says. Any title other than the edit or
                // delete title, such as the list title or a "now editing" title, makes the tap do
                // nothing.
                String titleText = tv3.getText().toString(); //表題
                if (titleText.equals(getString(R.string.list_title_del))) {
                    new AlertDialog.Builder(pt_edit.this)
                            .setTitle(getString(R.string.confilm))
                            .setMessage(id + getString(R.string.confilm_Del_Row))
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Removes the row whose _id equals the tapped item's id.
                                    db.delete("coordinates", "_id = " + id, null);
                                    // Requeries and swaps the cursor so the list drops the deleted
                                    // row; changeCursor closes the previous cursor.
                                    Cursor cursor = db.query("coordinates", clm, null, null, null, null, "_id DESC");
                                    startManagingCursor(cursor);
                                    adapter.changeCursor(cursor);
                                    // Leaves delete mode and forgets any loaded row once the
                                    // delete is done.
                                    editid = null;
                                    TextView tv3 = (TextView) findViewById(R.id.textView3);
                                    tv3.setText(R.string.list_title); //表題

                                }
                            }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancelling also leaves delete mode, so one more tap will not delete
                            // without the button being pressed again.
                            editid = null;
                            TextView tv3 = (TextView) findViewById(R.id.textView3);
                            tv3.setText(R.string.list_title); //表題
                        }
                    }).create().show();

                } else if (titleText.equals(getString(R.string.list_title_edit))) {
                    // The tapped id is bound as the "_id = ?" argument.
                    String[] arg = {id + ""};
                    boolean flag = false;
                    Cursor cursor = db.query("coordinates", clm, "_id = ?", arg
                            , null, null, "_id DESC");
                    // Cleared first so editid only holds an id once a row has been read into the
                    // form.
                    editid = null;
                    startManagingCursor(cursor);
                    while (cursor.moveToNext() || flag == false) {
                        String ptnameStr = cursor.getString(cursor.getColumnIndex("ptname"));
                        editText = (EditText) findViewById(R.id.aCmpTV_ptname);
                        editText.setText(calc.replaceStr(ptnameStr));
                        // From here on, the update button writes back to this row instead of
                        // inserting.
                        editid = id;
                        tv3 = (TextView) findViewById(R.id.textView3);
                        // For a point named P1 the title becomes "[P1]" followed by the
                        // now-editing text. That no longer equals the edit title, so further taps
                        // do nothing until the edit button is pressed again.
                        tv3.setText("[" + ptnameStr + "]" + getString(R.string.list_title_nowedit)); //表題

                        //N
                        String nStr = cursor.getString(cursor.getColumnIndex("n"));
                        // Stored coordinates pass through calc.Str2DecimalString and then
                        // calc.replaceStr before they are shown.
                        nStr = calc.Str2DecimalString(nStr);
                        editText = (EditText) findViewById(R.id.editText_n);
                        editText.setText(calc.replaceStr(nStr));
                        //E
                        String eStr = cursor.getString(cursor.getColumnIndex("e"));
                        eStr = calc.Str2DecimalString(eStr);
                        editText = (EditText) findViewById(R.id.editText_e);
                        editText.setText(calc.replaceStr(eStr));
                        //Z
                        String zStr = cursor.getString(cursor.getColumnIndex("z"));
                        zStr = calc.Str2DecimalString(zStr);
                        editText = (EditText) findViewById(R.id.editText_z);
                        editText.setText(calc.replaceStr(zStr));
                        //INFO１
                        String info01Str = cursor.getString(cursor.getColumnIndex("info01"));
                        editText = (EditText) findViewById(R.id.editText_i1);
                        editText.setText(calc.replaceStr(info01Str));
                        // Marks that one pass has filled the form.
                        flag = true;
                    }

                }
            }
        });

        //全削除ボタン
        btn = (Button) findViewById(R.id.btn_alldel);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Asks before wiping every row; Cancel closes the dialog and changes nothing.
                    new AlertDialog.Builder(pt_edit.this)
                            .setTitle(getString(R.string.confilm))
                            .setMessage(getString(R.string.confilm_Del_All))
                            .setPositiveButton("O K", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    //削除処理
                                    db.delete("coordinates", null, null);
                                    // ＡＵＴＯ＿ＩＮＣＲＥＭＥＮＴリセット
                                    db.execSQL("update sqlite_sequence set seq=0 where name='coordinates';");

                                    //cursor 再クエリ
                                    Cursor cursor = db.query("coordinates", clm, null, null, null, null, "_id DESC");
                                    startManagingCursor(cursor);
                                    adapter.changeCursor(cursor);

                                    TextView tv3 = (TextView) findViewById(R.id.textView3);
                                    tv3.setText(R.string.list_title); //表題
                                    // Forgets any loaded row, since every row has just been
                                    // deleted.
                                    editid = null;

                                }
                            }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).create().show();

                } catch (Exception e) {
                    //処理なし
                }
            }
        });


    }

    //DB登録コード
    private void CoordRegister() throws Exception {
        // All fields are read once into locals here. The dialog callbacks then use the values as
        // they were when the button was pressed, even if the form changes while the dialog is
        // open.
        editText = (EditText) findViewById(R.id.aCmpTV_ptname);
        final String ptName = editText.getText().toString();
        editText = (EditText) findViewById(R.id.editText_i1);
        final String i1Text = editText.getText().toString();
        editText = (EditText) findViewById(R.id.editText_n);
        String nStr = editText.getText().toString();
        // N is stored as x and E as y, each normalised by calc.Str2DecimalString before it is
        // written.
        final String x = calc.Str2DecimalString(nStr);
        editText = (EditText) findViewById(R.id.editText_e);
        String eStr = editText.getText().toString();
        final String y = calc.Str2DecimalString(eStr);
        editText = (EditText) findViewById(R.id.editText_z);
        String zStr = editText.getText().toString();
        final String z = calc.Str2DecimalString(zStr);

        // Picks the branch by whether calc.ptnameCheckExist reports any row that already has this
        // point name.
        if (calc.ptnameCheckExist(ptName, db) > 0) {
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.confilm))
                    .setMessage(getString(R.string.confilm_pt_msg1) + ptName + getString(R.string.confilm_pt_msg2) + CRLF
                            + getString(R.string.confilm))
                    .setPositiveButton(getString(R.string.update), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Cursor cursor = db.query("coordinates", clm, null, null, null, null, "_id DESC");
                            //登録値の設定
                            ContentValues values = new ContentValues();
                            //点名からID取得
                            editid = calc.ptnameGetid(ptName, db);
                            textView = (TextView) findViewById(R.id.textView3);
                            textView.setText(editid.toString() + getString(R.string.list_title_nowedit)); //表題
                            values.put("ptname", ptName);
                            values.put("n", x);
                            values.put("e", y);
                            values.put("z", z);
                            values.put("info01", i1Text);
                            // editid is null here only if calc.ptnameGetid returned null for a
                            // name the check above had found.
                            if (editid == null) {
                                //IDセットしてない（nullの場合は
                                db.insert("coordinates", null, values);
                                ToastShow(getString(R.string.added), Toast.LENGTH_SHORT);
                            } else {
                                //IDセットされている
                                String[] arg = {editid.toString()};
                                db.update("coordinates", values, "_id = ?", arg);
                                // Cleared so that the next registration inserts unless another row
                                // is loaded.
                                editid = null;
                                ToastShow(getString(R.string.updated), Toast.LENGTH_SHORT);
                            }
                            TextView tv3 = (TextView) findViewById(R.id.textView3);
                            // Returns to the list title, replacing the id title set above.
                            tv3.setText(R.string.list_title); //表題
                            //cursor 再クエリ
                            cursor.close();
                            // Requery so the list shows the inserted or updated row.
                            cursor = db.query("coordinates", clm, null, null, null, null, "_id DESC");
                            startManagingCursor(cursor);
                            adapter.changeCursor(cursor);

                        }
                    }).setNegativeButton(" Cancel ", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            }).create().show();

        } else {
            // The name is new. If a row was loaded from the list, that row is updated, which
            // renames it; otherwise a new row is inserted.
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.confilm))
                    .setMessage(getString(R.string.confilm_pt_msg1) + ptName + getString(R.string.confilm_pt_msg2) + CRLF + getString(R.string.confilm_Add_Row))
                    .setPositiveButton(getString(R.string.btn_Add), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //現在DBのCursor取得
                            Cursor cursor = db.query("coordinates", clm, null, null, null, null, "_id DESC");
                            //登録値の設定
                            ContentValues values = new ContentValues();
                            values.put("ptname", ptName);
                            values.put("n", x);
                            values.put("e", y);
                            values.put("z", z);
                            values.put("info01", i1Text);
                            // Example: loading row 5 named A, renaming it B and confirming updates
                            // row 5 rather than adding a row.
                            if (editid == null) {
                                //IDセットしてない（nullの場合は
                                db.insert("coordinates", null, values);
                                ToastShow(getString(R.string.added), Toast.LENGTH_SHORT);
                            } else {
                                //IDセットされている
                                String[] arg = {editid.toString()};
                                db.update("coordinates", values, "_id = ?", arg);
                                editid = null;
                                TextView tv3 = (TextView) findViewById(R.id.textView3);
                                tv3.setText(R.string.list_title); //表題
                                ToastShow(getString(R.string.updated), Toast.LENGTH_SHORT);
                            }
                            //cursor 再クエリ
                            cursor.close();
                            // Swaps the fresh cursor into the adapter so the list reflects the
                            // write.
                            cursor = db.query("coordinates", clm, null, null, null, null, "_id DESC");
                            startManagingCursor(cursor);
                            adapter.changeCursor(cursor);

                        }
                    }).setNegativeButton(" Cancel ", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            }).create().show();
        }
    }

    //Toastの生成
    private void ToastShow(String msg, int duration) {
        // Shows msg with the given Toast duration.
        Toast.makeText(this, msg, duration).show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Keeps the form contents when the screen goes to the background.
        saveValues();
    }

    @Override
    protected void onStop(){
        super.onStop();
        // Saves again on stop, with the same keys readValues restores.
        saveValues();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the database handle opened in onCreate and shared by every handler.
        db.close();
    }


    private void readValues(){
        //現在地の読み込み
        editText = (EditText)findViewById(R.id.aCmpTV_ptname);
        // With no saved value, the name starts empty, N/E/Z start at "0.0" and info01 at "0". The
        // clear button uses "0" and empty instead.
        editText.setText(p_sp.getString("ptname", ""));
        //アクティブ辺の読み込み n
        editText = (EditText)findViewById(R.id.editText_n);
        editText.setText(p_sp.getString("n","0.0"));
        //アクティブ辺の読み込み e
        editText = (EditText)findViewById(R.id.editText_e);
        editText.setText(p_sp.getString("e","0.0"));
        //アクティブ辺の読み込み z
        editText = (EditText)findViewById(R.id.editText_z);
        editText.setText(p_sp.getString("z","0.0"));
        //アクティブ辺の読み込みi1
        editText = (EditText)findViewById(R.id.editText_i1);
        editText.setText(p_sp.getString("i1", "0"));

    }

    private void saveValues(){
        //現在地の保存
        SharedPreferences.Editor ed = p_sp.edit();
        // The raw field text is stored without Str2DecimalString, so readValues restores exactly
        // what was typed.
        editText = (EditText)findViewById(R.id.aCmpTV_ptname);
        ed.putString("ptname", editText.getText().toString());
        //アクティブ辺の保存1
        editText = (EditText)findViewById(R.id.editText_n);
        ed.putString("n", editText.getText().toString());
        //アクティブ辺の保存2
        editText = (EditText)findViewById(R.id.editText_e);
        ed.putString("e", editText.getText().toString());
        //アクティブ辺の保存3
        editText = (EditText)findViewById(R.id.editText_z);
        ed.putString("z",editText.getText().toString());
        //アクティブ辺の保存i1
        editText = (EditText)findViewById(R.id.editText_i1);
        ed.putString("i1", editText.getText().toString());

        ed.apply();
        ed.commit();
    }

}

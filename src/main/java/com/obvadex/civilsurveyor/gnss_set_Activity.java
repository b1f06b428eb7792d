/*
 * Runs the GNSS settings screen. readValues first fills the fields, checkbox and the ellipsoid,
 * zone and position values from the shared preferences. onCreate then loads point names from the
 * coordinates table into two autocomplete fields and builds the ellipsoid and zone spinners from
 * those values. saveValues writes the widget state back when Set is pressed and each time an
 * ellipsoid is selected. The static database opened in onCreate is used by ShowXYZ and closed in
 * onDestroy, and readValues must run before the spinners are built because it sets str_ellipsoid
 * and id_zone.
 */
package com.obvadex.civilsurveyor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class gnss_set_Activity extends AppCompatActivity{

    /**
     * Holds the ptn0 field looked up by the first coordinate button before its text is passed to
     * ShowXYZ.
     */
    private AutoCompleteTextView actextview;		//ＧＰＳ測定開始用ポイント名
    private Button btn;
    /**
     * Same preferences object as MainActivity.sp; readValues and saveValues both read and write
     * through it.
     */
    private SharedPreferences p_sp;					//GPS設定値保存用プリファランス

    private Long editid;
    /**
     * Scratch reference reused by setAdjustPara and clrAdjustPara for each view they change.
     */
    private TextView tv;							//GPS設定画面の各入力項目

    private String str;
    private String str_ellipsoid;
    private String str_zone;
    private String str_fnct;

    /**
     * Spinner positions as stored in preferences; setSpinner turns them back into selections.
     */
    private Long id_ellipsoid;
    private Long id_zone;
    private EditText editText;

    private static final int SUBACTIVITY = 1;	//サブルーチン　アクティビティ			//
    private static final int INPUTACTIVITY = 2;	//データ入力    アクティビティ			//
    private static final int RSULRACTIVITY = 3;	//測定結果参照  アクティビティ			//

    /**
     * Opened writable in onCreate and closed in onDestroy; ShowXYZ passes it to
     * calc.ptnameGetdata.
     */
    static SQLiteDatabase db;								//設計値等格納用
    /**
     * Separates the lines of the point dialog message in ShowXYZ.
     */
    private String CRLF = System.getProperty("line.separator");
    /**
     * Only column fetched by the point-name query in onCreate.
     */
    private String[] ptclm = new String[]{("ptname")};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gnss_set);

        // readValues dereferences this at once, so MainActivity.sp must already be non-null when
        // this screen opens.
        p_sp=MainActivity.sp;		 //GPS設定値保存用プリファランス
        // Must run before the spinners below, which branch on str_ellipsoid and select id_zone.
        readValues();

        DBHelper Hp = new DBHelper(this.getApplicationContext());
        db = Hp.getWritableDatabase();

        //coordinatesの中身の全件取得。カレントカーソルをclsに出力
        String order = "_id DESC";
        // Newest rows come first (_id DESC), so the most recently added points head the suggestion
        // list.
        Cursor cls = db.query("coordinates", ptclm, null, null, null, null, order);
        int cnt=cls.getCount();
        String[] sa = new String[cnt];
        // The cursor starts before the first row, so each moveToNext lands on row i. Spaces are
        // removed from every name, so "P 12 " is offered as "P12".
        for(int i=0;i<cnt;i++){
            cls.moveToNext();
            int index1 = cls.getColumnIndex("ptname");
            String ptname = cls.getString(index1);
            sa[i]=ptname.replaceAll(" ","");
        }

        //プルダウン処理
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, sa);
        // The same adapter backs both point fields, so they offer identical suggestions.
        AutoCompleteTextView actv = (AutoCompleteTextView) this.findViewById(R.id.aCmpTV_ptn0);
        actv.setAdapter(adapter);
        ((AutoCompleteTextView) this.findViewById(R.id.aCmpTV_ptn1)).setAdapter(adapter);

        //設計値等の表示　ボタン処理
        btn = (Button) findViewById(R.id.btn_xyz_ptn0);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Any exception from the lookup or dialog is swallowed, so the button then does
                // nothing visible.
                try {
                    actextview = findViewById(R.id.aCmpTV_ptn0);
                    str  = actextview.getText().toString();
                    ShowXYZ(str);
                } catch (Exception e) {
                }
            }
        });
        btn = (Button) findViewById(R.id.btn_xyz_ptn1);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    ShowXYZ(((AutoCompleteTextView) findViewById(R.id.aCmpTV_ptn1)).getText().toString());
                } catch (Exception e) {
                }
            }
        });


        //＜＜設定ボタン＞＞処理　保存して終了
        Button b_Set= findViewById(R.id.b_Set);
        // Set saves before finishing; Cancel below finishes without saving, but values already
        // saved by an ellipsoid selection stay saved.
        b_Set.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                saveValues();
                finish();
            }
        });

        //＜＜キャンセルボタン＞＞処理　保存せずに終了
        Button b_Cancel= findViewById(R.id.b_Cancel);
        b_Cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        //<<現在値をクリア>>ﾎﾞﾀﾝ処理----------------GNSS用係数リセットメッセージ--------------------------------------------
        btn = (Button) findViewById(R.id.btn_reset_all);
        // The fields are cleared only when the user confirms with OK; clearing does not write
        // preferences until saveValues runs.
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    new AlertDialog.Builder(gnss_set_Activity.this)
                            .setTitle(getString(R.string.confilm))
                            .setMessage(getString(R.string.msg_reset_para))
                            .setPositiveButton("O K",//OKボタン処理
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            clrAdjustPara();
                                        }
                                    })
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    ; // なにもしない
                                }
                            })
                            .create().show();
                } catch (Exception e) {
                }

            }
        });

        //Spinner(spin_zone, spin_ellipsoid)処理
        Spinner spinner = (Spinner) findViewById(R.id.spin_zone);

        // The zone list depends on the saved ellipsoid name: the two Japanese ellipsoids use
        // zone_jpn, and all others use zone.
        if (str_ellipsoid.equals("JapanGRS80") || str_ellipsoid.equals("JapanBessel") ) {
            setSpinner(spinner, CoordinateConvert.zone_jpn, id_zone);
        }
        else {
            setSpinner(spinner, CoordinateConvert.zone, id_zone);
        }

        spinner = (Spinner) findViewById(R.id.spin_ellipsoid);
        setSpinner(spinner, CoordinateConvert.ellipsoid, id_ellipsoid);

        // Replacing the ellipsoid selection rebuilds the zone spinner with the list that matches
        // it.
        spinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(
                            AdapterView<?> parent, View view, int position, long id) {

                        // This persists every field, including the current zone position, before
                        // the zone list is rebuilt, and again after it. It also shows the toast,
                        // including when the spinner reports its first selection.
                        saveValues();

                        Spinner spinner2 = (Spinner) findViewById(R.id.spin_zone);

                        // id_zone here is the zone position that saveValues just read from the
                        // spinner.
                        if (parent.getSelectedItem().equals("JapanGRS80") || parent.getSelectedItem().equals("JapanBessel"))
                        {
                            // A position above 18 from the general list is moved to 8 before the
                            // Japanese list is shown. For example, the default position 46 becomes
                            // 8.
                            if (Integer.parseInt(id_zone.toString()) > 18)
                            {
                                id_zone = 8L;
                            }
                            setSpinner(spinner2, CoordinateConvert.zone_jpn, id_zone);

                        }
                        else
                        {
                            // The null check applies only on this branch; the Japanese branch
                            // calls setSpinner on spinner2 directly.
                            if( spinner2 != null ) {
                                setSpinner(spinner2, CoordinateConvert.zone, id_zone);
                            }
                        }
                        // Stores the ellipsoid again with a zone from its own list.
                        saveValues();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                }
        );

        //チェックボックス＜＜平面座標合わせ＞＞処理
        CheckBox cb = (CheckBox) findViewById(R.id.cb_adjust);
        // Each click re-reads the checkbox and switches the adjustment rows to match its new
        // state.
        cb.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CheckBox trgCb = (CheckBox) findViewById(R.id.cb_adjust);
                setAdjustPara(trgCb.isChecked());
            }
        });
        // Applies the checkbox state restored by readValues, so the rows match it when the screen
        // opens.
        setAdjustPara(cb.isChecked());

        // Safe to close here because the names were already copied into sa for the adapter.
        cls.close();	//カーソルのクローズ
    }


    /**
     * When checked, every adjustment widget is shown. When unchecked, the ptn0 row becomes
     * INVISIBLE and keeps its space, while the ptn1 row, angle, scale and reset widgets become
     * GONE and free their space.
     */
    private void setAdjustPara(Boolean isCheck ) {
        //調整係数の表示切替
        try {
            int row0Vis,restVis;
            if(isCheck) {
                row0Vis = View.VISIBLE;
                restVis = View.VISIBLE;
            }
            else
            {
                row0Vis = View.INVISIBLE;
                restVis = View.GONE;
            }

            tv = (TextView) findViewById(R.id.tv_ptn0);
            tv.setVisibility(row0Vis);
            tv = (TextView) findViewById(R.id.tv_ptn1);
            tv.setVisibility(restVis);

            tv = (TextView) findViewById(R.id.aCmpTV_ptn0);
            tv.setVisibility(row0Vis);
            tv = (TextView) findViewById(R.id.aCmpTV_ptn1);
            tv.setVisibility(restVis);

            btn = (Button) findViewById(R.id.btn_xyz_ptn0);
            btn.setVisibility(row0Vis);
            btn = (Button) findViewById(R.id.btn_xyz_ptn1);
            btn.setVisibility(restVis);

            tv = (TextView) findViewById(R.id.tv_angle_ttl);
            tv.setVisibility(restVis);

            tv = (TextView) findViewById(R.id.editText_DD);
            tv.setVisibility(restVis);
            tv = (TextView) findViewById(R.id.editText_MM);
            tv.setVisibility(restVis);
            tv = (TextView) findViewById(R.id.editText_SS);
            tv.setVisibility(restVis);
            tv = (TextView) findViewById(R.id.textView4);
            tv.setVisibility(restVis);
            tv = (TextView) findViewById(R.id.textView5);
            tv.setVisibility(restVis);

            tv = (TextView) findViewById(R.id.editText_scale);
            tv.setVisibility(restVis);
            tv = (TextView) findViewById(R.id.tv_ttl_scale);
            tv.setVisibility(restVis);
            btn = (Button) findViewById(R.id.btn_reset_all);
            btn.setVisibility(restVis);

        }catch (Exception e) {}
    }

    /**
     * Restores the same defaults readValues uses for missing keys: empty point names, 0 degrees,
     * minutes and seconds, and scale 1.000000.
     */
    private void clrAdjustPara() {
        //係数のクリア
        try{
            tv = (TextView) findViewById(R.id.aCmpTV_ptn0);
            tv.setText("");
            tv = (TextView) findViewById(R.id.aCmpTV_ptn1);
            tv.setText("");

            tv = (TextView) findViewById(R.id.editText_DD);
            tv.setText("0");
            tv = (TextView) findViewById(R.id.editText_MM);
            tv.setText("0");
            tv = (TextView) findViewById(R.id.editText_SS);
            tv.setText("0");
            tv = (TextView) findViewById(R.id.editText_scale);
            tv.setText("1.000000");
        }catch (Exception e) {}
    }
    /**
     * Replaces the spinner's adapter with list and selects key as a position. A key past the end
     * selects the last entry, so key 46 with a 20-entry list selects 19. A null key or one that
     * does not fit an int throws here and falls back to position 0.
     */
    private void setSpinner(Spinner spinner, String[] list, Long key) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, list);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        try {
            Integer i = new Integer(key.toString());
            //選択位置はリストの最終要素までに制限する
            spinner.setSelection((i > list.length - 1)? list.length - 1: i);
        } catch (Exception e) {
            spinner.setSelection(0);
        }
    }
    //ポイント座標表示ダイアログ用
    private void ShowXYZ(String p) throws Exception {

        String s="";
        String[] source = calc.ptnameGetdata(p, db);
        if( source[0].equals("") && source[1].equals("") && source[2].equals("")){
            s = getString(R.string.ttl_showpt_notfound);
        }
        else {

            // For example, point P1 produces lines for the name, N(X), E(Y), Z(H) and info, joined
            // with the platform line separator.
            s = getString(R.string.ttl_showpt_name) + p + CRLF + " N(X)= " + source[0] + CRLF + " E(Y)= " + source[1] + CRLF + " Z(H)= " + source[2] + CRLF + "info= " + source[3] ;
        }
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.ttl_showxyz))
                .setMessage(s)
                .setPositiveButton(" O K ", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .create().show();

    }

    /**
     * Shorthand for showing a toast with this activity as context.
     */
    private void ToastShow(String msg,int duration){
        Toast.makeText(this,msg,duration).show();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the shared static handle opened in onCreate.
        db.close();
    }

    /**
     * The zone defaults, position 46 and text "47", name the same zone. Only the position is used
     * here (spinner selection); saveValues takes the zone text from the spinner.
     */
    private void readValues(){

        editText=findViewById(R.id.aCmpTV_ptn0);
        editText.setText(( p_sp.getString("gnss_ptn0",  "" )));
        editText=findViewById(R.id.aCmpTV_ptn1);
        editText.setText(( p_sp.getString("gnss_ptn1",  "" )));

        editText=findViewById(R.id.editText_scale);
        editText.setText(( p_sp.getString("gnss_scale", "1.000000" )));
        editText=findViewById(R.id.editText_DD);
        editText.setText(( p_sp.getString("gnss_dd",    "0" )));
        editText=findViewById(R.id.editText_MM);
        editText.setText(( p_sp.getString("gnss_mm",    "0" )));
        editText=findViewById(R.id.editText_SS);
        editText.setText(( p_sp.getString("gnss_ss",    "0" )));

        // Ellipsoid position 0 and zone position 46 are used as defaults when no settings are
        // saved.
        id_ellipsoid = p_sp.getLong("id_ellipsoid",  0);
        id_zone = p_sp.getLong("id_zone",  46);

        // These names are overwritten by saveValues; only str_ellipsoid is read back, in onCreate,
        // to choose the zone list.
        str_ellipsoid = p_sp.getString("ellipsoid",  "WGS84" );
        str_zone = p_sp.getString("zone", "47");

        CheckBox cb = (CheckBox) findViewById(R.id.cb_adjust);
        cb.setChecked( p_sp.getBoolean("GnssAdjust", false)); //　チェックボックスの処理

    }

    /**
     * Writes every field, checkbox and spinner state, and updates the ellipsoid and zone members.
     * It runs on Set and twice in each ellipsoid selection, so the toast appears on each of those
     * calls.
     */
    private void saveValues(){
        SharedPreferences.Editor e = p_sp.edit();

        editText=findViewById(R.id.aCmpTV_ptn0);
        e.putString("gnss_ptn0",  editText.getText().toString() );
        editText=findViewById(R.id.aCmpTV_ptn1);
        e.putString("gnss_ptn1",  editText.getText().toString() );

        editText=findViewById(R.id.editText_scale);
        e.putString("gnss_scale", editText.getText().toString() );
        editText=findViewById(R.id.editText_DD);
        e.putString("gnss_dd",    editText.getText().toString() );
        editText=findViewById(R.id.editText_MM);
        e.putString("gnss_mm",    editText.getText().toString() );
        editText=findViewById(R.id.editText_SS);
        e.putString("gnss_ss",    editText.getText().toString() );

        Spinner spinner = (Spinner) findViewById(R.id.spin_ellipsoid);
        str_ellipsoid = (String)spinner.getSelectedItem();
        e.putString("ellipsoid",  str_ellipsoid );
        // With ArrayAdapter the item id equals the position, so the stored id is a position that
        // setSpinner can restore.
        id_ellipsoid = spinner.getSelectedItemId();
        e.putLong("id_ellipsoid",  id_ellipsoid );

        spinner = (Spinner) findViewById(R.id.spin_zone);
        str_zone = (String)spinner.getSelectedItem();
        e.putString("zone", str_zone);
        id_zone = spinner.getSelectedItemId();
        e.putLong("id_zone",  id_zone);

        CheckBox cb = (CheckBox) findViewById(R.id.cb_adjust);
        Boolean adjust = cb.isChecked(); 			//　チェックボックスの処理
        e.putBoolean("GnssAdjust", adjust );

        ToastShow("GnssAdjust;" + adjust,Toast.LENGTH_LONG);

        // apply writes in the background, and commit then writes the same edits synchronously.
        e.apply();
        e.commit();

    }


}

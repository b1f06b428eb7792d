/*
 * Screen for setting up a survey station from a turning point (TP) and a backsight (BS): it offers
 * stored point names as suggestions, shows a point's coordinates on request, and fills the
 * instrument height from a measurement made on another screen. Field values live in the shared
 * preferences held by MainActivity.sp. They are loaded by readValues in onCreate and again after
 * certain sub-screens return, and written by saveValues in onPause and onStop. The static db
 * handle is opened in onCreate, used by the suggestion query and ShowXYZ, and closed in onDestroy.
 * Two request codes tell onActivityResult which launched screen has returned.
 */
package com.obvadex.civilsurveyor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class tp_setting extends AppCompatActivity {
    /**
     * Platform line separator, used to break lines in the coordinate dialog text.
     */
    private String CRLF 				= System.getProperty("line.separator");

    ///////////////////// アクティビティリクエストコード定義 ////////////////////////
    private static final int SUBACTIVITY 		= 1;	// getIHからの結果受信コード
    private static final int GETTPACTIVITY 		= 2;	// getUnknownTPからの結果受信コード

    ///////////////////// 各種変数 ////////////////////////
    private SharedPreferences prefs;
    private EditText editText;
    private Button  button;
    private String pointName;
    private AutoCompleteTextView actextview;
    static SQLiteDatabase db;
    /**
     * Only the point-name column is read for the suggestion lists.
     */
    private String[] columns      = { "ptname"};  //DB読み込み列の指定

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tp_setting);
        // prefs must be set before readValues, and readValues must follow setContentView, because
        // it looks up views in the inflated layout.
        prefs = MainActivity.sp;

        readValues();// 入力情報読み込み

        //DBオープン
        DBHelper dbHelper = new DBHelper(getApplicationContext());
        db = dbHelper.getWritableDatabase();

        //データベースから検索（検索用フィールドは初期用）
        //※select A,B,C from table where id='x' and id='x';  =>  query(table,new String[]{"A","B","C"},"id=? and id=?",new String[]{"x","x"}, null,null,null);
        Cursor cursor = db.query("coordinates", columns, null, null,null,null,"_id DESC");
        int query_count = cursor.getCount();
        String[] strArray = new String[query_count];
        for (int i = 0; i < query_count; i++) {
            cursor.moveToNext();
            String s = cursor.getString(cursor.getColumnIndex("ptname"));
            // Spaces are stripped from each name before it is offered, so a stored "TP 1" is
            // suggested as "TP1".
            s = s.replaceAll(" " , "");  //スペース削除
            strArray[i] = s;
        }
        cursor.close();

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_dropdown_item_1line, strArray);
        final AutoCompleteTextView actv_tpname = (AutoCompleteTextView) findViewById(R.id.aCmpTV_tpname);
        actv_tpname.setAdapter(adapter);//表示リストをセットして表示
        final AutoCompleteTextView actv_bsname = (AutoCompleteTextView) findViewById(R.id.aCmpTV_bsname);
        actv_bsname.setAdapter(adapter);//表示リストをセットして表示



        //----------測定トランシットの器械高------------
        button = (Button) findViewById(R.id.btn_bmmeas);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    getIH();

                } catch (Exception e) {
                }

            }
        });

        //--------------TP点の座標確認-----------------
        button = (Button) findViewById(R.id.btn_xyz_tp);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // The name is read when the button is clicked, not at setup, so it reflects
                    // whatever the user has typed or picked by then.
                    actextview = (AutoCompleteTextView) findViewById(R.id.aCmpTV_tpname);
                    pointName = actextview.getText().toString(); //TP名の取得
                    ShowXYZ(pointName);
                } catch (Exception e) {
                }

            }
        });

        //--------------BS点の座標確認-----------------
        button = (Button) findViewById(R.id.btn_xyz_bs);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    actextview = (AutoCompleteTextView) findViewById(R.id.aCmpTV_bsname);
                    pointName = actextview.getText().toString(); //BS名の取得
                    ShowXYZ(pointName);
                } catch (Exception e) {
                }

            }
        });


        //--------------TP座標（座標不明点）----------------
        button = (Button) findViewById(R.id.btn_temptp);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    getUnknownTP();
                } catch (Exception e) {
                }
            }
        });
    }

    ///////////////////// Toast表示メソッド ////////////////////////
    private void ToastShow(String msg, int length){
        Toast.makeText(tp_setting.this, msg, length).show();
    }

    ///////////////////// 別activityで呼び出したActivityの終了を検知 ////////////////////////
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //----requestCodeとresultCodeが一致した場合----
        if (requestCode == SUBACTIVITY) {
            //---getIH()のdata値を得る---
            if (resultCode == RESULT_OK) {

                try {
                    calcIH();
                } catch (Exception e) {
                }
            } else {
                // On cancel the fields are refilled from preferences, which onPause saved just
                // before the measuring screen opened.
                readValues();  //prefに保存している変数の読み込み
            }
        }
        else if (requestCode == GETTPACTIVITY) {
            // After the unknown-TP screen returns, the fields are reloaded from whatever the
            // preferences now hold.
            readValues();  //prefに保存している変数の読み込み
        }
    }

    ///////////////////// 器械高計算 ////////////////////////
    private void calcIH()throws Exception{
        // 取得後
        double tp_ph = 0,bs_bmh = 0;
        // An empty or non-numeric pole height leaves tp_ph at 0, and the same holds for the BM
        // height below, so the sum still computes.
        try {
            editText = (EditText) findViewById(R.id.editText_ph);
            tp_ph = Double.parseDouble(editText.getText().toString());
        } catch (Exception e) { }
        try {
            editText = (EditText) findViewById(R.id.editText_bmh);
            bs_bmh = Double.parseDouble(editText.getText().toString());
        } catch (Exception e) { }

        // The vertical angle and slope distance come from static fields of iRS232C_Activity. calcIH
        // is only called after that activity returns RESULT_OK.
        double SD = iRS232C_Activity.dbl_SD;
        double VA = iRS232C_Activity.dbl_VA;
        //----- 数値書式 -----
        DecimalFormat df4 = new DecimalFormat("#####0.0000", DecimalFormatSymbols.getInstance(Locale.US));

        // The third argument is the stored "VAngle" setting (default 0); element 1 of the returned
        // pair is taken as the vertical distance.
        double[] dblarry_HVdist = calc.GetHdistVdist_radi(VA, SD , prefs.getInt("VAngle", 0));
        double dblVdist = dblarry_HVdist[1];

        // Instrument height is vertical distance plus pole height plus BM height, e.g. 1.2345 +
        // 1.5 + 0.5 gives "3.2345". It is formatted with US symbols so the decimal point stays a
        // dot in any locale, always with four decimals.
        String IHset = df4.format(dblVdist + tp_ph + bs_bmh);  //[鉛直距離+ポール高＋ＢＭ高]の取得

        //------------ 器械高をコントロールに値セットする ---------------------------------
        try {
            editText = (EditText) findViewById(R.id.editText_tph);
            editText.setText(IHset);
        } catch (Exception e) {
            editText = (EditText) findViewById(R.id.editText_tph);
            editText.setText("0.000");
        }

    }


    ///// ----- 器械高を測定する画面を呼び出す ----- /////
    private void getIH() throws Exception {
        Intent intent = new Intent(tp_setting.this, iRS232C_Activity.class);
        // The "Topo_IHset" keyword is passed as the "keyword" extra to the measuring screen; its
        // result comes back under SUBACTIVITY.
        intent.putExtra("keyword", "Topo_IHset");
        //---サブアクティビティの起動---
        startActivityForResult(intent, SUBACTIVITY);
    }


    ///// ----- 座標不明点のＴＰ情報セット ----- /////
    private void getUnknownTP() throws Exception {

        Intent intent = new Intent(this ,temptp_Activity.class);
        // The result of this screen returns under GETTPACTIVITY, which only triggers a reload from
        // preferences.
        intent.putExtra("keyword", "tp_set");
        //---サブアクティビティの起動---
        startActivityForResult(intent, GETTPACTIVITY);
    }



    ///// ----- 座標を表示する ----- /////
    private void ShowXYZ(String pointName)throws Exception{
        // The lookup result is indexed as north, east, height and info in slots 0 to 3.
        String[] XYZH = calc.ptnameGetdata(pointName, db);  //ポイント名から座標取得

        String title_txt = this.getString(R.string.ttl_showxyz);
        String msg_text;

        //データーがあった場合、転記設定
        if(!XYZH[0].equals("") || !XYZH[1].equals("") || !XYZH[2].equals("")) {
            msg_text  = this.getString(R.string.ttl_showpt_name) +pointName+ CRLF;
            msg_text += " N(X)= "+XYZH[0] + CRLF;
            msg_text += " E(Y)= "+XYZH[1] + CRLF;
            msg_text += " Z(H)= "+XYZH[2] + CRLF;
            msg_text += "info= "  +XYZH[3] ;
        }
        else {
            msg_text = this.getString(R.string.ttl_showpt_notfound);
        }

        new AlertDialog.Builder(this)
                .setTitle(title_txt)
                .setMessage(msg_text)
                .setPositiveButton(" O K ", new DialogInterface.OnClickListener() {
                    // The OK button only dismisses the dialog; nothing is changed.
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create().show();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saving on pause keeps the fields in preferences before a sub-screen opens, so a
        // cancelled measurement can restore them.
        saveValues();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // prefに保存
        saveValues();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the handle opened in onCreate; ShowXYZ depends on it staying open until then.
        db.close();
    }

    // Preferences読み込み
    private void readValues() {
        // The suggestion fields are AutoCompleteTextViews, which are EditTexts, so the cast holds.
        // The three heights default to "0.000" when nothing has been saved.
        editText = (EditText)findViewById(R.id.aCmpTV_tpname);
        editText.setText(prefs.getString("tpname", ""));
        editText = (EditText)findViewById(R.id.aCmpTV_bsname);
        editText.setText(prefs.getString("bsname", ""));
        editText = (EditText)findViewById(R.id.editText_tph);
        editText.setText(prefs.getString("IH", "0.000"));
        editText = (EditText)findViewById(R.id.editText_ph);
        editText.setText(prefs.getString("PH", "0.000"));
        editText = (EditText)findViewById(R.id.editText_bmh);
        editText.setText(prefs.getString("BMH", "0.000"));
    }

    // Preferences書き込み
    private void saveValues() {
        // prefに保存
        SharedPreferences.Editor editor = prefs.edit();

        editText = (EditText)findViewById(R.id.aCmpTV_tpname);
        // Each field is stored as raw text under the same key that readValues reads back, so
        // unparsed input is kept as typed.
        editor.putString("tpname", editText.getText().toString());

        editText = (EditText)findViewById(R.id.aCmpTV_bsname);
        editor.putString("bsname", editText.getText().toString());

        editText = (EditText)findViewById(R.id.editText_tph);
        editor.putString("IH", editText.getText().toString());

        editText = (EditText)findViewById(R.id.editText_ph);
        editor.putString("PH", editText.getText().toString());

        editText = (EditText)findViewById(R.id.editText_bmh);
        editor.putString("BMH", editText.getText().toString());

        // 確定
        editor.apply();

        editor.commit();
    }

}

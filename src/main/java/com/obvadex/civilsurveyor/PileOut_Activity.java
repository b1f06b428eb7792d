/*
 * Computes and shows survey values for a point at an entered radius around a stored centre point,
 * as seen from the stored TP and BP points. Edits to the centre name, the radius and either
 * spinner all lead to calcAngleDist. That method reads the centre from the coordinates table and,
 * in pile mode, the TP/BP pair, then shows an angle, a distance and a height. The buttons show a
 * point's coordinates, open a data-entry screen, or go to a result screen; data-entry screens
 * return through onActivityResult, which opens the result screen. Values reach the result screens
 * through their static fields, and the form is saved to and restored from MainActivity's shared
 * preferences.
 */
package com.obvadex.civilsurveyor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.text.DecimalFormat;

public class PileOut_Activity extends AppCompatActivity {
    /**
     * Static, so it is shared by every instance of this class. It is opened in onCreate and closed
     * in onDestroy, and every query and calc call here uses it.
     */
    static SQLiteDatabase db;

    /**
     * Same object as MainActivity.sp, so MainActivity must have set it before this screen starts,
     * because readValues dereferences it at once.
     */
    private SharedPreferences p_sp;  // 値保存変数

    /**
     * Request codes for startActivityForResult. onActivityResult tells the two data sources apart
     * by them, and RESULTACTIVITY marks the result screen.
     */
    private static final int SUBACTIVITY = 1;
    private static final int INPUTACTIVITY = 2;
    private static final int RESULTACTIVITY = 3;

    /**
     * Line separator used to build the multi-line toast and dialog texts.
     */
    private String CRLF = System.getProperty("line.separator");

    /**
     * Only column read by the name query in onCreate.
     */
    private String[] ptclm ={"ptname"};// 選択列
    // レイアウトのオブジェクト用変数宣言
    private AutoCompleteTextView actextview;
    private TextView textView;
    private EditText editText;
    private Button btn;
    /**
     * Set to false in onCreate and to true by the first selection callback from either spinner,
     * which is otherwise ignored. Both listeners share this one flag, so only one initial callback
     * is skipped in total.
     */
    private Boolean flg_spn;

    private String str_spn;
    private String str;

    /**
     * Last parsed radius; showResultActivity and showTrackingResultActivity hand it to the result
     * screens in circle mode.
     */
    double dbl_R = 0.0;
    double dbl_CL = 0.0;
    /**
     * Replaced by calcAngleDist before the radius is parsed, so a bad radius leaves a new centre
     * here alongside the previous dbl_R.
     */
    double[] dbl_circle_cpt = {0.0,0.0,0.0};
    String str_R = "0.000";
    String str_CL = "0.000";
    String[] str_CenterPt = {"","",""};

    // 文字列変化時のイベントを処理するオブジェクト
    private TextWatcher C_ValHandler = new TextWatcher() {
        // 変更前
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        // 変更中
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        // 変更後
        @Override
        public void afterTextChanged(Editable s) {
            // Attached only to the radius field, so every edit recalculates; an empty or partial
            // number such as "-" makes parseDouble fail and shows the cannot-calculate toast.
            try{calcAngleDist();}
            catch(Exception e){}
        }
    };
    private TextWatcher C_nameHandler = new TextWatcher() {
        // 変更前
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        // 変更中
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        // 変更後
        @Override
        public void afterTextChanged(Editable s) {
            // 登録済みの点名の時だけ再計算する
            String str = s.toString();
            // A recalculation runs only when calc.ptnameCheckExist returns more than zero, so the
            // partial names typed on the way to a full one do not raise a toast on each keystroke.
            int int_ret = calc.ptnameCheckExist(str, db);
            if(int_ret > 0){
                try{calcAngleDist();}
                catch(Exception e){}
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int i;

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pile_out_);

        flg_spn = false;
        // DB オープン
        DBHelper helper = new DBHelper(this.getApplicationContext());
        // Opens the static db before the name query below needs it.
        db = helper.getWritableDatabase();
        p_sp = MainActivity.sp;
        // readValues runs before the text watchers are attached, so restoring the saved name and
        // radius does not trigger a calculation.
        readValues();

        // Rows come newest first (_id DESC), so recently stored names lead the suggestion list; an
        // empty table gives an empty array and no suggestions.
        Cursor c = db.query("coordinates",ptclm,null,null,null,null,"_id DESC");  // 読み出し
        int length = c.getCount();
        String[]names = new String[length];
        for(i = 0; i < length; i++){
            c.moveToNext();
            // Spaces are stripped from each name before it becomes a suggestion.
            names[i]= c.getString(c.getColumnIndex("ptname")).replaceAll(" ","");
        }
        c.close();
        ArrayAdapter<String>adaptor = new ArrayAdapter<>(this,android.R.layout.simple_dropdown_item_1line, names);
        AutoCompleteTextView acp_name = (AutoCompleteTextView)findViewById(R.id.aCmpTV_cpname);
        acp_name.setAdapter(adaptor);
        acp_name.addTextChangedListener(C_nameHandler);

        // 中心オフセット半径 値の変更イベントを登録
        editText = (EditText) findViewById(R.id.editText_offR);
        editText.addTextChangedListener(C_ValHandler);

        /////////ボタンイベントハンドラの設定//////////////////////////
        ///////////////////////////////////////////////////////////
        // 座標表示ボタンのイベントハンドラ設定
        btn = (Button)findViewById(R.id.btn_xyz_cp);
        // Reads the name box at click time, so the dialog shows what is typed now, not the last
        // calculated point.
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){
                try{
                    actextview = (AutoCompleteTextView)findViewById(R.id.aCmpTV_cpname);
                    str = actextview.getText().toString();
                    ShowXYZ(str);
                }
                catch(Exception e){}
            }
        });

        // okボタンのイベントハンドラ設定
        btn = (Button)findViewById(R.id.btn_ok);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){
                try{
                    Resources res = getResources();
                    String[] str_MakerList = res.getStringArray(R.array.stringArrayMakerList);
                    // The stored Maker index picks an entry of stringArrayMakerList. The
                    // "GNSSMode" entry goes straight to Tracking_Result, and any other starts the
                    // data path through getDVH. An index outside the array throws, and the catch
                    // leaves the tap without effect.
                    String CT = str_MakerList[p_sp.getInt("Maker", 0)];
                    if(CT.equals("GNSSMode")){
                        showTrackingResultActivity();       // GnssTrackingMode
                    }else{
                        getDVH();
                    }
                }
                catch(Exception e){}
            }
        });

        // 入力ボタンのイベントハンドラ設定
        btn = (Button)findViewById(R.id.btn_input);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){
                try{
                    getDVH_input();
                }
                catch(Exception e){}
            }
        });
        /////////////////////////////////////////////////////////

        try{calcAngleDist();}
        catch(Exception e){}
        // モードスピナーのイベントを登録する
        Spinner spn = (Spinner) findViewById(R.id.spinnerLR);
        // Listeners are attached after readValues has set the selections, but Android still
        // reports the initial selection on layout; flg_spn absorbs one such call.
        spn.setOnItemSelectedListener(new LRspnSelectedListener());

        spn = (Spinner) findViewById(R.id.spinnerCircleMode);
        spn.setOnItemSelectedListener(new MODEspnSelectedListener());

        set_GnssMode();
    }
    /**
     * Hides the three result titles and values when the Maker setting is GNSSMode. It runs last in
     * onCreate and again at the end of setANS_visible, so this hiding wins over any VISIBLE set
     * there.
     */
    private void set_GnssMode(){
        Resources res = getResources();
        String[] str_MakerList = res.getStringArray(R.array.stringArrayMakerList);
        String CT = str_MakerList[p_sp.getInt("Maker", 0)];
        if(CT.equals("GNSSMode")){
            textView = (TextView)findViewById(R.id.tv_ans_Hval);
            textView.setVisibility(View.INVISIBLE);
            textView = (TextView)findViewById(R.id.tv_ans_Dval);
            textView.setVisibility(View.INVISIBLE);
            textView = (TextView)findViewById(R.id.tv_ans_Vval);
            textView.setVisibility(View.INVISIBLE);
            textView = (TextView)findViewById(R.id.tv_ans_Httl);
            textView.setVisibility(View.INVISIBLE);
            textView = (TextView)findViewById(R.id.tv_ans_Dttl);
            textView.setVisibility(View.INVISIBLE);
            textView = (TextView)findViewById(R.id.tv_ans_Vttl);
            textView.setVisibility(View.INVISIBLE);
        }

    }
    ///////////////////////////////////////////////////////////////////////////////////
    private void setANS_visible(int flg){
        // A flg above zero shows the six result views and the L/R spinner; zero or negative hides
        // them.
        int part = View.INVISIBLE;
        if(flg > 0){
            part = View.VISIBLE;
        }

        ((TextView)findViewById(R.id.tv_ans_Httl)).setVisibility(part);
        ((TextView)findViewById(R.id.tv_ans_Hval)).setVisibility(part);
        ((TextView)findViewById(R.id.tv_ans_Dttl)).setVisibility(part);
        ((TextView)findViewById(R.id.tv_ans_Dval)).setVisibility(part);
        ((TextView)findViewById(R.id.tv_ans_Vttl)).setVisibility(part);
        ((TextView)findViewById(R.id.tv_ans_Vval)).setVisibility(part);

        ((Spinner)findViewById(R.id.spinnerLR)).setVisibility(part);
        // Called last, so GNSS mode keeps the result values hidden even when flg asks to show
        // them; the L/R spinner is left as set above.
        set_GnssMode();
    }
    /////////////////////////////////////////////////////////////////////////////////////
    // 呼出先からから戻ってきたときの処理
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Both data sources lead to the result screen, and only on RESULT_OK. A cancel returns
            // without any action, and results for RESULTACTIVITY are not handled.
            if (requestCode == SUBACTIVITY) {
                if (resultCode == RESULT_OK) {
                    showResultActivity();
                }
            } else if (requestCode == INPUTACTIVITY) {
                if (resultCode == RESULT_OK) {
                    showResultActivity();
                }
            }
        } catch (Exception e) {
        }
    }

    // RS232Cのデータを読み込む
    private void getDVH() throws Exception {
        // iRS232C_Activity starts only when calc.CheckTPBPName returns above zero. The
        // "Circle_Set" keyword goes with it, and its RESULT_OK comes back under SUBACTIVITY.
        if(calc.CheckTPBPName(this,db,p_sp,getString(R.string.message),getString(R.string.topo_pt_not_found)) > 0 ){
            Intent subActivity = new Intent(this,iRS232C_Activity.class);
            subActivity.putExtra("keyword","Circle_Set");
            startActivityForResult(subActivity,SUBACTIVITY);
        }
    }

    // 入力フォームのデータを読み込む データ取得
    private void getDVH_input() throws Exception {
        // Same check as getDVH, but opens Input_Activity, whose result comes back under
        // INPUTACTIVITY.
        if(calc.CheckTPBPName(this,db,p_sp,getString(R.string.message),getString(R.string.topo_pt_not_found)) > 0 ){
            Intent subActivity = new Intent(this,Input_Activity.class);
            subActivity.putExtra("keyword","Circle_Set");
            startActivityForResult(subActivity,INPUTACTIVITY);
        }
    }

    /**
     * Recalculates the pile-mode results. Any failure ends it with a cannot-calculate message and
     * leaves the fields as they were.
     */
    private void calcAngleDist() throws Exception{
        TextView text = (TextView) findViewById(R.id.tv_ans_Hval);
        TextView text_D = (TextView) findViewById(R.id.tv_ans_Dval);
        TextView text_V = (TextView) findViewById(R.id.tv_ans_Vval);

        String cpname = "";
        Spinner spiner_L = (Spinner) findViewById(R.id.spinnerLR);
        Spinner spiner_M = (Spinner) findViewById(R.id.spinnerCircleMode);
        String str_PM = getString(R.string.string_PileMode);

        // The field is the AutoCompleteTextView, read here through its EditText type.
        cpname = ((EditText)findViewById(R.id.aCmpTV_cpname)).getText().toString();
        // An empty name stops before any database read and shows a two-line toast. A name that is
        // not empty but unknown fails later in the parse and gets the shorter toast from the
        // catch.
        if(cpname.equals("")){
            String ttl = getString(R.string.msg_cannot_calc) + CRLF + getString(R.string.msg_notfound_ptName);
            ToastShow(ttl, Toast.LENGTH_SHORT);
            return;
        }
        try {
            double[] tp_ndht = {0.0, 0.0, 0.0};  // TPの座標（N，E，H）
            double[] bp_ndht = {0.0, 0.0, 0.0};  // BPの座標（N，E，H）
            String[] cp_xyz;    // 中心点座標文字型
            String s_angle = "";

            // 中心点の座標を取得
            cp_xyz = calc.ptnameGetdata(cpname,db);

            // A name with no coordinates gives empty strings, and parseDouble throws on them. The
            // catch below then ends the calculation with a message, and the previous results stay
            // on screen.
            dbl_circle_cpt = new double[]{Double.parseDouble(cp_xyz[0]),
                    Double.parseDouble(cp_xyz[1]),
                    Double.parseDouble(cp_xyz[2])};

            ///////////////////////////////////////
            // 半径の取得（入力欄にあるもの）    //
            ///////////////////////////////////////
            editText = (EditText) findViewById(R.id.editText_offR);
            // An empty or non-numeric radius throws here, after dbl_circle_cpt has already been
            // replaced.
            dbl_R = Double.parseDouble(editText.getText().toString());

            // パイルモードの時だけ角度・距離を計算する
            str_spn = spiner_M.getSelectedItem().toString();
            // In circle mode the method ends once the centre and radius are parsed, which is all
            // showResultActivity needs for that mode.
            if (!str_spn.equals(str_PM)) {
                return;
            }
            ////////////////////////////////////////////////////////
            //　スピナーからの左右側（right,leftの計算）
            ////////////////////////////////////////////////////////
            int int_LR = 1;
            // Right side gives 1 and left side −1; text matching neither keeps the default of 1.
            str_spn = spiner_L.getSelectedItem().toString();
            if (str_spn.equals(getString(R.string.string_R_side))) {
                int_LR = 1;
            }else if (str_spn.equals(getString(R.string.string_L_side))){
                int_LR = -1;
            }
            //////////////////////////////////////////////////////////////////////
            //  TPからの逼近点の座標を計算                                       //
            //////////////////////////////////////////////////////////////////////

            String[] tp_ndh = calc.Getdata_TPBS(this,db,p_sp,"","");  // TP,BP座標文字型
            // Indices 0–2 hold TP and 3–5 hold BP. A group of three empty strings is taken as the
            // origin (0, 0, 0). If only some strings in a group are empty, parseDouble("") throws
            // and the catch ends the calculation.
            if(tp_ndh[0].equals("") && tp_ndh[1].equals("") && tp_ndh[2].equals("")){
                tp_ndht[0] = 0.0;
                tp_ndht[1] = 0.0;
                tp_ndht[2] = 0.0;
            }else{
                tp_ndht[0] = Double.parseDouble(tp_ndh[0]);
                tp_ndht[1] = Double.parseDouble(tp_ndh[1]);
                tp_ndht[2] = Double.parseDouble(tp_ndh[2]);
            }

            if(tp_ndh[3].equals("") && tp_ndh[4].equals("") && tp_ndh[5].equals("")){
                bp_ndht[0] = 0.0;
                bp_ndht[1] = 0.0;
                bp_ndht[2] = 0.0;
            }else{
                bp_ndht[0] = Double.parseDouble(tp_ndh[3]);
                bp_ndht[1] = Double.parseDouble(tp_ndh[4]);
                bp_ndht[2] = Double.parseDouble(tp_ndh[5]);
            }

            // Only the first two coordinates of the centre and of TP are passed.
            double HLen = calc.GetHlen(dbl_circle_cpt[0],dbl_circle_cpt[1],tp_ndht[0],tp_ndht[1]);

            // Example: radius 3.0 and HLen 6.0 give acos(0.5) = π/3 ≈ 1.0472 rad. When dbl_R is
            // larger than HLen the ratio is above 1, and Math.acos returns NaN rather than
            // throwing, so the catch is not reached in that case.
            double rad = Math.acos(dbl_R/ HLen);

            //TP_BPが右回転の場合差し引く
            if(int_LR > 0) {
                // The right side mirrors the angle: π/3 becomes 2π − π/3 = 5π/3 ≈ 5.2360 rad. The
                // left side keeps π/3.
                rad = Math.PI * 2.0 - rad;
            }

            // The first three values are copied into the static Result_Activity.calc_pt. Only that
            // static field passes them on, because showResultActivity puts no coordinates in the
            // intent for pile mode.
            double[]calc_pt = calc.TraverseCalc(dbl_circle_cpt[0], dbl_circle_cpt[1], dbl_circle_cpt[2], tp_ndht[0], tp_ndht[1], tp_ndht[2], rad, dbl_R);
            Result_Activity.calc_pt[0] = calc_pt[0];
            Result_Activity.calc_pt[1] = calc_pt[1];
            Result_Activity.calc_pt[2] = calc_pt[2];

            // TP→BP方向から逼近点方向までの角度
            rad = calc.GetClockAngle(calc.GetDirectAngle(tp_ndht[0],tp_ndht[1],bp_ndht[0],bp_ndht[1]),
                    calc.GetDirectAngle(tp_ndht[0],tp_ndht[1],calc_pt[0],calc_pt[1]));
            // Radians are turned into degrees before formatting: π/2 gives 90.0.
            s_angle = calc.Change10toDHB(rad / Math.PI * 180.0);

            double[] dbl_ndv;
            dbl_ndv = calc.Gethdv(tp_ndht[0],tp_ndht[1],tp_ndht[2],calc_pt[0],calc_pt[1],calc_pt[2]);
            // Four decimals and at least one integer digit: 12.3456789 shows as 12.3457 and 0.5 as
            // 0.5000.
            DecimalFormat format = new DecimalFormat("#####0.0000");
            String str_outdata = format.format(dbl_ndv[0]);
            // The V field shows the computed point's third coordinate, not an entry of dbl_ndv;
            // the D field shows dbl_ndv[0].
            String str_outdata_V = format.format(calc_pt[2]);

            text.setText(s_angle);
            text_D.setText(str_outdata);
            text_V.setText(str_outdata_V);
        }
        catch(Exception e){ToastShow(getString(R.string.msg_cannot_calc), Toast.LENGTH_SHORT);}
    }
    //___________________________________________________________________________________________
    ///////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////
    /////　Activityの切り替え　////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////
    private void showResultActivity() throws Exception {
        Intent subActivity = new Intent(this,Result_Activity.class);
        Spinner spiner_M = (Spinner) findViewById(R.id.spinnerCircleMode);

        // The keyword extra follows the mode spinner text. In circle mode the centre and radius go
        // across through Result_Activity's static fields, and the centre is the same array object,
        // not a copy. If the text matches neither mode, no keyword is added.
        str_spn = spiner_M.getSelectedItem().toString();
        if (str_spn.equals(getString(R.string.string_CircleMode))) {
            subActivity.putExtra("keyword","CircleLine");
            Result_Activity.center_pt = dbl_circle_cpt;
            Result_Activity.dbl_R = dbl_R;
        }else if (str_spn.equals(getString(R.string.string_PileMode))){
            subActivity.putExtra("keyword","CircleExte");
        }
        startActivityForResult(subActivity,RESULTACTIVITY);
    }
    private void showTrackingResultActivity() throws Exception {
        Intent subActivity = new Intent(this, Tracking_Result.class);
        Spinner spiner_M = (Spinner) findViewById(R.id.spinnerCircleMode);

        // Same mode rules as showResultActivity, but the values go to Tracking_Result's static
        // fields; the ok button uses this path in GNSS mode.
        str_spn = spiner_M.getSelectedItem().toString();
        if (str_spn.equals(getString(R.string.string_CircleMode))) {
            subActivity.putExtra("keyword", "CircleLine");
            Tracking_Result.center_pt = dbl_circle_cpt;
            Tracking_Result.dbl_R = dbl_R;
        } else if (str_spn.equals(getString(R.string.string_PileMode))) {
            subActivity.putExtra("keyword", "CircleExte");
        }
        startActivityForResult(subActivity, RESULTACTIVITY);
    }
    ///////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////
    //　状態表示////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////

    private void ShowXYZ(String pt_name) throws Exception {
        String[] ndht = calc.ptnameGetdata(pt_name,db);

        String ttl = "";
        // Only when all three coordinates are empty does it count as not found. Otherwise the
        // dialog lists N, E, Z and the fourth entry as info.
        if(ndht[0].equals("") && ndht[1].equals("") && ndht[2].equals("")){
            ttl = getString(R.string.ttl_showpt_notfound);
        }else{
            ttl = getString(R.string.ttl_showpt_name) + pt_name + CRLF
                    + " N(X)= " + ndht[0] + CRLF
                    + " E(Y)= " + ndht[1] + CRLF
                    + " Z(H)= " + ndht[2] + CRLF
                    + "info= " + ndht[3];
        }

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.ttl_showxyz))
                .setMessage(ttl)
                .setPositiveButton(" O K ", new DialogInterface.OnClickListener() {
                    // The OK button only closes the dialog.
                    public  void onClick(DialogInterface dialog, int which){
                    }
                })
                .create();
        dialog.show();

    }

    private void ToastShow(String txt1, int duration) {
        Toast.makeText(this, txt1, duration).show();
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Both onPause and onStop save, so the form is stored as soon as the screen loses the
        // foreground.
        saveValues();
    }

    @Override
    protected void onStop() {
        super.onStop();
        saveValues();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the static connection opened in onCreate.
        db.close();
    }

    //////////////////////////////////////////////

    private void readValues() {
        // The keys must match saveValues. Defaults are an empty name, the radius "0.000" and the
        // first item of each spinner.
        EditText e_P1 = (EditText) findViewById(R.id.aCmpTV_cpname);
        e_P1.setText(p_sp.getString("circlename", ""));
        e_P1 = (EditText) findViewById(R.id.editText_offR);
        e_P1.setText(p_sp.getString("off_R", "0.000"));
        Spinner spn_LR = (Spinner)findViewById(R.id.spinnerLR);
        spn_LR.setSelection(p_sp.getInt("CircleLR", 0));
        Spinner spn_MD = (Spinner)findViewById(R.id.spinnerCircleMode);
        spn_MD.setSelection(p_sp.getInt("CircleMode", 0));

    }

    /**
     * Stores the name and radius as typed, unparsed, and each spinner's selection as its position
     * index, which readValues passes back to setSelection.
     */
    private void saveValues() {
        SharedPreferences.Editor e = p_sp.edit();
        EditText e_P1 = (EditText) findViewById(R.id.aCmpTV_cpname);
        e.putString("circlename", e_P1.getText().toString());
        e_P1 = (EditText) findViewById(R.id.editText_offR);
        e.putString("off_R", e_P1.getText().toString());
        Spinner spn_LR = (Spinner)findViewById(R.id.spinnerLR);
        e.putInt("CircleLR", spn_LR.getSelectedItemPosition());
        Spinner spn_MD = (Spinner)findViewById(R.id.spinnerCircleMode);
        e.putInt("CircleMode", spn_MD.getSelectedItemPosition());  // Spinner上で選択されたアイテムのポジション値を保存
        e.apply();
        e.commit();
    }
//////////////////////////////////////////////////////////////////////////
    // L/R スピナー処理

    public class LRspnSelectedListener implements AdapterView.OnItemSelectedListener {
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // After the one skipped callback, a change of side recalculates. calcAngleDist reads
            // the spinner itself and overwrites the str_spn set here.
            if(flg_spn){
                Spinner spinner_LR = (Spinner) parent;
                str_spn = spinner_LR.getSelectedItem().toString();
                try{
                    calcAngleDist();
                }catch (Exception e){}

            }else{
                // 初回起動時に呼び出されるので何もしない
                flg_spn = true;
            }
            return;
        }

        public void onNothingSelected(AdapterView<?> parent) {
        }
    }
    ///////////////////////////FUNCTIONmode スピナー処理///////////////////////////////////////////////////
    public class MODEspnSelectedListener implements AdapterView.OnItemSelectedListener {
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            Spinner spn = (Spinner)parent;
            String CT = (getResources().getStringArray(R.array.stringArrayMakerList))[p_sp.getInt("Maker", 0)];

            // In GNSS mode the spinner is pushed back to position 0, which the existing comment
            // calls the Circle mode. This runs before the flag check, so it applies to the initial
            // callback too.
            if(CT.equals("GNSSMode")){
                spn.setSelection(0);        // Circleモード以外は選択されないように
            }

            if(flg_spn){

                str_spn = spn.getSelectedItem().toString();
                // Circle mode hides the result views and the L/R spinner, and pile mode shows them
                // unless GNSS mode hides the values again. Then the values are recalculated for
                // the new mode.
                if(str_spn.equals(getString(R.string.string_CircleMode))){
                    setANS_visible(0);                          // サークルモードの時は非表示
                }else if (str_spn.equals(getString(R.string.string_PileMode))) {
                    setANS_visible(1);
                }
                try{
                    calcAngleDist();
                }catch (Exception e){}
            }else{
                flg_spn = true;
            }

        }
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }
}

/*
 * Lets a surveyor compute and store new point coordinates from a station and a backsight. The
 * station and backsight must already have stored coordinates. Each entry button checks those
 * points, records in str_fnct which flow is starting, and launches a measuring or input activity
 * for a result. onActivityResult then runs getAnswer, or get_VAAnswer for the vertical-angle path.
 * These read the station and backsight coordinates and the static angle and distance fields of
 * iRS232C_Activity, then hand formatted strings to SetNewRow, which asks for confirmation before
 * RecNewRow inserts or updates a row in the coordinates table. In pro mode a first reading can be
 * held in dbl_f and averaged with a reverse reading in dbl_r before saving.
 */
package com.obvadex.civilsurveyor;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class Topo extends AppCompatActivity {
    /**
     * Request codes passed to startActivityForResult; onActivityResult uses them to route each
     * returning activity to getAnswer or get_VAAnswer.
     */
    private final static int SUBACTIVITY = 1;
    private final static int INPUTACTIVITY = 2;
    private final static int INPUT_VA_ACTIVITY = 3;
    /**
     * Static and shared by the whole class: opened in onCreate and closed in onDestroy, so every
     * calc call here must run between those two calls.
     */
    static SQLiteDatabase db;
    private SharedPreferences p_sp;
    private AutoCompleteTextView actextview;
    private TextView textView;
    private Button btn;
    private EditText editText;
    /**
     * Row id of an existing point with the same name, or a negative value when the name is new;
     * set at the start of each RecNewRow call.
     */
    private Long editid;
    /**
     * Name of the point saved last by RecNewRow; empty until the first save, and the
     * vertical-angle button stays hidden while it is empty.
     */
    private String str_bfname = "";
    /**
     * Set just before each launch ("getDVH", "getDVH_rev", "getDVHinput" or "getVinput") and read
     * after the result returns, so SetNewRow can tell a pro-mode first reading from every other
     * case.
     */
    private String str_fnct;
    private String CRLF = System.getProperty("line.separator");

    private String[] ptclm = {"ptname"};

    /**
     * First reading: index 0 and 1 hold the new X and Y, index 2 holds the vertical distance;
     * -999999 in every slot means nothing is recorded.
     */
    private double[] dbl_f = {-999999d,-999999d,-999999d};
    /**
     * Reverse reading in the same layout as dbl_f, used only when averaging.
     */
    private double[] dbl_r = {-999999d, -999999d, -999999d};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topo);

        // Taken from a static field of MainActivity, which must have been set before this activity
        // starts, or the preference reads below fail.
        p_sp = MainActivity.sp;

        // Must follow setContentView, because readValues looks up the text fields of this layout.
        readValues();
        db = (new DBHelper(getApplicationContext())).getWritableDatabase();

        btn = (Button) findViewById(R.id.btn_ok);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any exception from the check or the launch is dropped without a message.
                try {
                    getDVH();

                } catch (Exception err) { }
            }
        });

        // The reverse-measurement button starts hidden; only the neutral "reverse" choice in the
        // pro-mode dialog shows it, through Show_revmeas(true).
        btn = findViewById(R.id.btn_rev_meas);
        btn.setVisibility(View.INVISIBLE);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    getDVH_rev();

                } catch (Exception err) { }
            }
        });

        btn = (Button) findViewById(R.id.btn_input); // 斜距離等の値を手入力する機能
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    getDVH_input();

                } catch (Exception err) { }
            }
        });

        btn = (Button) findViewById(R.id.btn_input_va); // 鉛直角と水平距離から高低差を計算する機能
        // The vertical-angle path needs both pro mode and a previously saved point; RecNewRow and
        // Show_revmeas repeat the same rule.
        boolean sw_modePro = p_sp.getBoolean("ModePro", false);
        if (sw_modePro && str_bfname.length()>0) {
            btn.setVisibility(View.VISIBLE); // 条件が満たされたとき表示する
        } else {
            btn.setVisibility(View.INVISIBLE);
        }
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    getDVH_input_va();
                } catch (Exception err) { }
            }
        });

    }

    /**
     * Only RESULT_OK triggers a calculation. Both the online and manual input results go through
     * getAnswer, so str_fnct must be set before launching. A calculation that fails shows
     * msg_cannot_calc.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SUBACTIVITY) {
            if (resultCode == RESULT_OK) {
                try {
                    getAnswer(str_fnct);
                } catch (Exception err) {
                    ToastShow(getString(R.string.msg_cannot_calc), Toast.LENGTH_LONG);
                }
            }
        } else if (requestCode == INPUTACTIVITY) {
            try {
                if (resultCode == RESULT_OK) {
                    getAnswer(str_fnct);
                }
            } catch (Exception err) {
                ToastShow(getString(R.string.msg_cannot_calc), Toast.LENGTH_LONG);
            }
        } else if (requestCode == INPUT_VA_ACTIVITY) {
            try {
                if (resultCode == RESULT_OK) {
                    // get_VAAnswer takes no function name; SetNewRow still reads str_fnct, which
                    // is "getVinput" here, so the plain confirmation dialog is shown.
                    get_VAAnswer();
                }
            } catch (Exception err) {
                ToastShow(getString(R.string.msg_cannot_calc), Toast.LENGTH_LONG);
            }
        }
    }

    private void getDVH() throws Exception {
        int int_chk = calc.CheckTPBPName(this, db, p_sp, getString(R.string.message), getString(R.string.topo_pt_not_found));

        // 測点、後視点の座標が存在する場合に以下が処理される。そうでないときはメッセージを表示
        if (int_chk > 0) {
            Intent intent = new Intent(this, iRS232C_Activity.class);
            // Must be set before the launch, because onActivityResult passes it on to getAnswer
            // and SetNewRow.
            str_fnct = "getDVH";
            intent.putExtra("keyword", "Topo_online");
            startActivityForResult(intent, SUBACTIVITY);
        }

    }

    private void getDVH_rev() throws Exception {
        int int_chk = calc.CheckTPBPName(this, db, p_sp, getString(R.string.message), getString(R.string.topo_pt_not_found));
        if (int_chk > 0) { // 測点、後視点の座標が存在する場合に以下が処理される。そうでないときはメッセージを表示
            Intent intent = new Intent(this, iRS232C_Activity.class);
            // With this value, getAnswer averages the new reading with dbl_f instead of replacing
            // dbl_f.
            str_fnct = "getDVH_rev";
            intent.putExtra("keyword", "Topo_online");
            startActivityForResult(intent, SUBACTIVITY);
        }

    }

    private void getDVH_input() throws Exception {
        int int_chk = calc.CheckTPBPName(this, db, p_sp, getString(R.string.message), getString(R.string.topo_pt_not_found));
        if (int_chk > 0) { // 測点、後視点の座標が存在する場合に以下が処理される。そうでないときはメッセージを表示
            Intent intent = new Intent(this, Input_Activity.class);
            str_fnct = "getDVHinput";
            intent.putExtra("keyword", "Topo_online");
            startActivityForResult(intent, INPUTACTIVITY);
        }
    }

    private void getDVH_input_va() throws Exception {
        int int_chk = calc.CheckTPBPName(this, db, p_sp, getString(R.string.message), getString(R.string.topo_pt_not_found));
        if (int_chk > 0) { // 測点、後視点の座標が存在する場合に以下が処理される。そうでないときはメッセージを表示
            Intent intent = new Intent(this, Input_va_Activity.class);
            str_fnct = "getVinput";
            intent.putExtra("keyword", "Topo_online");
            startActivityForResult(intent, INPUT_VA_ACTIVITY);
        }
    }

    /**
     * Turns the measurement into a new point. Slope distance and vertical angle give the
     * horizontal and vertical distances, and the horizontal angle from the backsight direction
     * gives X and Y. On the reverse flow, X, Y and vertical distance are averaged with the first
     * reading. Height is instrument height minus vertical distance minus pin height. Does nothing
     * if either point lacks coordinates.
     */
    private void getAnswer(String fnctName) throws Exception {
        Double dbl_tpx = 0d;
        Double dbl_tpy = 0d;
        Double dbl_tph = 0d;
        Double dbl_bsx = 0d;
        Double dbl_bsy = 0d;
        Double dbl_bsh = 0d;
        Double dbl_SD = 0d;
        Double dbl_f_x = 0d;
        Double dbl_f_y = 0d;
        Double dbl_VA = 0d;
        Double dbl_Hdist = 0d;
        Double dbl_Vdist = 0d;

        Double d_ph = 0d;

        String s_IH = "";
        double dbl_IH = 0;

        boolean isAveraged = false;

        int int_tp = -1; // 測点の座標が存在する場合は 1
        int int_tpbs = -1; // 測点、後視点の座標が共に存在する場合は 1
        // Six strings: station X, Y, H at 0 to 2 and backsight X, Y, H at 3 to 5. Three empty
        // strings in a group mean that point has no coordinates.
        String[] arg_out = calc.Getdata_TPBS(this, db, p_sp, getString(R.string.message), getString(R.string.topo_pt_not_found));

        if (arg_out[0].equals("") && arg_out[1].equals("") && arg_out[2].equals("")) {
            // 測点の座標なし
        } else {
            int_tp = 1;

            dbl_tpx = Double.parseDouble(arg_out[0]);
            dbl_tpy = Double.parseDouble(arg_out[1]);
            dbl_tph = Double.parseDouble(arg_out[2]);
        }

        if (arg_out[3].equals("") && arg_out[4].equals("") && arg_out[5].equals("")) {
            // 後視点の座標なし
        } else {
            // int_tpbs becomes positive only when both station and backsight coordinates exist. If
            // a group is only partly empty, parseDouble throws, and the caller shows
            // msg_cannot_calc.
            int_tpbs = int_tp;

            dbl_bsx = Double.parseDouble(arg_out[3]);
            dbl_bsy = Double.parseDouble(arg_out[4]);
            dbl_bsh = Double.parseDouble(arg_out[5]);
        }

        if (int_tpbs > 0) {
            // Static values left by the measuring or input activity that just returned RESULT_OK,
            // so they belong to this reading.
            dbl_SD = iRS232C_Activity.dbl_SD;
            dbl_VA = iRS232C_Activity.dbl_VA;
            Double dbl_HA = iRS232C_Activity.dbl_HA;

            DecimalFormat deci = new DecimalFormat("#####0.0000", DecimalFormatSymbols.getInstance(Locale.US));

            double[] ans;

            // ans[0] is used as the horizontal distance and ans[1] as the vertical distance; the
            // mode stored under "VAngle" defaults to 0.
            ans = calc.GetHdistVdist_radi( // 水平、鉛直距離を計算、取得
                    dbl_VA, // 鉛直角 [double]
                    dbl_SD, // 斜距離 [double]
                    p_sp.getInt("VAngle",0)// 鉛直角モード [int]
            );
            dbl_Hdist = ans[0];
            dbl_Vdist = ans[1];

            ans = calc.GetNewCoordinate_radi(// 新点の座標を取得
                    dbl_tpx, // 測点X 座標 [double]
                    dbl_tpy, // 測点Y 座標 [double]
                    dbl_bsx, // 後視点X 座標 [double]
                    dbl_bsy, // 後視点Y 座標 [double]
                    dbl_HA, // 水平角 [double]
                    dbl_Hdist // 水平距離 [double]
            );

            dbl_f_x = ans[0];
            dbl_f_y = ans[1];

            // On the reverse flow with no first reading held (dbl_f[2] still -999999), no
            // averaging happens and dbl_f is left unchanged, so the plain X and Y of this reading
            // are used.
            if (fnctName.equals("getDVH_rev")) {
                if (dbl_f[2] > -999999d) { // 1回目の計測値が記録済みの場合のみ平均する
                    // dbl_r now refers to the same array as ans, and its third slot is overwritten
                    // with the vertical distance; ans is then reassigned to the averaged result,
                    // so dbl_r keeps the reverse reading.
                    dbl_r = ans;
                    dbl_r[2] = dbl_Vdist;
                    ans = calc.GetAvePoint(dbl_f, dbl_r) ; // 1回目と2回目の平均座標

                    dbl_f_x = ans[0]; // 平均値で上書き
                    dbl_f_y = ans[1];
                    // Example: first 0.300 and reverse 0.340 give a vertical distance of 0.320.
                    dbl_Vdist = (dbl_f[2] + dbl_r[2] ) / 2; // 求点と求点（反）の比高の平均値

                    isAveraged = true;

                    ToastShow(getString(R.string.msg_getrev), Toast.LENGTH_SHORT);
                }
            } else {
                // Holds this reading as the first one (same array, third slot replaced by the
                // vertical distance) so that a later getDVH_rev can average against it.
                dbl_f = ans;
                dbl_f[2] = dbl_Vdist;
            }

            editText = (EditText) findViewById(R.id.aCmpTV_newname);

            final String strname = editText.getText().toString();

            final String X = deci.format(dbl_f_x);
            final String Y = deci.format(dbl_f_y);

            // A missing or unparsable instrument height leaves dbl_IH at 0.
            try {
                s_IH = p_sp.getString("IH", "0.000");
                dbl_IH = Double.parseDouble(s_IH);
            } catch (Exception e) { }

            d_ph = 0d;
            // A blank or non-numeric pin height field leaves d_ph at 0.
            try {
                editText = (EditText) findViewById(R.id.editText_ph);
                d_ph = Double.parseDouble(editText.getText().toString());
            } catch (Exception e) {}

            // Example: IH 1.500, vertical distance 0.300 and pin 1.200 give (1.5 - 0.3) - 1.2 =
            // "0.0000"; the pattern always prints four decimals, so 12.3 becomes "12.3000".
            final String Z= deci.format((dbl_IH - dbl_Vdist) - d_ph);

            final String ph = String.valueOf(d_ph);

            final String tp = p_sp.getString("tpname", "");
            final String bs = p_sp.getString("bsname", "");
            // The scale is stored as the fixed text "1.000000" for every point saved here.
            final String scale = "1.000000";
            final String tpz = String.valueOf(dbl_IH);
            String s_gapx ="", s_gapy="", s_gapz="";
            if(isAveraged) {
                // The gaps are the first reading minus the reverse one; example: vertical
                // distances 0.300 and 0.340 give s_gapz "-0.0400".
                s_gapx = deci.format(dbl_f[0] - dbl_r[0]); // 対回の場合、求点が定まった後に戻り値に設定される
                s_gapy = deci.format(dbl_f[1] - dbl_r[1]);
                s_gapz = deci.format(dbl_f[2] - dbl_r[2]);
            }

            // 既存点か否か、及び 求点＆求点（反）の差分も表示して TPBS MODE の判定
            SetNewRow(strname,X,Y,Z,ph,tp,bs,scale,tpz, s_gapx, s_gapy, s_gapz);

        }
    }

    /**
     * Finds a height for the previously saved point, str_bfname. Its stored X and Y are kept, the
     * horizontal distance from the station to it is computed, and with the vertical angle from
     * iRS232C_Activity a vertical distance is derived. The height is instrument height minus that
     * distance. No gaps are passed, so the dialog shows no differences.
     */
    private void get_VAAnswer() throws Exception {
        Double dbl_tpx = 0d;
        Double dbl_tpy = 0d;
        Double dbl_tph = 0d;
        Double dbl_bsx = 0d;
        Double dbl_bsy = 0d;
        Double dbl_bsh = 0d;
        Double dbl_VA = 0d;
        Double dbl_Vdist = 0d;

        Double d_ph = 0d;

        String s_IH = "";
        double dbl_IH = 0;

        int int_tp = -1; // 測点の座標が存在する場合は 1
        int int_tpbs = -1; // 測点、後視点の座標が共に存在する場合は 1
        String[] arg_out = calc.Getdata_TPBS(this, db, p_sp, getString(R.string.message), getString(R.string.topo_pt_not_found));

        if (arg_out[0].equals("") && arg_out[1].equals("") && arg_out[2].equals("")) {
            // 測点の座標なし
        } else {
            int_tp = 1;

            dbl_tpx = Double.parseDouble(arg_out[0]);
            dbl_tpy = Double.parseDouble(arg_out[1]);
            dbl_tph = Double.parseDouble(arg_out[2]);
        }

        if (arg_out[3].equals("") && arg_out[4].equals("") && arg_out[5].equals("")) {
            // 後視点の座標なし
        } else {
            int_tpbs = int_tp;

            dbl_bsx = Double.parseDouble(arg_out[3]);
            dbl_bsy = Double.parseDouble(arg_out[4]);
            dbl_bsh = Double.parseDouble(arg_out[5]);
        }

        if (int_tpbs > 0) {

            // str_bfname must name a stored point with numeric X and Y; otherwise parseDouble
            // throws and the caller shows msg_cannot_calc.
            String[] ansPtA = calc.ptnameGetdata(str_bfname, db); // 前回測点の座標
            double dbl_ptXA = Double.parseDouble(ansPtA[0]);
            double dbl_ptYA = Double.parseDouble(ansPtA[1]);

            double dbl_Hdist = calc.GetHlen(dbl_tpx, dbl_tpy, dbl_ptXA, dbl_ptYA);
            dbl_VA = iRS232C_Activity.dbl_VA;
            DecimalFormat deci = new DecimalFormat("#####0.0000", DecimalFormatSymbols.getInstance(Locale.US));

            double[] ans;

            ans = calc.GetSVdist_fromHdistVA(
                  dbl_VA, // 鉛直角 [double]
                  dbl_Hdist, // 水平距離 [double]
                  p_sp.getInt("VAngle",0) // 鉛直角モード [int]
              );

            // Only the second value of the result is used, as the vertical distance.
            dbl_Vdist = ans[1];

            editText = (EditText) findViewById(R.id.aCmpTV_newname);

            final String strname = editText.getText().toString();

            // The coordinates written back are the previous point's own X and Y, unchanged.
            final String X = deci.format(dbl_ptXA);
            final String Y = deci.format(dbl_ptYA);

            try {
                s_IH = p_sp.getString("IH", "0.000");
                dbl_IH = Double.parseDouble(s_IH);
            } catch (Exception e) { }

            // d_ph is still its initial 0 at this step, so no pin height is subtracted on this
            // path; the stored ph is "0.0".
            final String Z= deci.format((dbl_IH - dbl_Vdist) - d_ph);

            d_ph = 0d;

            final String ph = String.valueOf(d_ph);

            final String tp = p_sp.getString("tpname", "");
            final String bs = p_sp.getString("bsname", "");
            final String scale = "1.000000";
            final String tpz = String.valueOf(dbl_IH);

            final String s_gapx ="", s_gapy="", s_gapz="";
            SetNewRow(strname,X,Y,Z,ph,tp,bs,scale,tpz, s_gapx, s_gapy, s_gapz);
        }
    }

    private void ToastShow(String msg, int showTime) {
        Toast toast = Toast.makeText(this, msg, showTime);
        toast.show();
    }

    /**
     * Stores the point, inserting a row when the name is new or updating the row whose id matches
     * the name. It then makes this point the "previous point", puts the name from
     * calc.getPtnamePls into the new-name field, and clears both readings. Runs only from a
     * dialog's positive button.
     */
    private void RecNewRow(String ptname, // Name
                           String n, // n
                           String e, // e
                           String z, // z
                           String info01,
                           String info02,
                           String info03,
                           String info04,
                           String info05,
                           String info06,
                           String info07,
                           String info08) {

        ContentValues values = new ContentValues();
        // Looked up again at save time rather than reusing the check made when the dialog was
        // built, so the decision between insert and update follows the table as it is now.
        editid = calc.ptnameGetid(ptname, db);

        values.put("ptname", ptname);
        values.put("n", n);
        values.put("e", e);
        values.put("z", z);

        values.put("info01", info01);
        values.put("info02", info02);

        values.put("info03", info03);
        values.put("info04", info04);
        values.put("info05", info05);
        values.put("info06", info06);
        values.put("info07", info07);
        values.put("info08", info08);

        if (editid < 0) { // 点名が未登録の新点の場合
            db.insert("coordinates", null, values);
            ToastShow(getString(R.string.added), Toast.LENGTH_SHORT);

        } else { // 点名登録の既知点から算対した場合
            String[] whereArgs = { editid.toString() };
            // Every column in values, name included, replaces what that row held.
            db.update("coordinates",values,"_id = ?",whereArgs);

            editid =null; // nullを再設定
            ToastShow(getString(R.string.updated),Toast.LENGTH_SHORT);
        }

        // Kept as a field so get_VAAnswer, which runs later from onActivityResult, can find this
        // point.
        this.str_bfname = ptname; // onActivityResult でも呼び出し可能とするため

        editText = (EditText) findViewById(R.id.aCmpTV_newname); // 新点名にセットする
        editText.setText(calc.getPtnamePls(ptname));

        btn = (Button) findViewById(R.id.btn_input_va); // 「前回点」 が設定された場合
        boolean sw_modePro = p_sp.getBoolean("ModePro", false);
        if (sw_modePro && str_bfname.length()>0) { // 計算後、前回測点がセットされた場合は、 valid
            btn.setVisibility(View.VISIBLE); // 条件が満たされたとき表示する
        } else {
            btn.setVisibility(View.INVISIBLE);
        }

        // Clears both readings so the next first reading starts fresh and a later reverse reading
        // cannot average against an already saved point.
        dbl_f = new double[]{-999999d,-999999d,-999999d};
        dbl_r = new double[]{-999999d,-999999d,-999999d};

        // Persists the suggested next name and pin height at once, not only when the activity
        // pauses.
        saveValues();

    }

    /**
     * Builds the confirmation text and asks whether to add or update the point. The lines ⊿N, ⊿E
     * and ⊿H appear only when gaps were passed, meaning after averaging. In pro mode after a first
     * online reading (str_fnct "getDVH") a third button offers a reverse reading instead of
     * saving. Every other case gets just save and cancel.
     */
    private void SetNewRow(final String strname,
                           final String X,
                           final String Y,
                           final String Z,
                           final String ph,
                           final String tp,
                           final String bs,
                           final String scale,
                           final String tpz,
                           final String s_gapx,
                           final String s_gapy,
                           final String s_gapz) throws Exception {
        String message="";
        String btnLabel="";

        boolean sw_modePro = p_sp.getBoolean("ModePro", false);
        // Empty X and Y gaps mean no averaging took place, so the difference lines are left out.
        if (s_gapx.equals("") && s_gapy.equals("")) {
            message = "[" + strname + "]" + CRLF
                    + "N(X)=" + X + CRLF
                    + "E(Y)=" + Y + CRLF
                    + "H(Z)=" + Z + CRLF;
        } else {
            message = "[" + strname + "]" + CRLF
                    + "N(X)=" + X + CRLF
                    + "E(Y)=" + Y + CRLF
                    + "H(Z)=" + Z + CRLF
                    + "⊿N =" + s_gapx + CRLF
                    + "⊿E =" + s_gapy + CRLF
                    + "⊿H =" + s_gapz + CRLF;
        }

        // A positive result means the name is already stored, so the positive button is labelled
        // as an update rather than an add.
        int int_hantei = calc.ptnameCheckExist(strname, db);

        if (int_hantei > 0 ) { // > 座標が既に存在するので 更新か否かを確認
            message += getString(R.string.msg_Qupdate);
            btnLabel = getString(R.string.btn_update);
        } else {
            message += getString(R.string.msg_Qadd);
            btnLabel = getString(R.string.btn_Add);
        }

        // str_fnct must be non-null here; it is always set before any launch that can lead to this
        // call.
        if (sw_modePro && str_fnct.equals("getDVH")) { ////////// 対回の1回目(Online)
            final AlertDialog.Builder dlg_sw_modePro = new AlertDialog.Builder(this);
            dlg_sw_modePro.setTitle("Message");
            dlg_sw_modePro.setMessage(message);

            dlg_sw_modePro.setPositiveButton(btnLabel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    RecNewRow(strname,
                            X,
                            Y,
                            Z, // Z
                            ph, // ピンの長さ
                            tp, // 測点
                            bs, // 後視点
                            scale, // 測量縮尺
                            tpz, // 測点の機械高
                            s_gapx,
                            s_gapy,
                            s_gapz
                    );
                    // Also cleared here after the save, so the readings are empty even once the
                    // dialog has closed.
                    dbl_f = new double[]{-999999d,-999999d,-999999d};
                    dbl_r = new double[]{-999999d,-999999d,-999999d};
                    Show_revmeas(false);
                }
            });

            // Cancel does nothing: dbl_f and dbl_r keep their values and the buttons keep their
            // state.
            dlg_sw_modePro.setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });

            // Keeps the first reading in dbl_f and clears only the reverse slot; the next reading
            // must then come through the reverse button so it is averaged.
            dlg_sw_modePro.setNeutralButton(getString(R.string.btn_revmeas), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dbl_r = new double[]{-999999d,-999999d,-999999d};
                    Show_revmeas(true);

                }
            });

            dlg_sw_modePro.create().show();

        } else { ////////// 通常計測、または、対回の2回目以降(Online)
            final AlertDialog.Builder dlg = new AlertDialog.Builder(this);
            dlg.setTitle("Message");
            dlg.setMessage(message);
            dlg.setPositiveButton(btnLabel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    RecNewRow(strname,
                            X,
                            Y,
                            Z, // Z
                            ph, // ピンの長さ
                            tp, // 測点
                            bs, // 後視点
                            scale, // 測量縮尺
                            tpz, // 測点の機械高
                            s_gapx,
                            s_gapy,
                            s_gapz
                    );
                    dbl_f = new double[]{-999999d,-999999d,-999999d};
                    dbl_r = new double[]{-999999d,-999999d,-999999d};
                    Show_revmeas(false);
                }
            });

            dlg.setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });

            dlg.create().show();
        }
    }

    /**
     * Switches the button set. true hides the normal measure and input buttons and shows only the
     * reverse-measurement button; false restores the normal set and hides the reverse button.
     */
    private void Show_revmeas(Boolean rev) {

        if (rev.equals(true)) {
            btn = (Button) findViewById(R.id.btn_ok);
            btn.setVisibility(View.INVISIBLE);
            btn = (Button) findViewById(R.id.btn_input_va);
            btn.setVisibility(View.INVISIBLE);
            btn = (Button) findViewById(R.id.btn_input);
            btn.setVisibility(View.INVISIBLE);
            btn = (Button) findViewById(R.id.btn_rev_meas);
            btn.setVisibility(View.VISIBLE);
        } else {
            // The vertical-angle button needs pro mode and a saved point, as in RecNewRow.
            btn = (Button) findViewById(R.id.btn_ok);
            btn.setVisibility(View.VISIBLE);
            btn = (Button) findViewById(R.id.btn_input_va);
            btn.setVisibility(p_sp.getBoolean("ModePro", false) && str_bfname.length() > 0 ? View.VISIBLE : View.INVISIBLE);
            btn = (Button) findViewById(R.id.btn_input);
            btn.setVisibility(View.VISIBLE);
            btn = (Button) findViewById(R.id.btn_rev_meas);
            btn.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // onPause and onStop both save, so the new name and pin height typed in survive leaving
        // the screen.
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
        // Closes the static connection shared by this class; any later use needs the connection
        // that onCreate opens again.
        db.close();
    }

    /**
     * Restores the new-name field (default empty) and the pin-height field (default "0.000") from
     * preferences.
     */
    private void readValues() {

        editText = (EditText) findViewById(R.id.aCmpTV_newname);
        editText.setText(p_sp.getString("newname", ""));

        editText = (EditText) findViewById(R.id.editText_ph);
        editText.setText(p_sp.getString("PH", "0.000"));

    }

    /**
     * Writes both fields back under the same keys that readValues reads.
     */
    private void saveValues() {
        SharedPreferences.Editor e = p_sp.edit();

        editText = (EditText) findViewById(R.id.aCmpTV_newname);
        e.putString("newname", editText.getText().toString());
        editText = (EditText) findViewById(R.id.editText_ph);
        e.putString("PH", editText.getText().toString());
        e.apply();
        e.commit();
    }

}

/*
 * Shows stake-out guidance for a surveyed position: it takes the transmitted and current points
 * from calc.GetNowPosition_byDVH, derives a target point on an arc, circle or straight line chosen
 * by the "keyword" intent extra, and turns the offsets from calc.ErrorDistance into front/back,
 * left/right and up/down texts, an eight-sector direction label and a redrawn Result_View.
 * ShowAnswer is the one recompute path; it runs at creation, after each change of the PH field's
 * text, and when either child activity returns RESULT_OK. The name and PH fields are mirrored into
 * SharedPreferences under "newname" and "PH", and the record button writes the current point into
 * the "coordinates" table after a confirmation dialog. The database opened in onCreate stays in
 * the static db field until onDestroy closes it.
 */
package com.obvadex.civilsurveyor;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * The geometry inputs center_pt, dbl_R, line_bp and line_ep are public static and never assigned
 * in this class; ShowAnswer only reads them, while calc_pt is public static output that ShowAnswer
 * overwrites element by element.
 */
public class Result_Activity extends AppCompatActivity {

    // 공통사용 개체 변수
    private String CRLF = System.getProperty("line.separator");
    /**
     * Preferences taken from MainActivity in onCreate; they hold the "newname" and "PH" field
     * values plus "GuideMsg", "tpname", "bsname", "Scale" and "IH", which are read when guidance
     * is shown or a row is stored.
     */
    private SharedPreferences p_sp;
    private Button btn;
    /**
     * Reassigned by readValues, saveValues and the handlers to whichever field they touch, so at
     * any moment it holds the last field looked up rather than one fixed view.
     */
    private EditText editText;
    /**
     * Row id of an existing point found by name in the update dialog; it is set back to null after
     * each update.
     */
    private Long editid;
    private String str;

    private String[] ptclm = {"ptname"};
    /**
     * Static handle shared by every method here and passed to calc; opened in onCreate and closed
     * in onDestroy.
     */
    static SQLiteDatabase db;

    // 넘어온 변수
    private String keyword = "";

    // 거리 계산용 변수들
    public static double[] calc_pt = {0.0, 0.0, 0.0}; // 계산된 예측된 점 좌표
    /**
     * Raw result of calc.GetNowPosition_byDVH; ShowAnswer reads indices 0 to 2 as the transmitted
     * point and 6 to 8 as the current point, so the array must hold at least nine values.
     */
    private static double[] dbl_xyz = {0.0, 0.0, 0.0};
    private static double[] ts_pt = {0.0, 0.0, 0.0}; // 전송 좌표
    /**
     * ts_pt and now_pt are replaced with new arrays on each ShowAnswer, so the record button
     * stores whatever the last recompute produced.
     */
    private static double[] now_pt = {0.0, 0.0, 0.0}; // 현재 좌표
    // 선형에서만 사용하는 변수
    private static double dbl_dist2bp = 0.0; // 시작점까지 거리
    /**
     * Distances to the start and end points, formatted by set_dist2BPEP; modes that don't assign
     * them keep the values from an earlier call.
     */
    private static double dbl_dist2ep = 0.0; // 종료점까지 거리
    // 곡선에서만 사용하는 변수
    public static double[] center_pt = {0.0, 0.0, 0.0};
    /**
     * Radius used with center_pt by the ArcLine and CircleLine branches.
     */
    public static double dbl_R = 0.0;
    // 선에서만 사용하는 변수
    public static double[] line_bp = {0.0, 0.0, 0.0};
    /**
     * Start and end points used by LineLine and spoffLine in calc.GetVerticalPoint, and by ArcLine
     * in calc.GetCircleCL.
     */
    public static double[] line_ep = {0.0, 0.0, 0.0};

    /**
     * Request codes passed to startActivityForResult so onActivityResult can tell which child
     * returned.
     */
    private static final int SUBACTIVITY = 1;
    private static final int INPUTACTIVITY = 2;

    private Result_View rslt_view;

    // 표시용(입력) 저장 ==================================================
    private TextWatcher PHValHandler = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int st, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        // 입력된 값을 저장하고 결과를 다시 표시한다.
        @Override
        public void afterTextChanged(final Editable s) {
            // Saving before recomputing puts the new PH text into the preferences passed to calc
            // before the result is rebuilt; exceptions from either step are caught and ignored.
            try {
                saveValues();
                ShowAnswer();
            } catch (Exception e) {
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);

        // SharedPreferences
        p_sp = MainActivity.sp;
        // The fields are filled before the PH watcher is attached below, so loading the stored PH
        // does not fire saveValues and ShowAnswer while db is still null.
        readValues(); // 출력값

        // DataBase
        DBHelper helper = new DBHelper(getApplicationContext());
        db = helper.getWritableDatabase();

        // PH input
        editText = (EditText) findViewById(R.id.editText_ph);
        editText.addTextChangedListener(PHValHandler);

        //OK BTN사용법
        btn = (Button) findViewById(R.id.btn_ok);
        // The measure button opens iRS232C_Activity and the input button opens Input_Activity,
        // each only after calc.CheckTPBPName passes; exceptions in either handler are ignored.
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    getDVH();
                } catch (Exception e) {
                }
            }
        });
        btn = (Button) findViewById(R.id.btn_input);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    getDVH_input();
                } catch (Exception e) {
                }
            }
        });
        btn = (Button) findViewById(R.id.btn_rec);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    editText = (EditText) findViewById(R.id.aCmpTV_newname);
                    String ls_ptname = editText.getText().toString();
                    // US symbols make the stored strings use a period as the decimal separator
                    // whatever the device locale; with four decimals, 1234.56789 becomes
                    // "1234.5679".
                    DecimalFormat dform1 = new DecimalFormat("#####0.0000", DecimalFormatSymbols.getInstance(Locale.US));
                    String str_n = dform1.format(now_pt[0]);
                    String str_e = dform1.format(now_pt[1]);
                    String str_z = dform1.format(now_pt[2]);
                    SetNewRow(ls_ptname, str_n, str_e, str_z); // 데이터베이스에 저장
                } catch (Exception e) {
                }
            }
        });
        btn = (Button) findViewById(R.id.btn_return);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        // 결과값을 보여준다 -------------------------
        try {
            // First result; if it throws, for example when the launching intent has no "keyword"
            // extra, a short msg_cannot_calc toast is shown instead.
            ShowAnswer();
        } catch (Exception e) {
            ToastShow(getString(R.string.msg_cannot_calc), Toast.LENGTH_SHORT);
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Both children are handled the same way: RESULT_OK triggers a recompute, any other
            // result code leaves the display as it was.
            if (requestCode == SUBACTIVITY) {
                // iRS232C_Activity.class
                if (resultCode == RESULT_OK) {
                    ShowAnswer();
                }
            } else if (requestCode == INPUTACTIVITY) {
                // Input_Activity.class
                if (resultCode == RESULT_OK) {
                    ShowAnswer();
                }
            }
        } catch (Exception e) {
            ToastShow(getString(R.string.msg_cannot_calc), Toast.LENGTH_SHORT);
        }
    } // END onActivityResult()

    private void getDVH() throws Exception {
        // calc.CheckTPBPName must return a positive value before the child is started; otherwise
        // nothing is launched here. The current keyword is forwarded so the child gets the same
        // mode.
        if (calc.CheckTPBPName(this, db, p_sp, getString(R.string.message), getString(R.string.topo_pt_not_found)) > 0) {
            Intent intent = new Intent(this, iRS232C_Activity.class);
            // Activity간의 Intent를 이용한 문자열 전달 ------------
            intent.putExtra("keyword", keyword);
            startActivityForResult(intent, SUBACTIVITY);
        }
    }

    private void getDVH_input() throws Exception {
        if (calc.CheckTPBPName(this, db, p_sp, getString(R.string.message), getString(R.string.topo_pt_not_found)) > 0) {
            Intent intent = new Intent(this, Input_Activity.class);
            // Activity간의 Intent를 이용한 문자열 전달 ------------
            intent.putExtra("keyword", keyword);
            startActivityForResult(intent, INPUTACTIVITY);
        }
    }

    /**
     * Mode 1 shows the six start/end distance views and writes the current dbl_dist2bp and
     * dbl_dist2ep into them, so it must run after those fields are set; any other value hides them
     * without clearing their text.
     */
    private void set_dist2BPEP(int disp_mode) {
        DecimalFormat dform1 = new DecimalFormat("####0.000");
        TextView tv;
        if (disp_mode == 1) { // 시작점/종료점 거리 보이기
            tv = (TextView) findViewById(R.id.tv_dist2bp_ttl);
            tv.setVisibility(View.VISIBLE);
            tv = (TextView) findViewById(R.id.tv_dist2bp_val);
            tv.setVisibility(View.VISIBLE);
            tv.setText(dform1.format(dbl_dist2bp));
            tv = (TextView) findViewById(R.id.tv_dist2bp_unit);
            tv.setVisibility(View.VISIBLE);
            tv = (TextView) findViewById(R.id.tv_dist2ep_ttl);
            tv.setVisibility(View.VISIBLE);
            tv = (TextView) findViewById(R.id.tv_dist2ep_val);
            tv.setText(dform1.format(dbl_dist2ep));
            tv.setVisibility(View.VISIBLE);
            tv = (TextView) findViewById(R.id.tv_dist2ep_unit);
            tv.setVisibility(View.VISIBLE);
        } else { // 시작점/종료점 거리 숨기기
            tv = (TextView) findViewById(R.id.tv_dist2bp_ttl);
            tv.setVisibility(View.INVISIBLE);
            tv = (TextView) findViewById(R.id.tv_dist2bp_val);
            tv.setVisibility(View.INVISIBLE);
            tv = (TextView) findViewById(R.id.tv_dist2bp_unit);
            tv.setVisibility(View.INVISIBLE);
            tv = (TextView) findViewById(R.id.tv_dist2ep_ttl);
            tv.setVisibility(View.INVISIBLE);
            tv = (TextView) findViewById(R.id.tv_dist2ep_val);
            tv.setVisibility(View.INVISIBLE);
            tv = (TextView) findViewById(R.id.tv_dist2ep_unit);
            tv.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Rebuilds the whole display from calc results using db and p_sp, so it needs onCreate's setup
     * to have run first.
     */
    private void ShowAnswer() throws Exception {
        // CalculationLibrary ------------
        dbl_xyz = calc.GetNowPosition_byDVH(db, p_sp);
        ts_pt = new double[]{dbl_xyz[0], dbl_xyz[1], dbl_xyz[2]};
        // keyword is read again from the launching intent on each call; a missing extra gives
        // null, the equals test below throws, and the caller's catch handles it. The distance
        // views are hidden first, so CircleLine and any unmatched keyword end with them hidden.
        now_pt = new double[]{dbl_xyz[6], dbl_xyz[7], dbl_xyz[8]};
        // 데이터 분석
        keyword = getIntent().getStringExtra("keyword");
        // 선형, 곡선 반경, 직선 - 표시 항목 지우기 ----------
        set_dist2BPEP(0);
        // 곡선상 좌표 계산
        if (keyword.equals("ArcLine")) {
            // ArcLine takes the first three values that calc.GetCircleVPnt returns for center_pt,
            // now_pt and dbl_R as the target, then gets the start and end distances from
            // calc.GetCircleCL with that target and dbl_R.
            double[] ap_pt = calc.GetCircleVPnt(center_pt, now_pt, dbl_R);
            calc_pt[0] = ap_pt[0];
            calc_pt[1] = ap_pt[1];
            calc_pt[2] = ap_pt[2];
            dbl_dist2bp = calc.GetCircleCL(line_bp, calc_pt, dbl_R);
            dbl_dist2ep = calc.GetCircleCL(line_ep, calc_pt, dbl_R);
            // 선형, 곡선 반경, 직선 - 표시 항목 보이기 ----------
            set_dist2BPEP(1);
        } else if (keyword.equals("LineLine")) {
            // LineLine takes the target from indices 0 to 2 of the calc.GetVerticalPoint result
            // and the start and end distances from indices 4 and 5; index 3 is not read.
            double[] ap_pt = calc.GetVerticalPoint(now_pt, line_bp, line_ep);
            calc_pt[0] = ap_pt[0];
            calc_pt[1] = ap_pt[1];
            calc_pt[2] = ap_pt[2];
            dbl_dist2bp = ap_pt[4];
            dbl_dist2ep = ap_pt[5];
            // 선형, 곡선 반경, 직선 - 표시 항목 보이기 ----------
            set_dist2BPEP(1);
        } else if (keyword.equals("CircleLine")) {
            // Same circle call as ArcLine but no distances are set, so the start/end views stay
            // hidden.
            double[] ap_pt = calc.GetCircleVPnt(center_pt, now_pt, dbl_R);
            calc_pt[0] = ap_pt[0];
            calc_pt[1] = ap_pt[1];
            calc_pt[2] = ap_pt[2];
        } else if (keyword.equals("spoffLine")) {
            // Same computation and display as LineLine.
            double[] ap_pt = calc.GetVerticalPoint(now_pt, line_bp, line_ep);
            calc_pt[0] = ap_pt[0];
            calc_pt[1] = ap_pt[1];
            calc_pt[2] = ap_pt[2];
            dbl_dist2bp = ap_pt[4];
            dbl_dist2ep = ap_pt[5];
            // 선형, 곡선 반경, 직선 - 표시 항목 보이기 ----------
            set_dist2BPEP(1);
        }
        // 오차 계산
        double[] dbl_err = calc.ErrorDistance(ts_pt, calc_pt, now_pt);

        // [결과모듈]항목 보기 -----------
        DecimalFormat dform1 = new DecimalFormat("####0.000");
        // dbl_err from calc.ErrorDistance is read at index 0 for front/back, 1 for left/right, 2
        // for up/down, 3 for the direction angle in radians and 4 for the distance shown in Ddist.
        // Each offset is rounded to whole thousandths before its sign test: 0.0004 gives
        // round(0.4) = 0 and shows the "Just" texts, while -0.0006 gives -1 and shows
        // result_dir_180 with "0.001".
        TextView tv_dir_FBttl = (TextView) findViewById(R.id.tv_dir_FBttl);
        TextView tv_dir_FBdist = (TextView) findViewById(R.id.tv_dir_FBdist);
        // 전후 값처리
        if ((Math.round(dbl_err[0] * 1000.0)) == (0)) {
            tv_dir_FBttl.setText(getString(R.string.result_JustFB));
            tv_dir_FBdist.setText(getString(R.string.result_JustVal));
        } else if ((Math.round(dbl_err[0] * 1000.0)) > (0)) {
            tv_dir_FBttl.setText(getString(R.string.result_dir_0));
            tv_dir_FBdist.setText(dform1.format(dbl_err[0]));
        } else if ((Math.round(dbl_err[0] * 1000.0)) < (0)) {
            tv_dir_FBttl.setText(getString(R.string.result_dir_180));
            tv_dir_FBdist.setText(dform1.format(Math.abs(dbl_err[0])));
        }
        // 상하 값처리
        // 이동 할 지적의 Z값
        TextView tv_dir_UDttl = (TextView) findViewById(R.id.tv_dir_UDttl);
        // Same three-way split for dbl_err[2]: a positive value shows result_dir_up, a negative
        // one result_dir_down with its absolute value.
        TextView tv_dir_UDdist = (TextView) findViewById(R.id.tv_dir_UDdist);
        // 오차값 정리
        if ((Math.round(dbl_err[2] * 1000.0)) == (0)) {
            tv_dir_UDttl.setText(getString(R.string.result_JustUD));
            tv_dir_UDdist.setText(getString(R.string.result_JustVal));
        } else if ((Math.round(dbl_err[2] * 1000.0)) > (0)) {
            tv_dir_UDttl.setText(getString(R.string.result_dir_up));
            tv_dir_UDdist.setText(dform1.format(dbl_err[2]));
        } else if ((Math.round(dbl_err[2] * 1000.0)) < (0)) {
            tv_dir_UDttl.setText(getString(R.string.result_dir_down));
            tv_dir_UDdist.setText(dform1.format(Math.abs(dbl_err[2])));
        }
        // Prism 고
        TextView tv_fh_val = (TextView) findViewById(R.id.tv_fh_val);
        // The prism line shows the target's third coordinate calc_pt[2], not an offset.
        tv_fh_val.setText(dform1.format(calc_pt[2]));
        // 좌우 값처리
        // 이정에서 표시되는 각도 (라디안 -> 도)
        double dir_deg = (dbl_err[3] / Math.PI * 180.0);
        // dir_deg converts dbl_err[3] from radians, so π/2 becomes 90. GuideMsg 0 gives normal
        // guidance and 1 swaps left and right; any other value leaves the left/right and direction
        // texts from the previous call, while Ddist is still updated.
        int sel_idx = p_sp.getInt("GuideMsg", 0);
        TextView tv_dir_Dttl = (TextView) findViewById(R.id.tv_dir_Dttl);
        TextView tv_dir_Ddist = (TextView) findViewById(R.id.tv_dir_Ddist);
        // 설계거리 표현
        tv_dir_Ddist.setText(dform1.format(Math.abs(dbl_err[4])));
        // 좌우 처리 부분일 경우
        TextView tv_dir_LRttl = (TextView) findViewById(R.id.tv_dir_LRttl);
        TextView tv_dir_LRdist = (TextView) findViewById(R.id.tv_dir_LRdist);
        if (sel_idx == (0)) {
            if ((Math.round(dbl_err[1] * 1000.0)) == (0)) {
                tv_dir_LRttl.setText(getString(R.string.result_JustLR));
                tv_dir_LRdist.setText(getString(R.string.result_JustVal));
            } else if ((Math.round(dbl_err[1] * 1000.0)) > (0)) {
                tv_dir_LRttl.setText(getString(R.string.result_dir_90));
                tv_dir_LRdist.setText(dform1.format(dbl_err[1]));
            } else if ((Math.round(dbl_err[1] * 1000.0)) < (0)) {
                tv_dir_LRttl.setText(getString(R.string.result_dir_270));
                tv_dir_LRdist.setText(dform1.format(Math.abs(dbl_err[1])));
            }
            // 총 8개 방향
            if ((dir_deg > 338) || (dir_deg <= 22)) { // 이정 표시
                // Eight sectors about 45 degrees wide, with edges at 22, 68, 112, 158, 202, 248,
                // 292 and 338; the first test also catches 22 or less, including negatives, so 90
                // falls in 68 to 112 and -10 in 338 to 22. NaN matches no branch and leaves the
                // label unchanged.
                tv_dir_Dttl.setText(getString(R.string.result_dir_338_22));
            } else if ((dir_deg > 22) && (dir_deg <= 68)) { // 이정 표시
                tv_dir_Dttl.setText(getString(R.string.result_dir_22_68));
            } else if ((dir_deg > 68) && (dir_deg <= 112)) { // 이정 표시
                tv_dir_Dttl.setText(getString(R.string.result_dir_68_112));
            } else if ((dir_deg > 112) && (dir_deg <= 158)) { // 이정 표시
                tv_dir_Dttl.setText(getString(R.string.result_dir_112_158));
            } else if ((dir_deg > 158) && (dir_deg <= 202)) { // 이정 표시
                tv_dir_Dttl.setText(getString(R.string.result_dir_158_202));
            } else if ((dir_deg > 202) && (dir_deg <= 248)) { // 이정 표시
                tv_dir_Dttl.setText(getString(R.string.result_dir_202_248));
            } else if ((dir_deg > 248) && (dir_deg <= 292)) { // 이정 표시
                tv_dir_Dttl.setText(getString(R.string.result_dir_248_292));
            } else if ((dir_deg > 292) && (dir_deg <= 338)) { // 이정 표시
                tv_dir_Dttl.setText(getString(R.string.result_dir_292_338));
            }
        } else if (sel_idx == (1)) { // 좌우가 반대인 안내
            if ((Math.round(dbl_err[1] * 1000.0)) == (0)) {
                tv_dir_LRttl.setText(getString(R.string.result_JustLR));
                tv_dir_LRdist.setText(getString(R.string.result_JustVal));
            } else if ((Math.round(dbl_err[1] * 1000.0)) > (0)) {
                // In this mode a positive dbl_err[1] shows result_dir_270 and a negative one
                // result_dir_90, the reverse of mode 0.
                tv_dir_LRttl.setText(getString(R.string.result_dir_270));
                tv_dir_LRdist.setText(dform1.format(dbl_err[1]));
            } else if ((Math.round(dbl_err[1] * 1000.0)) < (0)) {
                tv_dir_LRttl.setText(getString(R.string.result_dir_90));
                tv_dir_LRdist.setText(dform1.format(Math.abs(dbl_err[1])));
            }
            // 총 8개 방향
            if ((dir_deg > 338) || (dir_deg <= 22)) { // 이정 표시
                tv_dir_Dttl.setText(getString(R.string.result_dir_338_22));
            } else if ((dir_deg > 22) && (dir_deg <= 68)) { // 이정 표시
                // Sector labels are mirrored about the 0 to 180 axis to match the swapped sides:
                // 45 degrees shows the 292 to 338 label and 90 the 248 to 292 label, while the 338
                // to 22 and 158 to 202 sectors keep their own.
                tv_dir_Dttl.setText(getString(R.string.result_dir_292_338));
            } else if ((dir_deg > 68) && (dir_deg <= 112)) { // 이정 표시
                tv_dir_Dttl.setText(getString(R.string.result_dir_248_292));
            } else if ((dir_deg > 112) && (dir_deg <= 158)) { // 이정 표시
                tv_dir_Dttl.setText(getString(R.string.result_dir_202_248));
            } else if ((dir_deg > 158) && (dir_deg <= 202)) { // 이정 표시
                tv_dir_Dttl.setText(getString(R.string.result_dir_158_202));
            } else if ((dir_deg > 202) && (dir_deg <= 248)) { // 이정 표시
                tv_dir_Dttl.setText(getString(R.string.result_dir_112_158));
            } else if ((dir_deg > 248) && (dir_deg <= 292)) { // 이정 표시
                tv_dir_Dttl.setText(getString(R.string.result_dir_68_112));
            } else if ((dir_deg > 292) && (dir_deg <= 338)) { // 이정 표시
                tv_dir_Dttl.setText(getString(R.string.result_dir_22_68));
            }
        }
        // 신규 의 8개 방향으로 보여지는 화살표 그림
        rslt_view = (Result_View) findViewById(R.id.my_view);
        // Passes the front/back and left/right offsets to Result_View through its static now_gap,
        // then forces a redraw.
        Result_View.now_gap = new double[]{dbl_err[0], dbl_err[1]};
        rslt_view.invalidate();
        // ---------- END
    }

    private void ToastShow(String st_msg, int duration) {
        Toast.makeText(Result_Activity.this, st_msg, duration).show();
    }

    /**
     * Writes a coordinates row with the name, the three coordinate strings and the PH, tpname,
     * bsname, Scale and IH preferences as info01 to info05; calc.ptnameCheckExist picks the update
     * or add dialog, and nothing is written until the positive button is pressed.
     */
    private void SetNewRow(final String strname, final String X, final String Y, final String Z) throws Exception {
        // 측점명이 이미 있으면 갱신, 없으면 추가
        if (calc.ptnameCheckExist(strname, db) > 0) {
            // 알림창
            final String msg = "[" + strname + "]" + CRLF + "N(X)=" + X + CRLF + "E(Y)=" + Y + CRLF + "  Z =" + Z + CRLF + getString(R.string.msg_Qupdate);
            new AlertDialog.Builder(this)
                    .setTitle("Message")
                    .setMessage(msg)
                    .setPositiveButton(getString(R.string.update), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Insert or update a row ------------
                            ContentValues values = new ContentValues();
                            // The id is looked up at click time; if none is found the row is
                            // inserted instead of updated.
                            editid = calc.ptnameGetid(strname, db);
                            values.put("ptname", strname);
                            values.put("n", X);
                            values.put("e", Y);
                            values.put("z", Z);
                            // Defaults apply when a preference is absent, such as "0.000" for PH
                            // and "1.000000" for Scale.
                            values.put("info01", p_sp.getString("PH", "0.000"));
                            values.put("info02", p_sp.getString("tpname", ""));
                            values.put("info03", p_sp.getString("bsname", ""));
                            values.put("info04", p_sp.getString("Scale", "1.000000"));
                            values.put("info05", p_sp.getString("IH", "0.000"));
                            /// ------------
                            if (editid == null) {
                                db.insert("coordinates", null, values);
                                ToastShow(getString(R.string.added), Toast.LENGTH_SHORT);
                            } else {
                                String[] strWhereargs = {editid.toString()};
                                db.update("coordinates", values, "_id = ?", strWhereargs); // update
                                // Cleared so that a later add from the other dialog inserts rather
                                // than updating this row.
                                editid = null;
                                ToastShow(getString(R.string.updated), Toast.LENGTH_SHORT);
                            }
                            // 표시
                            editText = (EditText) findViewById(R.id.aCmpTV_newname);
                            // The name field gets the name calc.getPtnamePls returns for the
                            // stored one, and saveValues keeps it in preferences.
                            editText.setText(calc.getPtnamePls(strname));
                            saveValues();
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel writes nothing; the toast asks for a new point name.
                            ToastShow("Re Input the New Pt Name.", Toast.LENGTH_LONG);
                        }
                    })
                    .create()
                    .show();
            // ---------- End
        } else {
            final String msg = "[" + strname + "]" + CRLF + "N(X)=" + X + CRLF + "E(Y)=" + Y + CRLF + "  Z =" + Z + CRLF + getString(R.string.msg_Qadd);
            new AlertDialog.Builder(this)
                    .setTitle("Message")
                    .setMessage(msg)
                    .setPositiveButton(getString(R.string.btn_Add), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Insert a row ------------
                            ContentValues values = new ContentValues();
                            values.put("ptname", strname);
                            values.put("n", X);
                            values.put("e", Y);
                            values.put("z", Z);
                            values.put("info01", p_sp.getString("PH", "0.000"));
                            values.put("info02", p_sp.getString("tpname", ""));
                            values.put("info03", p_sp.getString("bsname", ""));
                            values.put("info04", p_sp.getString("Scale", "1.000000"));
                            values.put("info05", p_sp.getString("IH", "0.000"));
                            /// ------------
                            if (editid == null) {
                                db.insert("coordinates", null, values);
                                ToastShow(getString(R.string.added), Toast.LENGTH_SHORT);
                            } else {
                                String[] strWhereargs = {editid.toString()};
                                db.update("coordinates", values, "_id = ?", strWhereargs); // update
                                editid = null;
                                ToastShow(getString(R.string.updated), Toast.LENGTH_SHORT);
                            }
                            // 표시
                            editText = (EditText) findViewById(R.id.aCmpTV_newname);
                            editText.setText(calc.getPtnamePls(strname));
                            saveValues();
                        }
                    })
                    .setNegativeButton(" Cancel ", new DialogInterface.OnClickListener() {
                        // Cancel writes nothing and shows nothing.
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .create()
                    .show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saving in both onPause and onStop keeps the two fields in preferences even if the
        // activity is killed afterwards.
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
        // Closes the static handle opened in onCreate.
        db.close();
    }

    // sp - 변수 불러오기 =========================================================================
    private void readValues() {
        // An empty name and "0.000" for PH are shown when nothing has been stored yet.
        editText = (EditText) findViewById(R.id.aCmpTV_newname);
        editText.setText(p_sp.getString("newname", ""));
        editText = (EditText) findViewById(R.id.editText_ph);
        editText.setText(p_sp.getString("PH", "0.000"));
    }

    // sp - 변수 저장하기 =========================================================================
    private void saveValues() {
        SharedPreferences.Editor editor = p_sp.edit();
        editText = (EditText) findViewById(R.id.aCmpTV_newname);
        editor.putString("newname", editText.getText().toString());
        editText = (EditText) findViewById(R.id.editText_ph);
        editor.putString("PH", editText.getText().toString());
        // apply queues an asynchronous write, then commit writes the same edits synchronously and
        // blocks until they are stored.
        editor.apply();
        editor.commit();
    }
}

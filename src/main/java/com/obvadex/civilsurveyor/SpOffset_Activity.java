/*
 * Computes an offset point or offset line from a picked point pt0 and a line or arc defined by
 * named points from the coordinates table, and passes the result to a result screen. The four name
 * fields, the width field and the Mode, Type and Angle spinners all lead into calcAngleDist, which
 * recomputes from the views on each change. Point mode stores the moved point in the static
 * calc_pt of Result_Activity or Tracking_Result and, outside GNSSMode, shows angle, distance and
 * elevation from the station. Line mode fills off_BP and off_EP. The OK and input buttons open
 * iRS232C_Activity or Input_Activity, and a RESULT_OK from either opens Result_Activity; under the
 * GNSSMode maker, OK opens Tracking_Result directly. Inputs are kept in MainActivity's shared
 * preferences, saved on pause and stop and restored on resume.
 */
package com.obvadex.civilsurveyor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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

/**
 * Each handler reads the views afresh, so the fields below mainly cache the latest computed
 * geometry for the result screens.
 */
public class SpOffset_Activity extends AppCompatActivity {


    /**
     * Preferences object taken from MainActivity.sp; it supplies the Maker index and stores this
     * screen's inputs under keys such as pt0name and spoffMode.
     */
    private SharedPreferences p_sp;
    /**
     * Static handle opened in onCreate and closed in onDestroy; every point lookup and name check
     * in this class passes it to calc.
     */
    static SQLiteDatabase db;
    /**
     * Platform line separator used to break the coordinate dialog text into lines.
     */
    private String CRLF = System.getProperty("line.separator");

    private EditText editText;
    private TextView textView;
    private AutoCompleteTextView actextview;
    private Button btn;
    private String selectedPtName;
    private String[] ptclm = new String[]{"ptname"};

    private String str_Type;
    private String str_Mode;
    private String str_Angle;
    private Boolean flg_spn;
    /**
     * Request codes for startActivityForResult; onActivityResult acts on SUBACTIVITY and
     * INPUTACTIVITY only, so a return from the result screen (RESULTACTIVITY) changes nothing.
     */
    private static final int SUBACTIVITY = 1, INPUTACTIVITY = 2, RESULTACTIVITY = 3;

    /**
     * Start and end of the offset line built by line mode; they are handed to the result screens
     * by reference, reset to zeros after a failed width parse, and keep their old values when a
     * required name is empty.
     */
    double[] off_BP = new double[]{0.000, 0.000, 0.000};
    double[] off_EP = new double[]{0.000, 0.000, 0.000};

    double dbl_R = 0.000;
    double dbl_CL = 0.000;
    double dbl_TL = 0.000;
    double dbl_IA = 0.000;
    /**
     * Circle center from calc.Get3pCircleCtr in the last arc-type calculation; line-mode result
     * screens receive it even when the type is line, in which case it holds the previous arc
     * center or zeros.
     */
    double[] dbl_arc_cpt = new double[]{0.000, 0.000, 0.000};
    String str_R = "0.000";
    String str_CL = "0.000";
    String str_TL = "0.000";
    String str_IA = "0-00-00";
    String[] str_CenterPt = new String[]{"", "", ""};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sp_offset);

        flg_spn = false;

        // Must be set before readValues, which reads every saved input from it.
        p_sp = MainActivity.sp;

        // Restores the fields before any text watcher is attached, so these setText calls trigger
        // no recalculation.
        readValues();

        // The database must be open before the name list below is built and before any calc lookup
        // runs.
        DBHelper helper = new DBHelper(getApplicationContext());
        db = helper.getWritableDatabase();

        // Rows come newest first by _id, so recently stored point names head the suggestion list.
        Cursor candidates = db.query("coordinates", ptclm, null, null, null, null, "_id DESC");
        int num = candidates.getCount();
        String[] items = new String[num];
        // Each pass calls moveToNext before reading, which advances from the position before the
        // first row; with zero rows both the loop and the list are empty.
        for (int i = 0; i < num; i++) {
            candidates.moveToNext();
            items[i] = candidates.getString(candidates.getColumnIndex("ptname"));
            // Spaces are stripped from every suggestion, so a stored "P 1" is offered as "P1".
            items[i] = items[i].replaceAll(" ", "");
        }
        candidates.close();

        // One adapter is shared by all four name fields, so each field offers the same list.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, items);

        AutoCompleteTextView acTvPt0 = (AutoCompleteTextView) findViewById(R.id.aCmpTV_pt0name);
        acTvPt0.setAdapter(adapter);
        // Each name field recalculates only once its text matches an existing point, through
        // PtnameHandler.
        acTvPt0.addTextChangedListener(PtnameHandler);

        AutoCompleteTextView acTvBp = (AutoCompleteTextView) findViewById(R.id.aCmpTV_bpname);
        acTvBp.setAdapter(adapter);
        acTvBp.addTextChangedListener(PtnameHandler);

        AutoCompleteTextView acTvCp = (AutoCompleteTextView) findViewById(R.id.aCmpTV_cpname);
        acTvCp.setAdapter(adapter);
        acTvCp.addTextChangedListener(PtnameHandler);

        AutoCompleteTextView acTvEp = (AutoCompleteTextView) findViewById(R.id.aCmpTV_epname);
        acTvEp.setAdapter(adapter);
        acTvEp.addTextChangedListener(PtnameHandler);

        editText = (EditText) findViewById(R.id.editText_offW);
        // The width field recalculates on every edit; a width that does not parse ends in the
        // cannot-calculate message inside calcAngleDist.
        editText.addTextChangedListener(OffWHandler);

        // Each of the four xyz buttons reads the name from its own field and shows that point's
        // stored coordinates in a dialog; btn and actextview are reused for every button, and
        // lookup exceptions are swallowed.
        btn = (Button) findViewById(R.id.btn_xyz_pt0);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    actextview = (AutoCompleteTextView) findViewById(R.id.aCmpTV_pt0name);
                    selectedPtName = actextview.getText().toString();
                    ShowXYZ(selectedPtName);
                } catch (Exception e) {
                }
            }
        });
        btn = (Button) findViewById(R.id.btn_xyz_bp);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    actextview = (AutoCompleteTextView) findViewById(R.id.aCmpTV_bpname);
                    selectedPtName = actextview.getText().toString();
                    ShowXYZ(selectedPtName);
                } catch (Exception e) {
                }
            }
        });
        btn = (Button) findViewById(R.id.btn_xyz_cp);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    actextview = (AutoCompleteTextView) findViewById(R.id.aCmpTV_cpname);
                    selectedPtName = actextview.getText().toString();
                    ShowXYZ(selectedPtName);
                } catch (Exception e) {
                }
            }
        });
        btn = (Button) findViewById(R.id.btn_xyz_ep);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    actextview = (AutoCompleteTextView) findViewById(R.id.aCmpTV_epname);
                    selectedPtName = actextview.getText().toString();
                    ShowXYZ(selectedPtName);
                } catch (Exception e) {
                }
            }
        });

        // OK picks its path from the Maker preference, whose index selects an entry of
        // stringArrayMakerList. The GNSSMode entry opens the tracking result directly; any other
        // entry goes through getDVH.
        btn = (Button) findViewById(R.id.btn_ok);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String[] arrforMaker = getResources().getStringArray(R.array.stringArrayMakerList);
                    int indexMaker = p_sp.getInt("Maker",0);
                    if (arrforMaker[indexMaker].equals("GNSSMode")) {
                        showTrackingResultActivity();
                    } else {
                        getDVH();
                    }
                } catch (Exception e) {
                }
            }
        });
        // The input button always goes through Input_Activity, whatever the Maker setting.
        btn = (Button) findViewById(R.id.btn_input);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    getDVH_input();
                } catch (Exception e) {
                }
            }
        });

        try {
            // First calculation from the restored inputs, made before the spinner listeners exist.
            calcAngleDist();
        } catch (Exception e) {
        }

        Spinner spnModeID = (Spinner) findViewById(R.id.spinnerMode);
        spnModeID.setOnItemSelectedListener(new MODEspnSelectedListener());

        Spinner spnTypeID = (Spinner) findViewById(R.id.spinnerType);
        spnTypeID.setOnItemSelectedListener(new TYPEspnSelectedListener());

        Spinner spnAngleID = (Spinner) findViewById(R.id.spinnerAngle);
        spnAngleID.setOnItemSelectedListener(new ANGLEspnSelectedListener());

        // Applies the restored type to the layout by hiding or showing the CP row, and
        // recalculates; set_GnssMode then hides the answer views when GNSSMode is the maker.
        setType(spnTypeID);
        set_GnssMode();
    }

    /**
     * Under the GNSSMode maker this hides all six answer views, and otherwise leaves them
     * untouched, so it only ever hides. The Mode listener calls it after setANS_visible so that
     * the views stay hidden under GNSSMode even in point mode.
     */
    private void set_GnssMode() {
        String[] arrforMaker = getResources().getStringArray(R.array.stringArrayMakerList);
        int indexMaker = p_sp.getInt("Maker",0);
        if (arrforMaker[indexMaker].equals("GNSSMode")){
            textView = (TextView) findViewById(R.id.tv_ans_Hval);
            textView.setVisibility(View.INVISIBLE);
            textView = (TextView) findViewById(R.id.tv_ans_Dval);
            textView.setVisibility(View.INVISIBLE);
            textView = (TextView) findViewById(R.id.tv_ans_Vval);
            textView.setVisibility(View.INVISIBLE);
            textView = (TextView) findViewById(R.id.tv_ans_Httl);
            textView.setVisibility(View.INVISIBLE);
            textView = (TextView) findViewById(R.id.tv_ans_Dttl);
            textView.setVisibility(View.INVISIBLE);
            textView = (TextView) findViewById(R.id.tv_ans_Vttl);
            textView.setVisibility(View.INVISIBLE);
        }
    }
    /**
     * A positive argument shows the six answer views and zero or a negative argument hides them;
     * INVISIBLE keeps their layout space, unlike the GONE used in set_LineType.
     */
    private void setANS_visible(int intVis) {
        int visibility;
        if (intVis > 0) {
            visibility = View.VISIBLE;
        } else {
            visibility = View.INVISIBLE;
        }
        textView = (TextView) findViewById(R.id.tv_ans_Httl);
        textView.setVisibility(visibility);
        textView = (TextView) findViewById(R.id.tv_ans_Hval);
        textView.setVisibility(visibility);
        textView = (TextView) findViewById(R.id.tv_ans_Dttl);
        textView.setVisibility(visibility);
        textView = (TextView) findViewById(R.id.tv_ans_Dval);
        textView.setVisibility(visibility);
        textView = (TextView) findViewById(R.id.tv_ans_Vttl);
        textView.setVisibility(visibility);
        textView = (TextView) findViewById(R.id.tv_ans_Vval);
        textView.setVisibility(visibility);
    }

    /**
     * Any type other than the arc string, including an unrecognised one, gets the line layout; the
     * recalculation afterwards keeps the answers in step with the new type.
     */
    private void setType(AdapterView parent) {
        Spinner spn = (Spinner) parent;
        str_Type = spn.getSelectedItem().toString();
        if (str_Type.equals(getString(R.string.spoff_LineType))) {
            set_LineType();
        } else {
            if (str_Type.equals(getString(R.string.spoff_ArcType))) {
                set_ArcType();
            } else {
                set_LineType();
            }
        }
        try {
            calcAngleDist();
        } catch (Exception e) {
        }
    }

    /**
     * GONE removes the CP row from the layout so the line form closes the gap; the CP name stays
     * in its field and is still saved.
     */
    private void set_LineType() {
        textView = (TextView) findViewById(R.id.tv_cp);
        textView.setVisibility(View.GONE);
        textView.invalidate();
        actextview = (AutoCompleteTextView) findViewById(R.id.aCmpTV_cpname);
        actextview.setVisibility(View.GONE);
        actextview.invalidate();
        btn = (Button) findViewById(R.id.btn_xyz_cp);
        btn.setVisibility(View.GONE);
        btn.invalidate();
    }

    /**
     * Shows the CP label, field and button again; a name left in the field earlier reappears with
     * them.
     */
    private void set_ArcType() {
        textView = (TextView) findViewById(R.id.tv_cp);
        textView.setVisibility(View.VISIBLE);

        actextview = (AutoCompleteTextView) findViewById(R.id.aCmpTV_cpname);
        actextview.setVisibility(View.VISIBLE);

        btn = (Button) findViewById(R.id.btn_xyz_cp);
        btn.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            // Both ways of obtaining data end at the result screen, but only with RESULT_OK;
            // cancelled returns do nothing.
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

    /**
     * Shared by the four name fields, with s being whichever field changed. A partial or unknown
     * name, for which calc.ptnameCheckExist returns 0 or less, leaves the last answers on screen
     * instead of raising an error on each keystroke.
     */
    private TextWatcher PtnameHandler = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (calc.ptnameCheckExist(s.toString(), db) > 0) {
                try {
                    calcAngleDist();
                } catch (Exception e) {
                }
            }
        }
    };
    /**
     * Recalculates after every edit of the width, including partial entries such as a lone minus
     * sign, which end in the cannot-calculate message.
     */
    private TextWatcher OffWHandler = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            try {
                calcAngleDist();
            } catch (Exception e) {
            }
        }
    };

    /**
     * Opens iRS232C_Activity with the keyword extra SpOff_Set only when calc.CheckTPBPName, given
     * this activity, the database and the preferences, returns a positive value; its RESULT_OK
     * return is handled in onActivityResult.
     */
    private void getDVH() throws Exception {
        if (calc.CheckTPBPName(this, db, p_sp, getString(R.string.message), getString(R.string.topo_pt_not_found)) > 0) {
            Intent intent = new Intent(SpOffset_Activity.this, iRS232C_Activity.class);
            intent.putExtra("keyword", "SpOff_Set");
            startActivityForResult(intent, SUBACTIVITY);
        }
    }

    /**
     * Same check as getDVH, but opens Input_Activity under INPUTACTIVITY.
     */
    private void getDVH_input() throws Exception {
        if (calc.CheckTPBPName(this, db, p_sp, getString(R.string.message), getString(R.string.topo_pt_not_found)) > 0) {
            Intent intent = new Intent(SpOffset_Activity.this, Input_Activity.class);
            intent.putExtra("keyword", "SpOff_Set");
            startActivityForResult(intent, INPUTACTIVITY);
        }
    }

    /**
     * Recomputes the result whenever an input changes. Point mode moves pt0 by the offset width
     * along the chosen direction and shows angle, distance and height from the station. Line mode
     * builds the offset line into off_BP and off_EP. A failure shows a cannot-calculate message
     * and does not reach the callers.
     */
    private void calcAngleDist() throws Exception {
        String[] str_TPBS;
        // Every input is read from the views on each call, so the result does not depend on which
        // event triggered it.
        Spinner spnTypeID = (Spinner) findViewById(R.id.spinnerType);
        Spinner spnModeID = (Spinner) findViewById(R.id.spinnerMode);
        Spinner spnAngleID = (Spinner) findViewById(R.id.spinnerAngle);

        str_Type = spnTypeID.getSelectedItem().toString();
        str_Mode = spnModeID.getSelectedItem().toString();

        String pt0name;
        String bpname;
        String cpname;
        String epname;
        // The name fields are read as EditText, which AutoCompleteTextView extends.
        editText = (EditText) findViewById(R.id.aCmpTV_pt0name);
        pt0name = editText.getText().toString();
        editText = (EditText) findViewById(R.id.aCmpTV_cpname);
        cpname = editText.getText().toString();
        editText = (EditText) findViewById(R.id.aCmpTV_bpname);
        bpname = editText.getText().toString();
        editText = (EditText) findViewById(R.id.aCmpTV_epname);
        epname = editText.getText().toString();

        // Point mode needs pt0, BP and EP, plus CP for the arc type; a missing name shows asterisk
        // placeholders rather than stale answers.
        if (str_Mode.equals(getString(R.string.spoff_PtMode))) {
            TextView tv_HD = (TextView) findViewById(R.id.tv_ans_Hval);
            TextView tv_HL = (TextView) findViewById(R.id.tv_ans_Dval);
            TextView tv_Elv = (TextView) findViewById(R.id.tv_ans_Vval);

            if (pt0name.equals("") || bpname.equals("") || epname.equals("")) {
                tv_HD.setText("***-**-**");
                tv_HL.setText("*.***");
                tv_Elv.setText("*.***");
            } else {
                if (str_Type.equals(getString(R.string.spoff_ArcType)) && cpname.equals("")) {
                    tv_HD.setText("***-**-**");
                    tv_HL.setText("*.***");
                    tv_Elv.setText("*.***");
                } else {
                    try {
                        // Fresh zeroed arrays on each call, so nothing from an earlier run carries
                        // over except dbl_arc_cpt.
                        double[] pt0 = new double[]{0, 0, 0};
                        double[] bp = new double[]{0, 0, 0};
                        double[] cp = new double[]{0, 0, 0};
                        double[] ep = new double[]{0, 0, 0};
                        double[] pt = new double[]{0, 0, 0};

                        String[] pt_data0 = calc.ptnameGetdata(pt0name, db);
                        // An unknown point name yields empty fields, parseDouble throws, and the
                        // outer catch says so and leaves the previous values on screen.
                        pt0 = new double[]{Double.parseDouble(pt_data0[0]), Double.parseDouble(pt_data0[1]), Double.parseDouble(pt_data0[2])};
                        String[] pt_data = calc.ptnameGetdata(bpname, db);
                        bp = new double[]{Double.parseDouble(pt_data[0]), Double.parseDouble(pt_data[1]), Double.parseDouble(pt_data[2])};
                        pt_data = calc.ptnameGetdata(epname, db);
                        ep = new double[]{Double.parseDouble(pt_data[0]), Double.parseDouble(pt_data[1]), Double.parseDouble(pt_data[2])};

                        // The Angle spinner text becomes a radian offset through get_off_angle;
                        // for example, the 90 entry adds PI/2.
                        str_Angle = spnAngleID.getSelectedItem().toString();
                        double offangle = get_off_angle(str_Angle);
                        double angle = 0.0;
                        // For the arc type, the base direction runs from the center of the circle
                        // through BP, CP and EP out to pt0. For the line type it is the bearing
                        // from BP to EP, wherever pt0 lies.
                        if (str_Type.equals(getString(R.string.spoff_ArcType))) {
                            pt_data = calc.ptnameGetdata(cpname, db);
                            cp = new double[]{Double.parseDouble(pt_data[0]), Double.parseDouble(pt_data[1]), Double.parseDouble(pt_data[2])};
                            dbl_arc_cpt = calc.Get3pCircleCtr(bp, cp, ep);
                            angle = calc.GetDirectAngle(dbl_arc_cpt[0], dbl_arc_cpt[1], pt0[0], pt0[1]);
                        } else {
                            angle = calc.GetDirectAngle(bp[0], bp[1], ep[0], ep[1]);
                        }
                        // Adding the offset rotates the base direction: 0 keeps it and the 180
                        // entry, which adds PI, reverses it.
                        angle += offangle;

                        editText = (EditText) findViewById(R.id.editText_offW);
                        String str_w = editText.getText().toString();

                        String[] arrforMaker = getResources().getStringArray(R.array.stringArrayMakerList);
                        int indexMaker = p_sp.getInt("Maker",0);
                        // Under the GNSSMode maker, the moved point goes only to
                        // Tracking_Result.calc_pt; no station data or answers are computed.
                        if (arrforMaker[indexMaker].equals("GNSSMode")) {
                            try {
                                double dbl_w = Double.parseDouble(str_w);
                                // calc.DirectTraverse moves pt0 by the width along the rotated
                                // direction.
                                pt = calc.DirectTraverse(pt0, angle, dbl_w);
                            } catch (Exception e) {
                                ToastShow(getString(R.string.msg_cannot_calc), Toast.LENGTH_SHORT);
                            }
                            Tracking_Result.calc_pt[0] = pt[0];
                            Tracking_Result.calc_pt[1] = pt[1];
                            Tracking_Result.calc_pt[2] = pt[2];

                        } else {
                            double sn0;
                            double se0;
                            double sh0;
                            double sn1;
                            double se1;
                            double sh1;

                            // Station and backsight coordinates arrive as six strings from
                            // calc.Getdata_TPBS.
                            str_TPBS = calc.Getdata_TPBS(SpOffset_Activity.this, db, p_sp, "", "");
                            // station point: indexes 0-2, backsight point: indexes 3-5
                            if (str_TPBS[0].equals("") && str_TPBS[1].equals("") && str_TPBS[2].equals("")) {
                                sn0 = 0.0;
                                se0 = 0.0;
                                sh0 = 0.0;
                            } else {
                                sn0 = Double.parseDouble(str_TPBS[0]);
                                se0 = Double.parseDouble(str_TPBS[1]);
                                sh0 = Double.parseDouble(str_TPBS[2]);
                            }

                            try {
                                double dbl_w = Double.parseDouble(str_w);
                                // The moved point replaces pt0 here, so everything below measures
                                // to the offset target rather than to the picked point.
                                pt0 = calc.DirectTraverse(pt0, angle, dbl_w);
                            } catch (Exception e) {
                                ToastShow(getString(R.string.msg_cannot_calc), Toast.LENGTH_SHORT);
                                // Without a usable width, the station itself becomes the target.
                                pt0 = new double[]{Double.parseDouble(str_TPBS[0]), Double.parseDouble(str_TPBS[1]), Double.parseDouble(str_TPBS[2])};
                            }

                            // An empty backsight is likewise taken as the origin in plan; only its
                            // N and E feed the backsight azimuth.
                            if (str_TPBS[3].equals("") && str_TPBS[4].equals("") && str_TPBS[5].equals("")) {
                                sn1 = 0.0;
                                se1 = 0.0;
                            } else {
                                sn1 = Double.parseDouble(str_TPBS[3]);
                                se1 = Double.parseDouble(str_TPBS[4]);
                                sh1 = Double.parseDouble(str_TPBS[5]);
                            }

                            double hAngleDeg = 0.000;
                            double azmBS = 0.000;
                            double azmTarget = 0.000;

                            // Stores the target in Result_Activity's static calc_pt; point mode
                            // passes nothing else to that screen.
                            Result_Activity.calc_pt[0] = pt0[0];
                            Result_Activity.calc_pt[1] = pt0[1];
                            Result_Activity.calc_pt[2] = pt0[2];

                            // These are the azimuths from the station to the backsight and to the
                            // target. The angle between them from calc.GetClockAngle is converted
                            // from radians to degrees (PI/2 gives 90.0) before calc.Change10toDHB
                            // formats it for the angle field.
                            azmBS = calc.GetDirectAngle(sn0, se0, sn1, se1);
                            azmTarget = calc.GetDirectAngle(sn0, se0, pt0[0], pt0[1]);
                            hAngleDeg = calc.GetClockAngle(azmBS, azmTarget) / Math.PI * 180.0;
                            String HA_getDC = calc.Change10toDHB(hAngleDeg);

                            // The first value of calc.Gethdv from station to target is shown in
                            // the distance field with four decimals, so 12.3456789 reads 12.3457;
                            // the elevation field shows the target's own Z.
                            double[] dbl_ans = calc.Gethdv(sn0, se0, sh0, pt0[0], pt0[1], pt0[2]);
                            DecimalFormat fmt = new DecimalFormat("#####0.0000");
                            String hd_ = fmt.format(dbl_ans[0]);
                            String el_ = fmt.format(pt0[2]);

                            tv_HD.setText(HA_getDC);
                            tv_HL.setText(hd_);
                            tv_Elv.setText(el_);
                        }
                    } catch (Exception e) {
                        ToastShow(getString(R.string.msg_cannot_calc), Toast.LENGTH_SHORT);
                    }
                }
            }
        } else {
            // Line mode requires the same names; when any is missing it does nothing, and off_BP
            // and off_EP keep their previous values.
            if (pt0name.equals("") || bpname.equals("") || epname.equals("") || (str_Type.equals(getString(R.string.spoff_ArcType)) && cpname.equals(""))) {
            } else {
                try {
                    double[] pt0 = new double[]{0, 0, 0};
                    double[] bp = new double[]{0, 0, 0};
                    double[] cp = new double[]{0, 0, 0};
                    double[] ep = new double[]{0, 0, 0};
                    double[] pt = new double[]{0, 0, 0};

                    String[] pt_data0 = calc.ptnameGetdata(pt0name, db);
                    pt0 = new double[]{Double.parseDouble(pt_data0[0]), Double.parseDouble(pt_data0[1]), Double.parseDouble(pt_data0[2])};
                    String[] pt_data = calc.ptnameGetdata(bpname, db);
                    bp = new double[]{Double.parseDouble(pt_data[0]), Double.parseDouble(pt_data[1]), Double.parseDouble(pt_data[2])};
                    pt_data = calc.ptnameGetdata(epname, db);
                    ep = new double[]{Double.parseDouble(pt_data[0]), Double.parseDouble(pt_data[1]), Double.parseDouble(pt_data[2])};

                    str_Angle = spnAngleID.getSelectedItem().toString();
                    double offangle = get_off_angle(str_Angle);
                    double angle = 0.0;
                    if (str_Type.equals(getString(R.string.spoff_ArcType))) {
                        pt_data = calc.ptnameGetdata(cpname, db);
                        cp = new double[]{Double.parseDouble(pt_data[0]), Double.parseDouble(pt_data[1]), Double.parseDouble(pt_data[2])};
                        dbl_arc_cpt = calc.Get3pCircleCtr(bp, cp, ep);
                        angle = calc.GetDirectAngle(dbl_arc_cpt[0], dbl_arc_cpt[1], pt0[0], pt0[1]);
                    } else {
                        angle = calc.GetDirectAngle(bp[0], bp[1], ep[0], ep[1]);
                    }
                    angle += offangle;

                    editText = (EditText) findViewById(R.id.editText_offW);
                    String str_w = editText.getText().toString();
                    try {
                        double dbl_w = Double.parseDouble(str_w);
                        // A second point 1000 units out along the rotated direction only fixes the
                        // direction of the line through pt0. calc.GetLineOffset then shifts that
                        // line by the width and returns its begin and end as six values.
                        pt = calc.DirectTraverse(pt0, angle, 1000);
                        double[] off = calc.GetLineOffset(pt0, pt, dbl_w, 1);
                        off_BP = new double[]{off[0], off[1], off[2]};
                        off_EP = new double[]{off[3], off[4], off[5]};
                    } catch (Exception e) {
                        ToastShow(getString(R.string.msg_cannot_calc), Toast.LENGTH_SHORT);
                        off_BP = new double[]{0.0, 0.0, 0.0};
                        off_EP = new double[]{0.0, 0.0, 0.0};
                    }
                } catch (Exception e) {
                    ToastShow(getString(R.string.msg_cannot_calc), Toast.LENGTH_SHORT);
                }
            }
        }
    }

    /**
     * Maps the Angle spinner text to one of eight offsets in multiples of 45 degrees and returns
     * it in radians; text matching none of the strings gives 0. For example, 135 becomes 135 /
     * 180.0 * PI, about 2.356.
     */
    private double get_off_angle(String angle) {
        int ang = 0;
        if (angle.equals(getString(R.string.spoff_pls0))) {
            ang = 0;

        } else {
            if (angle.equals(getString(R.string.spoff_pls45))) {
                ang = 45;

            } else {
                if (angle.equals(getString(R.string.spoff_pls90))) {
                    ang = 90;

                } else {
                    if (angle.equals(getString(R.string.spoff_pls135))) {
                        ang = 135;

                    } else {
                        if (angle.equals(getString(R.string.spoff_pls180))) {
                            ang = 180;
                        } else {
                            if (angle.equals(getString(R.string.spoff_mns135))) {
                                ang = -135;
                            } else {
                                if (angle.equals(getString(R.string.spoff_mns90))) {
                                    ang = -90;

                                } else {
                                    if (angle.equals(getString(R.string.spoff_mns45))) {
                                        ang = -45;

                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Dividing by 180.0 is floating-point, so -45 gives -PI/4 rather than an integer-truncated
        // value.
        return ang / 180.0 * Math.PI;
    }

    /**
     * Opens Result_Activity with a keyword for the current mode. In line mode it first publishes
     * the offset line, the last arc center and dbl_R through that screen's static fields; point
     * mode relies on calc_pt, already written by calcAngleDist. A mode string matching neither
     * adds no keyword.
     */
    private void showResultActivity() throws Exception {
        Intent intent = new Intent(SpOffset_Activity.this, Result_Activity.class);

        Spinner spnModeID = (Spinner) findViewById(R.id.spinnerMode);
        str_Mode = spnModeID.getSelectedItem().toString();

        if (str_Mode.equals(getString(R.string.spoff_LineMode))) {
            intent.putExtra("keyword", "spoffLine");
            Result_Activity.center_pt = dbl_arc_cpt;
            Result_Activity.dbl_R = dbl_R;
            Result_Activity.line_bp = off_BP;
            Result_Activity.line_ep = off_EP;

        } else if (str_Mode.equals(getString(R.string.spoff_PtMode))) {
            intent.putExtra("keyword", "spoffPt");
        }
        startActivityForResult(intent, RESULTACTIVITY);
    }

    /**
     * Same as showResultActivity but targets Tracking_Result, whose calc_pt is filled by the
     * GNSSMode branch of calcAngleDist.
     */
    private void showTrackingResultActivity() throws Exception {
        Intent intent = new Intent(SpOffset_Activity.this, Tracking_Result.class);

        Spinner spnModeID = (Spinner) findViewById(R.id.spinnerMode);
        str_Mode = spnModeID.getSelectedItem().toString();

        if (str_Mode.equals(getString(R.string.spoff_LineMode))) {
            intent.putExtra("keyword", "spoffLine");
            Tracking_Result.center_pt = dbl_arc_cpt;
            Tracking_Result.dbl_R = dbl_R;
            Tracking_Result.line_bp = off_BP;
            Tracking_Result.line_ep = off_EP;

        } else if (str_Mode.equals(getString(R.string.spoff_PtMode))) {
            intent.putExtra("keyword", "spoffPt");
        }
        startActivityForResult(intent, RESULTACTIVITY);
    }

    /**
     * Looks up a point by name and shows its N, E, Z and info text in a dialog; all three
     * coordinates empty is treated as not found. The dialog's button only closes it.
     */
    private void ShowXYZ(String selectedPtName) throws Exception {
        String ans = "";
        String[] pt_data = calc.ptnameGetdata(selectedPtName, db);
        if (pt_data[0].equals("") && pt_data[1].equals("") && pt_data[2].equals("")) {
            ans = getString(R.string.ttl_showpt_notfound);
        } else {
            ans = getString(R.string.ttl_showpt_name) + selectedPtName + CRLF
                    + " N(X)= " + pt_data[0] + CRLF
                    + " E(Y)= " + pt_data[1] + CRLF
                    + " Z(H)= " + pt_data[2] + CRLF
                    + "info= " + pt_data[3];
        }
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(getString(R.string.ttl_showxyz))
                .setMessage(ans)

                .setPositiveButton(" O K ", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .create().show();
    }

    /**
     * Shows the answers in point mode and hides them in line mode, recalculates, then reapplies
     * the GNSSMode hiding. That hiding must come last, or point mode would show the answers under
     * GNSSMode too.
     */
    public class MODEspnSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView parent, View view, int position, long id) {
            Spinner spnModeID = (Spinner) parent;
            str_Mode = spnModeID.getSelectedItem().toString();

            if (str_Mode.equals(getString(R.string.spoff_LineMode))) {
                setANS_visible(-1);
            } else {
                if (str_Mode.equals(getString(R.string.spoff_PtMode))) {
                    setANS_visible(1);
                }
            }
            try {
                calcAngleDist();
            } catch (Exception e) {
            }
            set_GnssMode();
        }

        @Override
        public void onNothingSelected(AdapterView parent) {
        }

    }

    /**
     * Delegates to setType, which lays out the CP row again and recalculates.
     */
    public class TYPEspnSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView parent, View view, int position, long id) {
            setType(parent);
        }

        @Override
        public void onNothingSelected(AdapterView parent) {
        }
    }

    /**
     * Recalculates for the new offset angle; calcAngleDist reads the spinners itself, so the mode
     * read here only refreshes str_Mode.
     */
    public class ANGLEspnSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView parent, View view, int position, long id) {
            Spinner spnModeID = (Spinner) findViewById(R.id.spinnerMode);
            str_Mode = spnModeID.getSelectedItem().toString();

            try {
                calcAngleDist();
            } catch (Exception e) {
            }
        }

        @Override
        public void onNothingSelected(AdapterView parent) {
        }

    }

    /**
     * Small wrapper so every message uses this activity as its context.
     */
    private void ToastShow(String msgStr, int toastTIME) {
        Toast.makeText(this, msgStr, toastTIME).show();
    }

    /**
     * Saving on both pause and stop keeps the inputs whichever of the two callbacks runs last.
     */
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

    /**
     * Reloads the saved inputs. The watchers are attached by now, so the restored width, and each
     * restored name that exists, rerun calcAngleDist.
     */
    @Override
    protected void onResume() {
        super.onResume();
        readValues();
    }

    /**
     * Closes the static db shared by every method here; no lookup may run after this.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        db.close();
    }

    /**
     * Restores empty names, a width of 0.000 and position 0 for each spinner when nothing is
     * saved; the keys match those written by saveValues.
     */
    private void readValues() {
        Spinner spn;
        editText = (EditText) findViewById(R.id.aCmpTV_pt0name);
        editText.setText(p_sp.getString("pt0name", ""));
        editText = (EditText) findViewById(R.id.aCmpTV_bpname);
        editText.setText(p_sp.getString("bpname", ""));
        editText = (EditText) findViewById(R.id.aCmpTV_cpname);
        editText.setText(p_sp.getString("cpname", ""));
        editText = (EditText) findViewById(R.id.aCmpTV_epname);
        editText.setText(p_sp.getString("epname", ""));

        editText = (EditText) findViewById(R.id.editText_offW);
        editText.setText(p_sp.getString("off_wide", "0.000"));

        spn = (Spinner) findViewById(R.id.spinnerAngle);
        spn.setSelection(p_sp.getInt("spoffAngle", 0));
        spn = (Spinner) findViewById(R.id.spinnerMode);
        spn.setSelection(p_sp.getInt("spoffMode", 0));
        spn = (Spinner) findViewById(R.id.spinnerType);
        spn.setSelection(p_sp.getInt("spoffType", 0));
    }

    /**
     * Stores spinner positions rather than their texts, so readValues restores each spinner by
     * index.
     */
    private void saveValues() {
        Spinner spn;
        SharedPreferences.Editor editor = p_sp.edit();
        editText = (EditText) findViewById(R.id.aCmpTV_pt0name);
        editor.putString("pt0name", editText.getText().toString());
        editText = (EditText) findViewById(R.id.aCmpTV_bpname);
        editor.putString("bpname", editText.getText().toString());
        editText = (EditText) findViewById(R.id.aCmpTV_cpname);
        editor.putString("cpname", editText.getText().toString());
        editText = (EditText) findViewById(R.id.aCmpTV_epname);
        editor.putString("epname", editText.getText().toString());

        editText = (EditText) findViewById(R.id.editText_offW);
        editor.putString("off_wide", editText.getText().toString());

        spn = (Spinner) findViewById(R.id.spinnerType);
        editor.putInt("spoffType", spn.getSelectedItemPosition());
        spn = (Spinner) findViewById(R.id.spinnerMode);
        editor.putInt("spoffMode", spn.getSelectedItemPosition());
        spn = (Spinner) findViewById(R.id.spinnerAngle);
        editor.putInt("spoffAngle", spn.getSelectedItemPosition());
        editor.apply();
        editor.commit();
    }
}

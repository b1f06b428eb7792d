/*
 * Computes a circular arc through three stored survey points and a setting-out point on it, then
 * hands that point to a result screen. onCreate restores the last inputs from shared preferences,
 * fills three autocomplete name fields from the coordinates table, and hooks up text watchers,
 * spinners and buttons, most of which rerun calcAngleDist. calcAngleDist finds the circle centre,
 * the offset radius, the intersection angle and the tangent and curve lengths, then picks a target
 * according to the mode spinner. It either stores that target for the GNSS tracking screen or
 * turns it into an angle, distance and height from the occupied and backsight points. The OK and
 * Input buttons open a measurement or input screen, and a RESULT_OK return opens the result
 * screen, which reads the static fields set here.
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

public class ArcSet_Activity extends AppCompatActivity{

    /**
     * Preferences object taken from MainActivity; it holds this screen's saved inputs and also the
     * "Maker" index that decides whether GNSS mode is active.
     */
    private SharedPreferences    p_sp;
    /**
     * Scratch reference, reassigned to whichever autocomplete field a step is working on; it keeps
     * no lasting state.
     */
    private AutoCompleteTextView actextview;
    /**
     * Like actextview, editText, textView and btn are scratch references reused for each
     * findViewById call, so none of them points at a fixed view.
     */
    private EditText             editText;
    private TextView             textView;
    private Button               btn;
    /**
     * Platform line separator, used to break lines in toast and dialog text.
     */
    private String               CRLF = System.getProperty("line.separator");
    /**
     * Static, so the handlers and calc helpers share one handle; it is opened writable in onCreate
     * and closed in onDestroy, so it is valid only between the two.
     */
    static SQLiteDatabase        db;
    /**
     * Projection for the name query: only the ptname column is read.
     */
    private String[]             ptclm = {"ptname"};
    /**
     * Last spinner text read; calcAngleDist, the result launchers and both spinner listeners
     * overwrite it, so its value depends on whichever ran last.
     */
    private String               str_spn;
    /**
     * Gate for the spinner listeners, false until the first selection callback after creation;
     * that callback only sets it true and runs no calculation. Both listeners share it, so one
     * callback in all is skipped, whichever spinner reports first.
     */
    private Boolean              flg_spn;
    /**
     * Name read from a field just before ShowXYZ is called with it.
     */
    private String               selPtName;
    /**
     * Request codes for startActivityForResult; onActivityResult reacts only to SUBACTIVITY and
     * INPUTACTIVITY, so a return from the result screen under RSULTACTIVITY does nothing.
     */
    private static final int     SUBACTIVITY   = 1;
    private static final int     INPUTACTIVITY = 2;
    private static final int     RSULTACTIVITY = 3;

    // for Result
    double                       dbl_R     = 0.000d;          // Radius
    double                       dbl_CL    = 0.000d;          // Curve Length
    double                       dbl_TL    = 0.000d;          // Tangent Length
    /**
     * Intersection angle in radians, the sum of the two central angles from calcAngleDist;
     * ShowArcElement shows it through str_IA as a degree string.
     */
    double                       dbl_IA    = 0.000d;          // Intersection Angle
    /**
     * Replaced by the array from calc.Get3pCircleCtr; elements 0 to 2 are read as the centre's x,
     * y and z and element 5 as the base radius, so that array is longer than this three-element
     * start value.
     */
    double[]                     dbl_arc_cpt = {0,0,0};
    /**
     * Set from calc.TraverseCalc for the begin and end points at radius R; only Line mode passes
     * these, with the centre and R, to the result screens.
     */
    double[]                     dbl_arc_bpt = {0,0,0};
    double[]                     dbl_arc_ept = {0,0,0};
    /**
     * Formatted copies of the last successful results, read by ShowArcElement; they keep their old
     * text when a later calculation fails before reaching them.
     */
    String                       str_R  = "0.000";
    String                       str_CL = "0.000";
    String                       str_TL = "0.000";
    /**
     * The "0-00-00" start value doubles as the marker that ShowArcElement treats as no result yet.
     */
    String                       str_IA = "0-00-00";
    /**
     * Centre coordinates as three-decimal strings; the element dialog shows only the first two.
     */
    String[]                     str_CenterPt = {"","",""};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Setup order matters: fields are restored before any watcher or listener is attached, so
        // the restored text triggers no calculation. Then the database is opened, views are wired,
        // one calculation runs, and GNSS hiding is applied last.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_arc_set_);

        flg_spn = false;

        // SharedPreference
        p_sp = MainActivity.sp;

        // firslty, Read in values.
        readValues();

        // DataBase
        DBHelper dbh = new DBHelper(getApplicationContext());
        db = dbh.getWritableDatabase();
        // Names come with the highest _id first, so the suggestion list starts with the most
        // recently added rows.
        Cursor cr = db.query("coordinates", ptclm, null, null, null, null, "_id DESC");
        int count = cr.getCount();
        String[] ptNames = new String[count];
        // The array is sized from getCount and filled by stepping the cursor once per row; an
        // empty table gives an empty suggestion list.
        for(int i=0; i < count; i++){
            cr.moveToNext();
            ptNames[i] = cr.getString(cr.getColumnIndex("ptname"));
            // Spaces are stripped from each suggestion, so a stored name "P 1" is offered as "P1".
            ptNames[i] = ptNames[i].replaceAll(" ", "");
        }
        cr.close();
        // One adapter serves all three name fields.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, ptNames);
        actextview = (AutoCompleteTextView)findViewById(R.id.aCmpTV_bpname);
        actextview.setAdapter(adapter);
        // The same watcher is attached to all three name fields; it reruns the calculation only
        // when the typed name exists.
        actextview.addTextChangedListener(ArcnameHandler);
        actextview = (AutoCompleteTextView)findViewById(R.id.aCmpTV_cpname);
        actextview.setAdapter(adapter);
        actextview.addTextChangedListener(ArcnameHandler);
        actextview = (AutoCompleteTextView)findViewById(R.id.aCmpTV_epname);
        actextview.setAdapter(adapter);
        actextview.addTextChangedListener(ArcnameHandler);

        editText = (EditText)findViewById(R.id.editText_arc_dist);
        // Any edit to the arc distance, either division count or the offset reruns the
        // calculation.
        editText.addTextChangedListener(ArcValHandler);
        editText = (EditText)findViewById(R.id.editText_divn1);
        editText.addTextChangedListener(ArcValHandler);
        editText = (EditText)findViewById(R.id.editText_divn2);
        editText.addTextChangedListener(ArcValHandler);
        editText = (EditText)findViewById(R.id.editText_offW);
        editText.addTextChangedListener(ArcValHandler);

        btn = (Button)findViewById(R.id.btn_xyz_bp);
        // Each of the three XYZ buttons reads its own name field and shows that point's stored
        // coordinates; lookup or dialog errors are swallowed with no message.
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    actextview = (AutoCompleteTextView) findViewById(R.id.aCmpTV_bpname);
                    selPtName = actextview.getText().toString();
                    ShowXYZ(selPtName);
                } catch (Exception e) {
                }
            }
        });
        btn = (Button)findViewById(R.id.btn_xyz_cp);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    actextview = (AutoCompleteTextView) findViewById(R.id.aCmpTV_cpname);
                    selPtName = actextview.getText().toString();
                    ShowXYZ(selPtName);
                } catch (Exception e) {
                }
            }
        });
        btn = (Button)findViewById(R.id.btn_xyz_ep);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    actextview = (AutoCompleteTextView) findViewById(R.id.aCmpTV_epname);
                    selPtName = actextview.getText().toString();
                    ShowXYZ(selPtName);
                } catch (Exception e) {
                }
            }
        });

        btn = (Button)findViewById(R.id.btn_ok);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    String[] str_MakerList = getResources().getStringArray(R.array.stringArrayMakerList);
                    // The Maker preference indexes the maker list. GNSSMode opens the tracking
                    // result screen at once, using whatever calcAngleDist last stored, while any
                    // other maker first goes through getDVH.
                    String str_Type = str_MakerList[p_sp.getInt("Maker", 0)];
                    if(str_Type.equals("GNSSMode"))
                        showTrackingResultActivity();
                    else
                        getDVH();
                } catch (Exception e) {
                }
            }
        });
        btn = (Button)findViewById(R.id.btn_input);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // Opens the manual input screen; its RESULT_OK return leads to the result
                    // screen through onActivityResult.
                    getDVH_input();
                } catch (Exception e) {
                }
            }
        });

        // Element
        btn = (Button)findViewById(R.id.btn_arc_elmnt);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // Recalculates first so the dialog reflects the current fields; if the
                    // calculation fails, the dialog shows the previous stored results.
                    calcAngleDist();
                    ShowArcElement();
                } catch (Exception e) {
                }
            }
        });

        // -----------------------------------------------------------------
        // Calculation
        // -----------------------------------------------------------------
        try {
            // First calculation with the restored inputs, so the answer fields are filled before
            // any edit.
            calcAngleDist();
        } catch (Exception e) {
        }


        // spinner Activity
        Spinner spinner = (Spinner) findViewById(R.id.spinnerLR);
        // Listeners are attached after readValues has set the selections; the first callback
        // delivered after this is absorbed by flg_spn.
        spinner.setOnItemSelectedListener(new LRspnSelectedListener());
        spinner = (Spinner) findViewById(R.id.spinnerArcMode);
        spinner.setOnItemSelectedListener(new MODEspnSelectedListener());

        // Tracking Sysetm or Not
        set_GnssMode();
    }

    /**
     * Hides the H, D and V answer labels and values when the Maker preference selects GNSSMode,
     * and changes nothing otherwise. Callers run it after a mode change so that this hiding wins
     * over setANS_visible.
     */
    private void set_GnssMode(){
        // Tracking Sysetm or Not
        String[] str_MakerList = getResources().getStringArray(R.array.stringArrayMakerList);
        String str_Type = str_MakerList[p_sp.getInt("Maker", 0)];
        if(str_Type.equals("GNSSMode")) {
            // H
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
     * Shows all six H, D and V answer views for any positive argument and hides them for zero or
     * less; Line mode passes 0, the other modes 1.
     */
    private void setANS_visible(int i) {
        // H
        int iVis;
        if(i > 0)
            iVis = View.VISIBLE;
        else
            iVis = View.INVISIBLE;
        textView = (TextView) findViewById(R.id.tv_ans_Httl);
        textView.setVisibility(iVis);
        textView = (TextView) findViewById(R.id.tv_ans_Hval);
        textView.setVisibility(iVis);
        textView = (TextView) findViewById(R.id.tv_ans_Dttl);
        textView.setVisibility(iVis);
        textView = (TextView) findViewById(R.id.tv_ans_Dval);
        textView.setVisibility(iVis);
        textView = (TextView) findViewById(R.id.tv_ans_Vttl);
        textView.setVisibility(iVis);
        textView = (TextView) findViewById(R.id.tv_ans_Vval);
        textView.setVisibility(iVis);
    }
    /**
     * Distance mode layout: the division fields are hidden; the arc distance, side spinner and
     * offset width are shown.
     */
    private void set_MeasureMode() {
        textView = (TextView) findViewById(R.id.tv_divn1);
        textView.setVisibility(View.INVISIBLE);
        textView = (TextView) findViewById(R.id.tv_divn2);
        textView.setVisibility(View.INVISIBLE);
        editText = (EditText) findViewById(R.id.editText_divn1);
        editText.setVisibility(View.INVISIBLE);
        editText = (EditText) findViewById(R.id.editText_divn2);
        editText.setVisibility(View.INVISIBLE);

        textView = (TextView) findViewById(R.id.tv_arc_dist);
        textView.setVisibility(View.VISIBLE);
        editText = (EditText) findViewById(R.id.editText_arc_dist);
        editText.setVisibility(View.VISIBLE);
        Spinner spinner = (Spinner) findViewById(R.id.spinnerLR);
        spinner.setVisibility(View.VISIBLE);
        textView = (TextView) findViewById(R.id.tv_offW);
        textView.setVisibility(View.VISIBLE);
        editText = (EditText) findViewById(R.id.editText_offW);
        editText.setVisibility(View.VISIBLE);
    }
    /**
     * Divide mode layout: both division fields, the side spinner and the offset width are shown;
     * the arc distance is hidden.
     */
    private void set_DivideMode() {
        textView = (TextView) findViewById(R.id.tv_divn1);
        textView.setVisibility(View.VISIBLE);
        textView = (TextView) findViewById(R.id.tv_divn2);
        textView.setVisibility(View.VISIBLE);
        editText = (EditText) findViewById(R.id.editText_divn1);
        editText.setVisibility(View.VISIBLE);
        editText = (EditText) findViewById(R.id.editText_divn2);
        editText.setVisibility(View.VISIBLE);

        textView = (TextView) findViewById(R.id.tv_arc_dist);
        textView.setVisibility(View.INVISIBLE);
        editText = (EditText) findViewById(R.id.editText_arc_dist);
        editText.setVisibility(View.INVISIBLE);
        Spinner spinner = (Spinner) findViewById(R.id.spinnerLR);
        spinner.setVisibility(View.VISIBLE);
        textView = (TextView) findViewById(R.id.tv_offW);
        textView.setVisibility(View.VISIBLE);
        editText = (EditText) findViewById(R.id.editText_offW);
        editText.setVisibility(View.VISIBLE);
    }
    /**
     * Centre mode layout: the division, distance, side and offset inputs are all hidden.
     */
    private void set_CenterMode() {
        textView = (TextView) findViewById(R.id.tv_divn1);
        textView.setVisibility(View.INVISIBLE);
        textView = (TextView) findViewById(R.id.tv_divn2);
        textView.setVisibility(View.INVISIBLE);
        editText = (EditText) findViewById(R.id.editText_divn1);
        editText.setVisibility(View.INVISIBLE);
        editText = (EditText) findViewById(R.id.editText_divn2);
        editText.setVisibility(View.INVISIBLE);

        textView = (TextView) findViewById(R.id.tv_arc_dist);
        textView.setVisibility(View.INVISIBLE);
        editText = (EditText) findViewById(R.id.editText_arc_dist);
        editText.setVisibility(View.INVISIBLE);
        Spinner spinner = (Spinner) findViewById(R.id.spinnerLR);
        spinner.setVisibility(View.INVISIBLE);
        textView = (TextView) findViewById(R.id.tv_offW);
        textView.setVisibility(View.INVISIBLE);
        editText = (EditText) findViewById(R.id.editText_offW);
        editText.setVisibility(View.INVISIBLE);
    }
    /**
     * Line mode layout: only the side spinner and offset width stay visible, and these two set the
     * offset applied to R.
     */
    private void set_LineMode() {
        textView = (TextView) findViewById(R.id.tv_divn1);
        textView.setVisibility(View.INVISIBLE);
        textView = (TextView) findViewById(R.id.tv_divn2);
        textView.setVisibility(View.INVISIBLE);
        editText = (EditText) findViewById(R.id.editText_divn1);
        editText.setVisibility(View.INVISIBLE);
        editText = (EditText) findViewById(R.id.editText_divn2);
        editText.setVisibility(View.INVISIBLE);

        textView = (TextView) findViewById(R.id.tv_arc_dist);
        textView.setVisibility(View.INVISIBLE);
        editText = (EditText) findViewById(R.id.editText_arc_dist);
        editText.setVisibility(View.INVISIBLE);
        Spinner spinner = (Spinner) findViewById(R.id.spinnerLR);
        spinner.setVisibility(View.VISIBLE);
        textView = (TextView) findViewById(R.id.tv_offW);
        textView.setVisibility(View.VISIBLE);
        editText = (EditText) findViewById(R.id.editText_offW);
        editText.setVisibility(View.VISIBLE);
    }

    /*****************************************************************************
     * onActivityResult
     ****************************************************************************/
    protected void onActivityResult(int i_requestcd, int i_resltcd, Intent iIntent){
        // Only a RESULT_OK return from iRS232C_Activity under SUBACTIVITY or from Input_Activity
        // under INPUTACTIVITY opens the result screen; cancelled returns, returns from the result
        // screen and any exception are ignored.
        super.onActivityResult(i_requestcd, i_resltcd, iIntent);

        try {
            if(i_requestcd == SUBACTIVITY) {                        // Auto
                if (i_resltcd == RESULT_OK)
                    showResultActivity();                           // Result Activity
            } else {
                if(i_requestcd == INPUTACTIVITY){                   // INPUT
                    if (i_resltcd == RESULT_OK)
                        showResultActivity();                       // Result Activity
                }
            }
        }catch (Exception e){
        }
    }

    /*****************************************************************************
     *  Actibity
     ****************************************************************************/
    //------------------------------------------------------------------------
    //  Input
    //------------------------------------------------------------------------
    private void getDVH_input() throws Exception {
        // The input screen opens only when CheckTPBPName returns a positive value.
        if (calc.CheckTPBPName(this, db, p_sp, getString(R.string.message), getString(R.string.topo_pt_not_found)) > 0) {
            // showInputLayout
            Intent intent = new Intent(this, Input_Activity.class);
            // The "keyword" extra identifies this screen as the caller; the answer comes back
            // under INPUTACTIVITY.
            intent.putExtra("keyword", "Arc_Set");
            startActivityForResult(intent, INPUTACTIVITY);
        }
    }

    //------------------------------------------------------------------------
    //  Auto
    //------------------------------------------------------------------------
    private void getDVH() throws Exception {
        // Mirrors getDVH_input, but opens iRS232C_Activity under SUBACTIVITY, again only when
        // CheckTPBPName returns a positive value.
        if(calc.CheckTPBPName(this, db, p_sp, getString(R.string.message), getString(R.string.topo_pt_not_found))>0){
            Intent intent = new Intent(this, iRS232C_Activity.class);
            intent.putExtra("keyword", "Arc_Set");
            startActivityForResult(intent, SUBACTIVITY);
        }
    }
    /**
     * Recomputes the arc and target from the current fields, then writes the results into this
     * screen's fields, the static result arrays and the answer views. It does nothing when the cp
     * name is unknown and shows a toast when the bp or ep name is empty. Any lookup or parse
     * failure inside ends in a short toast.
     */
    private void calcAngleDist() throws Exception {
        TextView txth = (TextView) findViewById(R.id.tv_ans_Hval);
        TextView txtd = (TextView) findViewById(R.id.tv_ans_Dval);
        TextView txtv = (TextView) findViewById(R.id.tv_ans_Vval);

        Spinner spinner = (Spinner) findViewById(R.id.spinnerLR);

        Spinner spinnerMode = (Spinner) findViewById(R.id.spinnerArcMode);
        // Mode labels come from string resources and are matched against the spinner text; a mode
        // text matching none of them leaves no target computed.
        String str_Divide = getString(R.string.string_DivMode);
        String str_Arc_Dist = getString(R.string.string_DistMode);
        String str_Arc_Center = getString(R.string.string_CenMode);

        editText = (EditText) findViewById(R.id.editText_divn1);
        String str_divn1 = editText.getText().toString();
        editText = (EditText) findViewById(R.id.editText_divn2);
        String str_divn2 = editText.getText().toString();
        editText = (EditText) findViewById(R.id.editText_arc_dist);
        String str_arc_dist = editText.getText().toString();

        // The name fields are read as EditText, which AutoCompleteTextView extends.
        editText = (EditText) findViewById(R.id.aCmpTV_cpname);
        String str_name_cp = editText.getText().toString();
        // Without an existing cp name the method returns with no toast at all.
        if (calc.ptnameCheckExist(str_name_cp, db) > 0) {
            //
            editText = (EditText) findViewById(R.id.aCmpTV_bpname);
            String str_name_bp = editText.getText().toString();
            editText = (EditText) findViewById(R.id.aCmpTV_epname);
            String str_name_ep = editText.getText().toString();

            // -----------------------------------------------------------------
            // Check Name
            // -----------------------------------------------------------------
            if (!(str_name_bp.equals("")) && !(str_name_ep.equals(""))){
                // Reached only when both the bp and ep names are non-empty; if a lookup returns
                // empty strings for an unknown name, the parses below throw into the catch.
                try {
                    double[] db_bp = {0.00d, 0.00d, 0.00d};
                    double[] db_cp = {0.00d, 0.00d, 0.00d};
                    double[] db_ep = {0.00d, 0.00d, 0.00d};

                    double dbl_AzmBC, dbl_AzmAB, dbl_AzmCD;
                    String[] strArray = {"0", "0", "0"};
                    // Each lookup returns strings whose first three entries are parsed as x, y and
                    // z.
                    strArray = calc.ptnameGetdata(str_name_bp, db);
                    db_bp[0] = Double.parseDouble(strArray[0]);
                    db_bp[1] = Double.parseDouble(strArray[1]);
                    db_bp[2] = Double.parseDouble(strArray[2]);
                    strArray = calc.ptnameGetdata(str_name_cp, db);
                    db_cp[0] = Double.parseDouble(strArray[0]);
                    db_cp[1] = Double.parseDouble(strArray[1]);
                    db_cp[2] = Double.parseDouble(strArray[2]);
                    strArray = calc.ptnameGetdata(str_name_ep, db);
                    db_ep[0] = Double.parseDouble(strArray[0]);
                    db_ep[1] = Double.parseDouble(strArray[1]);
                    db_ep[2] = Double.parseDouble(strArray[2]);
                    // This assignment happens before later parses that can throw. A failure
                    // further down leaves the new centre but the previous R and result strings,
                    // and the catch below tells the user the value cannot be calculated.
                    dbl_arc_cpt = calc.Get3pCircleCtr(db_bp, db_cp, db_ep);
                    // Directions from the centre to each of the three points, reduced to central
                    // angles below.
                    dbl_AzmBC = calc.GetDirectAngle(dbl_arc_cpt[0], dbl_arc_cpt[1], db_bp[0], db_bp[1]);
                    dbl_AzmAB = calc.GetDirectAngle(dbl_arc_cpt[0], dbl_arc_cpt[1], db_cp[0], db_cp[1]);
                    dbl_AzmCD = calc.GetDirectAngle(dbl_arc_cpt[0], dbl_arc_cpt[1], db_ep[0], db_ep[1]);

                    // An empty or non-numeric offset field throws here. The catch below then
                    // says so and leaves R, CL, TL, IA and the result points at their previous
                    // values.
                    double dbl_offW = Double.parseDouble(((EditText) findViewById(R.id.editText_offW)).getText().toString());
                    // The chord directions from bp to cp and from cp to ep give the turning angle
                    // Beta, which picks the branch below.
                    double dbl_Azm1 = calc.GetDirectAngle(db_bp[0], db_bp[1], db_cp[0], db_cp[1]);
                    double dbl_Azm2 = calc.GetDirectAngle(db_cp[0], db_cp[1], db_ep[0], db_ep[1]);
                    double dbl_Beta = calc.GetClockAngle(dbl_Azm1, dbl_Azm2);

                    // If Beta is at most pi, each central angle is GetClockAngle from bp's radial
                    // to cp's and from cp's to ep's, and i_plus is 1. Otherwise the arguments are
                    // swapped and i_plus is -1, which later flips the sign of the offset.
                    int i_plus = -1;
                    if (dbl_Beta <= Math.PI) {
                        dbl_AzmBC = calc.GetClockAngle(dbl_AzmBC, dbl_AzmAB);
                        dbl_AzmCD = calc.GetClockAngle(dbl_AzmAB, dbl_AzmCD);
                        i_plus = 1;
                    } else{
                        i_plus = -1;
                        dbl_AzmCD = calc.GetClockAngle(dbl_AzmCD, dbl_AzmAB);
                        dbl_AzmBC = calc.GetClockAngle(dbl_AzmAB, dbl_AzmBC);
                    }

                    // IA is the sum of the two central angles in radians, e.g. 0.6 + 0.9 = 1.5.
                    dbl_IA = dbl_AzmBC + dbl_AzmCD;
                    str_spn = spinner.getSelectedItem().toString();
                    // Offset side: L is +1, anything else -1
                    int i_side = -1;
                    if (!str_spn.equals(getString(R.string.string_R_side)) && str_spn.equals(getString(R.string.string_L_side)))
                        i_side = 1;
                    // The offset shifts the base radius from the centre array: with a base of 100,
                    // an offset of 2 and i_plus of 1, the L side gives 102 and any other side 98;
                    // when i_plus is -1 the two results swap.
                    dbl_R = dbl_arc_cpt[5] + dbl_offW * i_plus * i_side;
                    // Tangent length R·tan(IA/2): R = 100 and IA = pi/2 give 100.000.
                    dbl_TL = dbl_R * Math.tan(dbl_IA / 2.0d);
                    // The pi factors cancel, leaving R·IA: R = 100 and IA = pi/2 give about
                    // 157.080.
                    dbl_CL = dbl_R * Math.PI * dbl_IA / Math.PI;

                    // Traverse results from the centre toward the begin and end points with radius
                    // R; Line mode hands these to the result screens.
                    dbl_arc_bpt = calc.TraverseCalc(dbl_arc_cpt[0], dbl_arc_cpt[1], dbl_arc_cpt[2], db_bp[0], db_bp[1], db_bp[2], 0.0d, dbl_R);
                    dbl_arc_ept = calc.TraverseCalc(dbl_arc_cpt[0], dbl_arc_cpt[1], dbl_arc_cpt[2], db_ep[0], db_ep[1], db_ep[2], 0.0d, dbl_R);

                    // Three decimals with at least one integer digit, e.g. 157.07963 becomes
                    // "157.080".
                    DecimalFormat df = new DecimalFormat("#####0.000");
                    str_R = df.format(dbl_R);
                    str_CL = df.format(dbl_CL);
                    str_TL = df.format(dbl_TL);
                    try {
                        // Radians become decimal degrees (pi/2 gives 90) before the
                        // degree-minute-second conversion; a failure falls back to "0-00-00",
                        // which ShowArcElement reads as no result.
                        str_IA = calc.Change10toDHB(dbl_IA / Math.PI * 180.000d);
                    } catch (Exception e) {
                        str_IA = "0-00-00";
                    }
                    double[] calc_pt = {0.00d, 0.00d, 0.00d};
                    // Only the centre's x and y are copied; the z of dblcpt stays 0 for the divide
                    // and distance helpers.
                    double[] dblcpt = {0.00d, 0.00d, 0.00d};
                    dblcpt[0] = dbl_arc_cpt[0];
                    dblcpt[1] = dbl_arc_cpt[1];
                    str_CenterPt[0] = df.format(dbl_arc_cpt[0]);
                    str_CenterPt[1] = df.format(dbl_arc_cpt[1]);
                    str_CenterPt[2] = df.format(dbl_arc_cpt[2]);

                    // Divide Mode
                    str_spn = spinnerMode.getSelectedItem().toString();
                    if (str_spn.equals(str_Divide)) {
                        // Division counts come straight from the two fields; non-integer text
                        // throws into the catch below.
                        calc_pt = calc.GetNewArcDivide(db_bp, db_cp, db_ep, dblcpt, dbl_IA, dbl_R, Integer.parseInt(str_divn1), Integer.parseInt(str_divn2), i_plus);
                        // Distance Mode
                    } else if (str_spn.equals(str_Arc_Dist)) {
                        // Distance mode passes the curve length and the parsed arc distance; an
                        // empty or non-numeric distance throws into the catch.
                        calc_pt = calc.GetNewArcMeasure(db_bp, db_cp, db_ep, dblcpt, dbl_IA, dbl_R, dbl_CL, Double.parseDouble(str_arc_dist), true, i_plus);
                        // Center Mode
                    } else if (str_spn.equals(str_Arc_Center)) {
                        // Centre mode targets the circle centre itself, height included.
                        calc_pt[0] = dbl_arc_cpt[0];
                        calc_pt[1] = dbl_arc_cpt[1];
                        calc_pt[2] = dbl_arc_cpt[2];
                    }


                    str_spn = spinnerMode.getSelectedItem().toString();
                    // Line mode matches none of these labels, so it writes no target and leaves
                    // the answer views as they were.
                    if (str_spn.equals(str_Divide) || str_spn.equals(str_Arc_Dist) || str_spn.equals(str_Arc_Center)) {
                        // -----------------------------------------------------------------
                        // Tracking System or Not
                        // -----------------------------------------------------------------
                        // Get Maker Parameters
                        String[] str_MakerList = getResources().getStringArray(R.array.stringArrayMakerList);
                        String str_Type = str_MakerList[p_sp.getInt("Maker", 0)];
                        if(str_Type.equals("GNSSMode")) { // Tracking System
                            // GNSS mode only stores the target in the static array of
                            // Tracking_Result; no angle or distance is computed.
                            Tracking_Result.calc_pt[0] = calc_pt[0];
                            Tracking_Result.calc_pt[1] = calc_pt[1];
                            Tracking_Result.calc_pt[2] = calc_pt[2];
                        }
                        else {  // Other instruments

                            // Entries 0 to 2 are read as the occupied point and entries 3 to 5 as
                            // the backsight point.
                            String[] strTpBS = calc.Getdata_TPBS(this, db, p_sp, "", "");
                            double dbl_OPX = 0.0d, dbl_OPY = 0.0d, dbl_OPZ = 0.0d;
                            double dbl_BSX = 0.0d, dbl_BSY = 0.0d, dbl_BSZ = 0.0d;
                            // A triple is parsed unless all three strings are empty. An all-empty
                            // triple leaves the point at 0,0,0, and a partly empty one throws into
                            // the catch below.
                            if (!(strTpBS[0].equals("") && strTpBS[1].equals("") && strTpBS[2].equals(""))) {
                                dbl_OPX = Double.parseDouble(strTpBS[0]);
                                dbl_OPY = Double.parseDouble(strTpBS[1]);
                                dbl_OPZ = Double.parseDouble(strTpBS[2]);
                            }
                            if (!(strTpBS[3].equals("") && strTpBS[4].equals("") && strTpBS[5].equals(""))) {
                                dbl_BSX = Double.parseDouble(strTpBS[3]);
                                dbl_BSY = Double.parseDouble(strTpBS[4]);
                                dbl_BSZ = Double.parseDouble(strTpBS[5]);
                            }

                            // Set Result
                            Result_Activity.calc_pt[0] = calc_pt[0];
                            Result_Activity.calc_pt[1] = calc_pt[1];
                            Result_Activity.calc_pt[2] = calc_pt[2];


                            // The horizontal angle is taken with GetClockAngle from the backsight
                            // direction to the target direction at the occupied point, and shown
                            // in degree-minute-second form.
                            dbl_AzmAB = calc.GetDirectAngle(dbl_OPX, dbl_OPY, dbl_BSX, dbl_BSY);
                            dbl_AzmBC = calc.GetDirectAngle(dbl_OPX, dbl_OPY, calc_pt[0], calc_pt[1]);
                            dbl_Beta = calc.GetClockAngle(dbl_AzmAB, dbl_AzmBC);
                            String str_Angle = calc.Change10toDHB(dbl_Beta / Math.PI * 180.000d);
                            // D shows hdv[0] to four decimals, while V shows the target's own
                            // height calc_pt[2] rather than a value from hdv.
                            double[] hdv = calc.Gethdv(dbl_OPX, dbl_OPY, dbl_OPZ, calc_pt[0], calc_pt[1], calc_pt[2]);
                            DecimalFormat df2 = new DecimalFormat("#####0.0000");
                            String str_d = df2.format(hdv[0]);
                            String str_v = df2.format(calc_pt[2]);
                            txth.setText(str_Angle);
                            txtd.setText(str_d);
                            txtv.setText(str_v);

                        }
                    }
                } catch (Exception e) {
                    // Any failure above, including a parse of empty or non-numeric text, ends here
                    // with a short toast.
                    ToastShow(getString(R.string.msg_cannot_calc), Toast.LENGTH_SHORT);
                }
            }else{
                // Reached when the cp name exists but the bp or ep name is empty.
                String msg = getString(R.string.msg_cannot_calc) + CRLF + getString(R.string.msg_notfound_ptName);
                ToastShow(msg, Toast.LENGTH_SHORT);
            }
        }
    }

    /*****************************************************************************
     *  Make Layout ( Result )
     ****************************************************************************/
    private void showResultActivity() throws  Exception {
        // Line mode hands the result screen this screen's centre, begin and end arrays plus R; the
        // other modes rely on Result_Activity.calc_pt, which calcAngleDist filled. A mode text
        // matching none of the four sends no keyword extra.
        Intent intent = new Intent(this, Result_Activity.class);
        Spinner spinner = (Spinner) findViewById(R.id.spinnerArcMode);
        str_spn = spinner.getSelectedItem().toString();
        if (str_spn.equals(getString(R.string.string_LineMode))) {
            intent.putExtra("keyword", "ArcLine");
            // Array references are assigned here, not copies.
            Result_Activity.center_pt = dbl_arc_cpt;
            Result_Activity.line_bp = dbl_arc_bpt;
            Result_Activity.line_ep = dbl_arc_ept;
            Result_Activity.dbl_R = dbl_R;
        } else if (str_spn.equals(getString(R.string.string_DistMode))) {
            intent.putExtra("keyword", "ArcDist");
        } else if (str_spn.equals(getString(R.string.string_DivMode))) {
            intent.putExtra("keyword", "ArcDivide");
        } else if (str_spn.equals(getString(R.string.string_CenMode))) {
            intent.putExtra("keyword", "ArcCenter");
        }
        startActivityForResult(intent, RSULTACTIVITY);
    }

    private void showTrackingResultActivity() throws  Exception {
        // Same mode-to-keyword mapping as showResultActivity but for Tracking_Result; GNSS mode
        // arrives here straight from the OK button, so it uses whatever the last calculation
        // stored.
        Intent intent = new Intent(this, Tracking_Result.class);
        Spinner spinner = (Spinner) findViewById(R.id.spinnerArcMode);
        str_spn = spinner.getSelectedItem().toString();
        if (str_spn.equals(getString(R.string.string_LineMode))) {
            intent.putExtra("keyword", "ArcLine");
            Tracking_Result.center_pt = dbl_arc_cpt;
            Tracking_Result.line_bp = dbl_arc_bpt;
            Tracking_Result.line_ep = dbl_arc_ept;
            Tracking_Result.dbl_R = dbl_R;
        } else if (str_spn.equals(getString(R.string.string_DistMode))) {
            intent.putExtra("keyword", "ArcDist");
        } else if (str_spn.equals(getString(R.string.string_DivMode))) {
            intent.putExtra("keyword", "ArcDivide");
        } else if (str_spn.equals(getString(R.string.string_CenMode))) {
            intent.putExtra("keyword", "ArcCenter");
        }
        startActivityForResult(intent, RSULTACTIVITY);
    }
    /*****************************************************************************
     *  Make Layout ( Notice )
     ****************************************************************************/
    private void ShowXYZ(String txt_name) throws Exception{
        // Shows a point's stored coordinates and info text in a dialog; a lookup whose first three
        // entries are all empty counts as not found.
        String msg = "";
        String[] strArray = {"", "", "", ""};
        strArray = calc.ptnameGetdata(txt_name, db);
        if(strArray[0].equals("") && strArray[1].equals("")  && strArray[2].equals("")) {
            msg = getString(R.string.ttl_showpt_notfound);
        }
        else {
            msg = getString(R.string.ttl_showpt_name) + txt_name + CRLF +
                    " N(X)= " + strArray[0] + CRLF
                    + " E(Y)= " + strArray[1] + CRLF
                    + " Z(H)= " + strArray[2] + CRLF
                    + "info= " + strArray[3];
        }
        // The OK button only dismisses the dialog.
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.ttl_showxyz))
                .setMessage(msg)
                .setPositiveButton(" O K ", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                })
                .create()
                .show();
    }
    /**
     * Shows the last stored R, IA, CL and TL and the centre's x and y; an IA string that is empty
     * or still "0-00-00" gets the not-obtained message instead.
     */
    private void ShowArcElement() throws Exception {
        String msg = "";
        if(str_IA.equals("") || str_IA.equals("0-00-00")) {
            msg = getString(R.string.ttl_showel_notget);
        }else{
            msg = " R = " + str_R + CRLF
                    + "IA = " + str_IA + CRLF
                    + "CL = " + str_CL + CRLF
                    + "TL = " + str_TL + CRLF
                    + getString(R.string.ttl_centerpt) + CRLF
                    + " N(X)=" + str_CenterPt[0] + CRLF
                    + " E(Y)=" + str_CenterPt[1] ;
        }
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.ttl_Element))
                .setMessage(msg)
                .setPositiveButton(" O K ", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                })
                .create()
                .show();
    }
    /**
     * Thin wrapper so that every message goes through the same Toast call.
     */
    private void ToastShow(final String msg, final int duration) {
        Toast toast = Toast.makeText(this, msg, duration);
        toast.show();
    }

    /*****************************************************************************
     * Override
     ****************************************************************************/
    @Override
    protected void onPause() {
        // Inputs are saved on both pause and stop; the two calls store the same values.
        super.onPause();

        // save values
        saveValues();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // save values
        saveValues();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Closes the static handle shared through db; any lookup after this would use a closed
        // database.
        super.onDestroy();
        db.close();
    }

    /*****************************************************************************
     * Class
     ****************************************************************************/
    public class LRspnSelectedListener implements AdapterView.OnItemSelectedListener {
        /**
         * Skips the first callback through flg_spn; later side changes rerun the calculation,
         * because the side sets the sign of the offset in R.
         */
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            if(flg_spn) {
                Spinner spinner = (Spinner) parent;
                str_spn = spinner.getSelectedItem().toString();

                try {
                    calcAngleDist();
                } catch (Exception e) {
                }
            }
            else
                flg_spn = true;
        }
        public void onNothingSelected(AdapterView<?> parent) {
            // Another interface callback
        }
    }
    public class MODEspnSelectedListener implements AdapterView.OnItemSelectedListener {
        /**
         * After the first skipped callback, this sets the answer visibility and inputs for the
         * chosen mode, reapplies GNSS hiding so that it overrides setANS_visible, and then
         * recalculates.
         */
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            if(flg_spn) {
                Spinner spinner = (Spinner) parent;
                str_spn = spinner.getSelectedItem().toString();
                // Line
                if (str_spn.equals(getString(R.string.string_LineMode))) {
                    setANS_visible(0);
                    set_LineMode();
                    // Distance
                } else if (str_spn.equals(getString(R.string.string_DistMode))) {
                    setANS_visible(1);
                    set_MeasureMode();
                    // Divide
                } else if (str_spn.equals(getString(R.string.string_DivMode))) {
                    setANS_visible(1);
                    set_DivideMode();
                } else if (str_spn.equals(getString(R.string.string_CenMode))) {
                    setANS_visible(1);
                    set_CenterMode();
                }

                // Tracking Sysetm or Not
                set_GnssMode();
                try {
                    calcAngleDist();
                } catch (Exception e) {
                }
            }
            else
                flg_spn = true;
        }
        public void onNothingSelected(AdapterView<?> parent) {
            // Another interface callback
        }
    }
    /* ----- Text Wacher ----- */
    private TextWatcher ArcnameHandler = new TextWatcher() {
        // Shared by the three name fields; s is the edited field's text, and the recalculation
        // runs only when that name exists, so partial names typed along the way trigger nothing.
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void afterTextChanged(Editable s) {
            int found = 0;
            String name = s.toString();
            found = calc.ptnameCheckExist(name, db);
            if(found > 0) {
                try{
                    calcAngleDist();}catch (Exception e){}
            }
        }
    } ;

    private TextWatcher ArcValHandler = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
        // Runs on every edit of the numeric fields, so transient text such as an emptied field can
        // raise the cannot-calculate toast.
        public void afterTextChanged(Editable s) {
            try{
                calcAngleDist();}catch (Exception e){}
        }
    } ;

    /**
     * Restores each field from its preference key with defaults: empty names, "0.000" for the arc
     * distance and offset, "3" and "0" for the divisions, and position 0 for both spinners.
     */
    private void readValues() {
        EditText etextView;
        etextView = (EditText) findViewById(R.id.aCmpTV_bpname);
        etextView.setText(p_sp.getString("bpname",""));
        etextView = (EditText) findViewById(R.id.aCmpTV_cpname);
        etextView.setText(p_sp.getString("cpname",""));
        etextView = (EditText) findViewById(R.id.aCmpTV_epname);
        etextView.setText(p_sp.getString("epname",""));
        etextView = (EditText) findViewById(R.id.editText_arc_dist);
        etextView.setText(p_sp.getString("arc_dist","0.000"));
        etextView = (EditText) findViewById(R.id.editText_offW);
        etextView.setText(p_sp.getString("off_wide","0.000"));
        etextView = (EditText) findViewById(R.id.editText_divn1);
        etextView.setText(p_sp.getString("div1","3"));
        etextView = (EditText) findViewById(R.id.editText_divn2);
        etextView.setText(p_sp.getString("div2","0"));

        Spinner spinner;
        spinner = (Spinner) findViewById(R.id.spinnerLR);
        spinner.setSelection(p_sp.getInt("ArcLR", 0));
        spinner = (Spinner) findViewById(R.id.spinnerArcMode);
        spinner.setSelection(p_sp.getInt("ArcMode", 0));
    }
    /**
     * Stores the same keys that readValues reads, with both spinners saved as positions.
     */
    private void saveValues() {
        SharedPreferences.Editor spped = p_sp.edit();
        EditText etextView;
        etextView = (EditText) findViewById(R.id.aCmpTV_bpname);
        spped.putString("bpname", etextView.getText().toString());
        etextView = (EditText) findViewById(R.id.aCmpTV_cpname);
        spped.putString("cpname", etextView.getText().toString());
        etextView = (EditText) findViewById(R.id.aCmpTV_epname);
        spped.putString("epname", etextView.getText().toString());
        etextView = (EditText) findViewById(R.id.editText_divn1);
        spped.putString("div1", etextView.getText().toString());
        etextView = (EditText) findViewById(R.id.editText_divn2);
        spped.putString("div2", etextView.getText().toString());
        etextView = (EditText) findViewById(R.id.editText_arc_dist);
        spped.putString("arc_dist", etextView.getText().toString());
        etextView = (EditText) findViewById(R.id.editText_offW);
        spped.putString("off_wide", etextView.getText().toString());
        Spinner spinner;
        spinner = (Spinner) findViewById(R.id.spinnerLR);
        spped.putInt("ArcLR", spinner.getSelectedItemPosition());
        spinner = (Spinner) findViewById(R.id.spinnerArcMode);
        spped.putInt("ArcMode", spinner.getSelectedItemPosition());

        //submit
        spped.apply();
        // commit follows apply on the same editor and writes synchronously before saveValues
        // returns.
        spped.commit();
    }
}

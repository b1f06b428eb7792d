/*
 * Screen for staking out a named point: the user types or picks a point name from suggestions
 * built from the coordinates table, and the screen computes how to set it out from a TP and BP
 * that calc reads. In GNSS mode it only copies the point's X, Y and Z into
 * Tracking_Result.calc_pt. Otherwise it writes the point into Result_Activity.calc_pt and shows an
 * angle, a horizontal distance and a height. Two text watchers rerun calcAngleDist whenever the
 * name or height field changes. OK opens the instrument screen or Tracking_Result, and a RESULT_OK
 * from the instrument or input screen opens Result_Activity. Many methods share the rebound
 * editText/textView fields, the static db opened in onCreate and closed in onDestroy, and the
 * name, PH and KUIH texts kept in preferences across the lifecycle.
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
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class StakeOut extends AppCompatActivity {

    /**
     * Platform line separator, used to break the lines of the point dialog in ShowXYZ.
     */
    private String CRLF = System.getProperty("line.separator");
    /**
     * Request codes for startActivityForResult; onActivityResult acts only on SUBACTIVITY and
     * INPUTACTIVITY, and a RESULTACTIVITY return is not handled.
     */
    private static final int SUBACTIVITY = 1;
    private static final int INPUTACTIVITY = 2;
    private static final int RESULTACTIVITY = 3;

    /**
     * Taken from MainActivity.sp in onCreate; holds Maker, ModePro and the saved stakename, PH and
     * KUIH texts.
     */
    private SharedPreferences p_sp;

    private String str;
    private AutoCompleteTextView actextview;
    private EditText editText;
    private TextView textView;

    private Button btn;
    /**
     * Static, so one connection is held at class level; opened in onCreate, passed to every calc
     * lookup, and closed in onDestroy.
     */
    static SQLiteDatabase db;

    private Long editid;


    /**
     * Single-column projection for the suggestion query in onCreate.
     */
    private String[] ptclm = {"ptname"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stake_out);

        // Must be assigned before readValues, which reads every saved text from it.
        p_sp = MainActivity.sp;

        // Runs before stakenameHandler and HValHandler are attached, so restoring the saved texts
        // triggers no lookups.
        readValues();

        DBHelper helper = new DBHelper(getApplicationContext());
        db = helper.getWritableDatabase();

        String sortOrder = "_id DESC";

        // Newest rows first (_id descending), so recently stored points head the suggestion list.
        Cursor c1 = db.query("coordinates", ptclm, null, null, null, null, sortOrder);
        int cnt=c1.getCount();
        String[] ptnames=new String[cnt];

        // The cursor starts before the first row, so moveToNext comes before each read; cnt is the
        // row count, so the loop never passes the end.
        for (int j=0; j<cnt; j++) {
            c1.moveToNext();
            int colIdx = c1.getColumnIndex("ptname");
            String ptname = c1.getString(colIdx);

            // All spaces are removed, so a stored " P 1" is suggested as "P1".
            ptname = ptname.replaceAll(" ", "");

            ptnames[j]=ptname;
        }
        c1.close();

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,android.R.layout.simple_dropdown_item_1line, ptnames);
        AutoCompleteTextView actv_stakename = (AutoCompleteTextView) findViewById(R.id.aCmpTV_stakename);
        actv_stakename.setAdapter(adapter);
        actv_stakename.addTextChangedListener(stakenameHandler);



        // The btn field is reused for all three buttons; only the listeners keep their own
        // references.
        btn = (Button) this.findViewById(R.id.btn_xyz_stake);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)  {
                try {
                    actextview = (AutoCompleteTextView) findViewById(R.id.aCmpTV_stakename);
                    str = actextview.getText().toString();
                    ShowXYZ(str);
                }catch (Exception e){}
            }
        });


        btn = (Button) this.findViewById(R.id.btn_ok);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String[] stringArrayMakerList = getResources().getStringArray(R.array.stringArrayMakerList);
                    // The Maker preference indexes this string array; the entry "GNSSMode" sends
                    // OK straight to Tracking_Result, and any other maker goes through the TP/BP
                    // check and the instrument screen.
                    if (stringArrayMakerList[p_sp.getInt("Maker", 0)].equals("GNSSMode")) {
                        showTrackingResultActivity();
                    } else {
                        getDVH();
                    }
                }catch (Exception e){}


            }
        });

        btn = (Button) this.findViewById(R.id.btn_input);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    getDVH_input();
                }catch (Exception e){}
            }
        });

        editText = (EditText) findViewById(R.id.editText_kuih);
        // Attached after readValues, so restored text triggers nothing, but later setText calls on
        // this field (set_ProMode, stakenameHandler) do run calcAngleDist.
        editText.addTextChangedListener(HValHandler);


        // set_ProMode may fill the height field, which now fires HValHandler; the explicit
        // calcAngleDist below runs once more with the final texts.
        set_ProMode();
        set_GnssMode();

        try{
            calcAngleDist();
        }catch (Exception e){ToastShow(getString(R.string.msg_cannot_calc), Toast.LENGTH_SHORT);}



    }

    /**
     * In GNSS mode calcAngleDist never fills H, D or V, so their values and titles are hidden;
     * INVISIBLE keeps their layout space. Other modes leave visibility as laid out.
     */
    private void set_GnssMode(){

        String[] stringArrayMakerList = getResources().getStringArray(R.array.stringArrayMakerList);

        if (stringArrayMakerList[p_sp.getInt("Maker", 0)].equals("GNSSMode")) {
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
     * Shows the height field in ModePro and hides it with GONE (no space kept) otherwise. A saved
     * KUIH of zero is replaced by the current point's stored Z, e.g. Z 12.5 shows "12.500"; any
     * failure, such as an unknown name or non-numeric KUIH, writes "0.000" instead.
     */
    private void set_ProMode(){
        TextView tv;
        EditText et;

        tv = (TextView) findViewById(R.id.ttl_kuih);
        et = (EditText) findViewById(R.id.editText_kuih);
        if (p_sp.getBoolean("ModePro", false)){
            tv.setVisibility(View.VISIBLE);
            et.setVisibility(View.VISIBLE);

            String pc = "#####0.000";
            // US symbols keep a '.' decimal separator, so Double.parseDouble can read the text
            // back later.
            DecimalFormat df = new DecimalFormat(pc, DecimalFormatSymbols.getInstance(Locale.US));

            try {
                double d_kuih = Double.parseDouble(p_sp.getString("KUIH", "0.000"));
                if (d_kuih == 0) {
                    // Rebinds the shared editText field to the name box; any later use of editText
                    // must assign it first.
                    editText = (EditText) findViewById(R.id.aCmpTV_stakename);
                    String[] retdata = calc.ptnameGetdata(editText.getText().toString(), db);
                    double dpt = Double.parseDouble(retdata[2]);
                    et.setText(df.format(dpt));
                }

            }catch (Exception e){et.setText(df.format(0d));}


        }else{
            tv.setVisibility(View.GONE);
            et.setVisibility(View.GONE);
        }
    }


    /**
     * RESULT_OK from either the instrument screen or the manual input screen leads to
     * Result_Activity; any other result leaves this screen as it is.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {


        super.onActivityResult(requestCode, resultCode, data);

        try {
            if (requestCode == SUBACTIVITY) {
                if (resultCode == RESULT_OK) {
                    showResultActivity();
                }
            }else if(requestCode == INPUTACTIVITY){
                if (resultCode == RESULT_OK) {
                    showResultActivity();
                }
            }
        }catch (Exception e){}
    }


    private void getDVH() throws Exception {

        // Only a positive check result (TP and BP found) starts the instrument screen. Otherwise
        // nothing is opened.
        int chk = calc.CheckTPBPName(StakeOut.this,db,p_sp,
                getString(R.string.message),getString(R.string.topo_pt_not_found));
        if (chk > 0) {
            Intent i = new Intent(this, iRS232C_Activity.class);
            i.putExtra("keyword", "StakeOut");
            startActivityForResult(i, SUBACTIVITY);
        }
    }

    /**
     * Same TP/BP check as getDVH, but opens the manual input screen with the keyword "Stake_Out".
     */
    private void getDVH_input() throws Exception {
        int chk = calc.CheckTPBPName(StakeOut.this,db,p_sp,
                getString(R.string.message),getString(R.string.topo_pt_not_found));
        if (chk > 0) {
            Intent i = new Intent(this, Input_Activity.class);
            i.putExtra("keyword", "Stake_Out");
            startActivityForResult(i, INPUTACTIVITY);
        }
    }

    /**
     * calcAngleDist has already written the target into Result_Activity.calc_pt before this screen
     * is opened.
     */
    private void showResultActivity() throws Exception {
        Intent i = new Intent(this, Result_Activity.class);
        i.putExtra("keyword", "StakeOut");
        startActivityForResult(i, RESULTACTIVITY);
    }

    /**
     * Reached only from the OK button in GNSS mode; the target sits in Tracking_Result.calc_pt,
     * written by calcAngleDist.
     */
    private void showTrackingResultActivity() throws Exception {
        Intent i = new Intent(this, Tracking_Result.class);
        i.putExtra("keyword", "StakeOut");
        startActivityForResult(i, RESULTACTIVITY);
    }


    private TextWatcher stakenameHandler = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        @Override
        public void afterTextChanged(Editable s){
            // 点名存在チェック
            int ret = calc.ptnameCheckExist(s.toString(), db);
            // For an existing name the height field gets its Z with three decimals; that setText
            // fires HValHandler, so calcAngleDist runs there and again below. An unknown name
            // changes nothing on screen.
            if (ret>0) {
                try {
                    String[] retdata = calc.ptnameGetdata(s.toString(), db);
                    double dpt = Double.parseDouble(retdata[2]);

                    editText = (EditText) findViewById(R.id.editText_kuih);

                    String pc = "#####0.000";
                    DecimalFormat df = new DecimalFormat(pc, DecimalFormatSymbols.getInstance(Locale.US));
                    editText.setText(df.format(dpt));

                    calcAngleDist();
                }catch (Exception e){}
            }
        }
    };


    /**
     * Recomputes on every edit of the height field; any failure, for example a partial entry such
     * as "-" in ModePro, shows the cannot-calc toast.
     */
    private TextWatcher HValHandler = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        @Override
        public void afterTextChanged(Editable s){
            try{
                calcAngleDist();
            }catch (Exception e){ToastShow(getString(R.string.msg_cannot_calc), Toast.LENGTH_SHORT);}
        }
    };

    /**
     * In GNSSMode this only copies the point's X, Y and Z into Tracking_Result.calc_pt. Otherwise
     * it fills Result_Activity.calc_pt and the H/D/V fields. Any failure (unknown name, empty or
     * non-numeric field) throws before the fields are written, so the previous values stay on
     * screen, and the caller tells the user the value cannot be calculated.
     */
    private void calcAngleDist() throws Exception {

        // Same mode test as the OK button, so the values computed here match the screen that
        // button opens.
        String[] stringArrayMakerList = getResources().getStringArray(R.array.stringArrayMakerList);
        if (stringArrayMakerList[p_sp.getInt("Maker", 0)].equals("GNSSMode")) {

            editText = (EditText) findViewById(R.id.aCmpTV_stakename);
            String[] retdata = calc.ptnameGetdata(editText.getText().toString(), db);
            double dptX = Double.parseDouble(retdata[0]);
            double dptY = Double.parseDouble(retdata[1]);
            double dptZ;
            dptZ = Double.parseDouble(retdata[2]);

            Tracking_Result.calc_pt[0] = dptX;
            Tracking_Result.calc_pt[1] = dptY;
            Tracking_Result.calc_pt[2] = dptZ;
        } else {


            boolean flgTP;// true: TP and BP both found

            double dTP_x = 0, dTP_y = 0, dTP_h = 0;
            double dBP_x = 0, dBP_y = 0;

            String tmp;


            double dClockAngle = 0;
            DecimalFormat df;

            double[] hdv;

            // Six strings: TP x, y, h at 0 to 2 and BP x, y, h at 3 to 5; a point whose three
            // strings are all empty counts as absent.
            String[] sltndata = calc.Getdata_TPBS(StakeOut.this, db, p_sp,
                    getString(R.string.message), getString(R.string.topo_pt_not_found));


            // TP 検査
            if (sltndata[0].equals("") && sltndata[1].equals("") && sltndata[2].equals("")) {
                dTP_x = 0;
                dTP_y = 0;
                dTP_h = 0;
                flgTP = false;

            } else {
                dTP_x = Double.parseDouble(sltndata[0]);
                dTP_y = Double.parseDouble(sltndata[1]);
                dTP_h = Double.parseDouble(sltndata[2]);
                flgTP = true;
            }

            // BP 検査
            if (sltndata[3].equals("") && sltndata[4].equals("") && sltndata[5].equals("")) {
                dBP_x = 0;
                dBP_y = 0;
                flgTP = false;

            } else {
                dBP_x = Double.parseDouble(sltndata[3]);
                dBP_y = Double.parseDouble(sltndata[4]);
                // The BP height is parsed and discarded, yet a non-numeric BP height still throws
                // and aborts the calculation.
                Double.parseDouble(sltndata[5]);
            }


            // If either TP or BP is absent nothing is written, so H, D and V keep their earlier
            // texts.
            if (flgTP) {

                double clockAnglehk, dirAnglehk;

                editText = (EditText) findViewById(R.id.aCmpTV_stakename);
                String[] retdata = calc.ptnameGetdata(editText.getText().toString(), db);

                // In ModePro the typed height replaces the point's stored Z, which only affects the
                // displayed V value (D is horizontal).
                if (p_sp.getBoolean("ModePro", false)) {
                    editText = (EditText) findViewById(R.id.editText_kuih);
                    retdata[2] = editText.getText().toString();
                }


                double dptX = Double.parseDouble(retdata[0]);
                double dptY = Double.parseDouble(retdata[1]);
                double dptZ;
                dptZ = Double.parseDouble(retdata[2]);

                Result_Activity.calc_pt[0] = dptX;
                Result_Activity.calc_pt[1] = dptY;
                Result_Activity.calc_pt[2] = dptZ;

                // Clockwise angle at TP from the BP direction to the target
                dirAnglehk = calc.GetDirectAngle(dTP_x, dTP_y, dBP_x, dBP_y);
                clockAnglehk = calc.GetClockAngle(dirAnglehk, calc.GetDirectAngle(dTP_x, dTP_y, dptX, dptY));
                // Radians to degrees, e.g. π/2 gives 90.0, before Change10toDHB formats the value
                // for display.
                dClockAngle = clockAnglehk / Math.PI * 180d;


                tmp = calc.Change10toDHB(dClockAngle);
                textView = (TextView) findViewById(R.id.tv_ans_Hval);
                textView.setText(tmp);


                // D is the horizontal distance from TP to the target (Gethdv[0]).
                hdv = calc.Gethdv(dTP_x, dTP_y, dTP_h, dptX, dptY, dptZ);

                // No symbols are given here, so the decimal separator follows the device locale;
                // four decimals are always shown, e.g. 3.2 becomes "3.2000".
                df = new DecimalFormat("#####0.0000");
                tmp = df.format(hdv[0]);
                textView = (TextView) findViewById(R.id.tv_ans_Dval);
                textView.setText(tmp);


                // V shows the target's own height dptZ, not a value from hdv.
                tmp = df.format(dptZ);
                textView = (TextView) findViewById(R.id.tv_ans_Vval);
                textView.setText(tmp);
            }
        }
    }


    /**
     * Lists the stored coordinates and info of the named point; X, Y and Z all empty is treated as
     * not found. The OK button adds no action beyond the dialog's default dismissal.
     */
    private void ShowXYZ(String str) throws Exception {
        String message;

        String[] retdata = calc.ptnameGetdata(str, db);

        if ((retdata[0].equals("") == true)
                && (retdata[1].equals("") == true)
                && (retdata[2].equals("") == true)) {
            message = getString(R.string.ttl_showpt_notfound);
        } else {
            message = getString(R.string.ttl_showpt_name) + str + CRLF +
                    " N(X)= " + retdata[0] + CRLF +
                    " E(Y)= " + retdata[1] + CRLF +
                    " Z(H)= " + retdata[2] + CRLF +
                    "info= " + retdata[3];
        }

        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.ttl_showxyz))
                .setMessage(message)
                .setPositiveButton(" O K ",
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                            }
                        })
                .create()
                .show();
    }

    private void ToastShow(String str,int duration){
        Toast.makeText(StakeOut.this, str ,duration).show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saving here and in onStop keeps the name, PH and KUIH texts for readValues on the next
        // onCreate.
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

        // Reloads PH on every resume from the stored preference, so a value written under "PH"
        // while this screen was paused shows up; defaults to "0.000".
        editText = (EditText) findViewById(R.id.editText_ph);
        String tmp = p_sp.getString("PH", "0.000");
        editText.setText(tmp);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the static connection; no lookup through db can run after this.
        db.close();
    }

    // 保存した状態を読み込む
    private void readValues() {
        editText = (EditText) findViewById(R.id.aCmpTV_stakename);

        String tmp = p_sp.getString("stakename", "");
        editText.setText(tmp);

        editText = (EditText) findViewById(R.id.editText_ph);
        tmp = p_sp.getString("PH", "0.000");
        editText.setText(tmp);

        editText = (EditText) findViewById(R.id.editText_kuih);
        tmp = p_sp.getString("KUIH", "0.000");
        editText.setText(tmp);


        // The mode also picks the label beside the PH field: tpset_lbl_ah in GNSS mode,
        // tpset_lbl_ph otherwise.
        tmp = getResources().getStringArray(R.array.stringArrayMakerList)[p_sp.getInt("Maker", 0)];
        textView = (TextView) findViewById(R.id.tv_ph);
        if (tmp.equals("GNSSMode")) {
            textView.setText(getText(R.string.tpset_lbl_ah));
        }else{
            textView.setText(getText(R.string.tpset_lbl_ph));
        }
    }

    /**
     * Writes the three field texts under the keys readValues reads: stakename, PH and KUIH.
     */
    private void saveValues() {
        SharedPreferences.Editor e = p_sp.edit();
        String tmp;

        editText = (EditText) findViewById(R.id.aCmpTV_stakename);
        tmp = editText.getText().toString();
        e.putString("stakename", tmp);

        editText = (EditText) findViewById(R.id.editText_ph);
        tmp = editText.getText().toString();
        e.putString("PH", tmp);

        editText = (EditText) findViewById(R.id.editText_kuih);
        tmp = editText.getText().toString();
        e.putString("KUIH", tmp);

        e.apply();
        e.commit();
    }

}

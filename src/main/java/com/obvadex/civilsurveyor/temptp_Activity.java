/*
 * Computes the coordinates of an unknown point from distance and angle readings taken to up to
 * three stored points: a backsight, point 1 and point 2. Each point's name is typed into an
 * autocomplete box fed from the "coordinates" table, and buttons launch either the
 * instrument-reading activity or the manual input activity for that point. getDVH or getDVH_input
 * records in str_pname which point is pending before the result arrives. onActivityResult then
 * stores the reading, reloads all three points' coordinates and, with at least two usable points,
 * runs calcTP. It saves the answer as the row "TempTp" and shows it on screen.
 */
package com.obvadex.civilsurveyor;

import android.content.ContentValues;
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * The three name boxes are kept in shared preferences, restored in onCreate and saved on pause,
 * stop and after each successful calculation.
 */
public class temptp_Activity extends AppCompatActivity {

	private SharedPreferences p_sp;
	private TextView textView;
	private EditText editText;
	private Button btn;
	/**
	 * Opened writable in onCreate and closed in onDestroy; passed to every calc lookup by name.
	 */
	static SQLiteDatabase db;
	private AutoCompleteTextView actextview;
	private final static int SUBACTIVITY = 1;
	private final static int INPUTACTIVITY = 2;
	private String CRLF = System.getProperty("line.separator"); 
	private String str;
	private Boolean flg_bs, flg_p1, flg_p2; //set once the measurement of the station has been read
	private double p0_sd, p0_va, p0_ha, p1_sd, p1_va, p1_ha, p2_sd, p2_va, p2_ha;   
	/**
	 * Set only after a sub-activity was started; while null, the equals call in onActivityResult
	 * throws and lands in its catch, which shows the "not calculated" message.
	 */
	private String str_pname;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_temptp);
		p_sp = MainActivity.sp;
        // Must follow setContentView, since it looks up the name boxes to fill them from
        // preferences.
        readValues();

        // Readings do not survive the activity, so each visit needs new measurements before
        // anything is computed.
        flg_bs = false; flg_p1 = false; flg_p2 = false;
        p0_sd = 0.0; p0_va = 0.0; p0_ha = 0.0;
        p1_sd = 0.0; p1_va = 0.0; p1_ha = 0.0;
        p2_sd = 0.0; p2_va = 0.0; p2_ha = 0.0;


        DBHelper hlpr = new DBHelper(getApplicationContext());
        db = hlpr.getWritableDatabase();

        String[] ptColumn = {"ptname"};

        // Rows come newest first, so the suggestion list starts with the most recently stored
        // points.
        Cursor cs = db.query("coordinates", ptColumn, null, null, null, null, "_id DESC");
        String[] arr_ptname = new String[cs.getCount()];

        for (int i = 0; i < arr_ptname.length; i++){
        	cs.moveToNext();
            // The cursor count sizes the array, so each moveToNext lands on a row; spaces are
            // stripped from the names offered as suggestions.
            arr_ptname[i] = cs.getString(cs.getColumnIndex("ptname")).replaceAll(" ", "");
        }
        cs.close();

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, arr_ptname);
        ((AutoCompleteTextView)findViewById(R.id.aCmpTV_p1name)).setAdapter(adapter);
        ((AutoCompleteTextView)findViewById(R.id.aCmpTV_p2name)).setAdapter(adapter);
        ((AutoCompleteTextView)findViewById(R.id.aCmpTV_bsname)).setAdapter(adapter);

        btn = (Button)findViewById (R.id.btn_xyz_bs);
        btn.setOnClickListener (new Button.OnClickListener () { public void onClick (View v) {
        	// Any failure in the lookup or launch is dropped without a message.
        	try {getDVH("bs");} catch (Exception e){}   
        }});

        btn = (Button)findViewById (R.id.btn_xyz_pt1);
        btn.setOnClickListener (new Button.OnClickListener () { public void onClick (View v) {
        	try {getDVH("p1");} catch (Exception e){}   
        }});

        btn = (Button)findViewById (R.id.btn_xyz_pt2);
        btn.setOnClickListener (new Button.OnClickListener () { public void onClick (View v) {
        	try {getDVH("p2");} catch (Exception e){}   
        }});

        btn = (Button)findViewById (R.id.btn_inp_bs);
        btn.setOnClickListener (new Button.OnClickListener () { public void onClick (View v) {
        	try {getDVH_input("bs");} catch (Exception e){}
        }});

        btn = (Button)findViewById (R.id.btn_inp_p1);
        btn.setOnClickListener (new Button.OnClickListener () { public void onClick (View v) {
        	try {getDVH_input("p1");} catch (Exception e){}
        }});

        btn = (Button)findViewById (R.id.btn_inp_p2);
        btn.setOnClickListener (new Button.OnClickListener () { public void onClick (View v) {
        	try {getDVH_input("p2");} catch (Exception e){}
        }});

    }

	private void ToastShow(String txt, int duration){
		Toast.makeText(this, txt, duration).show();
	}


	/**
	 * Returns the array from calc.GetAverage3Pt. The caller saves indices 0 to 2 as N, E, Z and
	 * displays indices 3 and 4. The fallback array's -999 entries fail the caller's "greater than
	 * -998" check. The flag parameters shadow the fields of the same name, while the readings come
	 * from the fields.
	 */
	private double[] calcTP(String[] str_bs, String[] str_p1, String[] str_p2, Boolean flg_bs, Boolean flg_p1, Boolean flg_p2) throws Exception{
        double bs_n=0, bs_e=0, bs_z=0, p1_n=0, p1_e=0, p1_z=0, p2_n=0, p2_e=0, p2_z=0;
        double[] ansTP;

        if ( flg_bs && flg_p1 && flg_p2){ //from 3 station
            int VAFlag = p_sp.getInt("VAngle", 0);
            double bs_hd, p1_hd, p2_hd;
            // Only element 0, the horizontal distance, is used; the "VAngle" preference (default
            // 0) tells the helper how the vertical angle is expressed.
            bs_hd = calc.GetHdistVdist_radi(p0_va, p0_sd, VAFlag)[0];
            p1_hd = calc.GetHdistVdist_radi(p1_va, p1_sd, VAFlag)[0];
            p2_hd = calc.GetHdistVdist_radi(p2_va, p2_sd, VAFlag)[0];


            // The scale factor multiplies every horizontal distance; with scale 0.9999, a 100.000
            // distance becomes 99.990. A non-numeric preference throws here and ends in the
            // caller's catch.
            double scl = Double.parseDouble(p_sp.getString("Scale", "1.000000"));


            // Each coordinate array is read as index 0 = N, 1 = E, 2 = Z; an empty string from a
            // failed lookup would throw a NumberFormatException.
            bs_n = Double.parseDouble(str_bs[0]); bs_e = Double.parseDouble(str_bs[1]); bs_z = Double.parseDouble(str_bs[2]);
            p1_n = Double.parseDouble(str_p1[0]); p1_e = Double.parseDouble(str_p1[1]); p1_z = Double.parseDouble(str_p1[2]);
            p2_n = Double.parseDouble(str_p2[0]); p2_e = Double.parseDouble(str_p2[1]); p2_z = Double.parseDouble(str_p2[2]);

            double[] p1_pt = {p1_n, p1_e, p1_z}, p2_pt = {p2_n, p2_e, p2_z};

            //get by 2 station
            double[] pt_bp1, pt_bp2, pt_p1p2;

            // Each pair of stations yields one candidate position, using the clock angle from the
            // first pair member's horizontal angle to the second's; the three candidates are then
            // averaged.
            pt_bp1 = calc.GetUnknownPt2(new double[]{bs_n, bs_e, bs_z}, p1_pt,
                    bs_hd * scl, p1_hd * scl, calc.GetClockAngle(p0_ha, p1_ha)
            );

            pt_bp2 = calc.GetUnknownPt2(new double[]{bs_n, bs_e, bs_z}, p2_pt,
                    bs_hd * scl, p2_hd * scl, calc.GetClockAngle(p0_ha, p2_ha)
            );

            pt_p1p2 = calc.GetUnknownPt2(p1_pt, p2_pt,
                    p1_hd * scl, p2_hd * scl, calc.GetClockAngle(p1_ha, p2_ha)
            );

            //Average
            ansTP = calc.GetAverage3Pt(pt_bp1, pt_bp2, pt_p1p2);
        } else if ( (flg_bs && flg_p1) || (flg_bs && flg_p2) || (flg_p1 && flg_p2)){ //from 2 station
            // The first missing flag in the order bs, p1, p2 decides the pair. For example, with
            // bs and p2 read but p1 missing, H1 takes the backsight reading and H2 the point-2
            // reading.
            int VAFlag = p_sp.getInt("VAngle", 0);
            String[] ptX1, ptX2;  //point1 and point2
            double H1_va, H1_sd, H1_ha, H2_va, H2_sd, H2_ha, H1_hd, H2_hd;
            ptX1 = new String[]{"", "", ""};
            ptX2 = new String[]{"", "", ""};

            H1_va = 0; H1_sd = 0; H1_ha = 0;
            H2_va = 0; H2_sd = 0; H2_ha = 0;

            if (!flg_bs){
                H1_va = p1_va; H2_va = p2_va;
                H1_ha = p1_ha; H2_ha = p2_ha;
                H1_sd = p1_sd; H2_sd = p2_sd;
                ptX1 = str_p1; ptX2 = str_p2;
            } else if (!flg_p1){
                H1_va = p0_va; H2_va = p2_va;
                H1_ha = p0_ha; H2_ha = p2_ha;
                H1_sd = p0_sd; H2_sd = p2_sd;
                ptX1 = str_bs; ptX2 = str_p2;
            } else if (!flg_p2){
                H1_va = p0_va; H2_va = p1_va;
                H1_ha = p0_ha; H2_ha = p1_ha;
                H1_sd = p0_sd; H2_sd = p1_sd;
                ptX1 = str_bs; ptX2 = str_p1;
            }

            H1_hd = calc.GetHdistVdist_radi(H1_va, H1_sd, VAFlag)[0];
            H2_hd = calc.GetHdistVdist_radi(H2_va, H2_sd, VAFlag)[0];

            double scl = Double.parseDouble(p_sp.getString("Scale", "1.000000"));

            double[] pt1 = {Double.parseDouble(ptX1[0]), Double.parseDouble(ptX1[1]), Double.parseDouble(ptX1[2])},
                    pt2 = {Double.parseDouble(ptX2[0]), Double.parseDouble(ptX2[1]), Double.parseDouble(ptX2[2])};

            double[] p1t, p2t;

            	// The same pair is solved by both GetUnknownPt2 and GetUnknownPt2B, and the two
            	// results are averaged with a four-zero array in the third slot.
            	p1t = calc.GetUnknownPt2(pt1, pt2,
            			H1_hd * scl, H2_hd * scl, calc.GetClockAngle(H1_ha, H2_ha)
            			);

            	p2t = calc.GetUnknownPt2B(pt1, pt2,
            			H1_hd * scl, H2_hd * scl, calc.GetClockAngle(H1_ha, H2_ha)
            			);

            //Average
            ansTP = calc.GetAverage3Pt(p1t, p2t, new double[]{0.0, 0.0, 0.0, 0.0});

        } else
        	ansTP = new double[]{0, 0, 0, -999, -999, -999};
        
        return ansTP;
	}


	/**
	 * For either request code, the reading is taken from the static dbl_SD, dbl_VA and dbl_HA
	 * fields of iRS232C_Activity.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled sub-activity leaves all readings and flags unchanged.
		if(resultCode == RESULT_OK){
			try{
				if (str_pname.equals("bs")){
					p0_sd = iRS232C_Activity.dbl_SD;
					p0_va = iRS232C_Activity.dbl_VA;
					p0_ha = iRS232C_Activity.dbl_HA;
					flg_bs = true;
				} else if  (str_pname.equals("p1")){
					p1_sd = iRS232C_Activity.dbl_SD;
					p1_va = iRS232C_Activity.dbl_VA;
					p1_ha = iRS232C_Activity.dbl_HA;
					flg_p1 = true;
				} else if  (str_pname.equals("p2")) {
					p2_sd = iRS232C_Activity.dbl_SD;
					p2_va = iRS232C_Activity.dbl_VA;
					p2_ha = iRS232C_Activity.dbl_HA;
					flg_p2 = true;
				}

				String[] str_bs, str_p1, str_p2;
				// Names are looked up again after every reading, so edits to the boxes take
				// effect. An empty first element or an exception means the point is missing. Its
				// flag is then cleared, and its earlier reading stays unused until that point is
				// measured again.
				try{
					editText = (EditText)findViewById (R.id.aCmpTV_bsname);
					str_bs = calc.ptnameGetdata(editText.getText().toString(), db);
					if (str_bs[0].equals("")){
						flg_bs = false;
						ToastShow(this.getString(R.string.temp_msg_notfoundbs), Toast.LENGTH_LONG);
					}
				}catch (Exception e){
					flg_bs = false;
					str_bs = new String[]{"", "", ""};
					ToastShow(this.getString(R.string.temp_msg_notfoundbs), Toast.LENGTH_LONG);
				}

				try{
					editText = (EditText)findViewById (R.id.aCmpTV_p1name);
					str_p1 = calc.ptnameGetdata(editText.getText().toString(), db);
					if (str_p1[0].equals("")){
						flg_p1 = false;
						ToastShow(this.getString(R.string.temp_msg_notfoundp1), Toast.LENGTH_LONG);
					}
				}catch (Exception e){
					flg_p1 = false;
					str_p1 = new String[]{"", "", ""};
					ToastShow(this.getString(R.string.temp_msg_notfoundp1), Toast.LENGTH_LONG);
				}

				try{
					editText = (EditText)findViewById (R.id.aCmpTV_p2name);
					str_p2 = calc.ptnameGetdata(editText.getText().toString(), db);
					if (str_p2[0].equals("")){
						flg_p2 = false;
						ToastShow(this.getString(R.string.temp_msg_notfoundp2), Toast.LENGTH_LONG);
					}
				}catch (Exception e){
					flg_p2 = false;
					str_p2 = new String[]{"", "", ""};
					ToastShow(this.getString(R.string.temp_msg_notfoundp2), Toast.LENGTH_LONG);
				}

				double[] dbl_ansTP;
				// Needs at least two points that have both a reading and stored coordinates;
				// otherwise nothing is computed or cleared.
				if ((flg_bs && flg_p1) || (flg_bs && flg_p2) || (flg_p1 && flg_p2)){
					dbl_ansTP = calcTP(str_bs, str_p1, str_p2,  flg_bs,  flg_p1,  flg_p2);
					
					//Check Calculation done
					if (dbl_ansTP[3] > -998 && dbl_ansTP[4] > -998 && dbl_ansTP[5] > -998){
						// The US locale forces a '.' decimal separator, and the pattern gives
						// three decimals with no grouping; for example, 1234.5 becomes "1234.500".
						DecimalFormat dfm = new DecimalFormat("#####0.000", DecimalFormatSymbols.getInstance(Locale.US));
						String showmsg = "N= ";
						showmsg += dfm.format(dbl_ansTP[0]) + "\n";
						showmsg += "E= " + dfm.format(dbl_ansTP[1]);
						ToastShow(showmsg, Toast.LENGTH_SHORT);
						
						// The fixed name means every successful calculation replaces the same row
						// rather than adding new ones.
						String str_ptn = "TempTp", str_pt_n = "", str_pt_e = "", str_pt_z = "";
						str_pt_n = dfm.format(dbl_ansTP[0]);
						str_pt_e = dfm.format(dbl_ansTP[1]);
						str_pt_z = dfm.format(dbl_ansTP[2]);
						
						//Save TempTP
						saveTemptp(
							str_ptn,
							str_pt_n, str_pt_e, str_pt_z );
						//save to shared preferences
						saveValues(str_ptn);
	
						//received over 99999 from GetAverage3Pt()
						if ((dbl_ansTP[3] >= 99999 && dbl_ansTP[4] >= 99999 && dbl_ansTP[5] >= 99999)) {
							textView = (TextView)findViewById (R.id.tv_ans_n_val);
							textView.setText("*****");
	
							textView = (TextView)findViewById (R.id.tv_ans_e_val);
							textView.setText("*****");
						} else {
							textView = (TextView)findViewById (R.id.tv_ans_n_val);
							textView.setText(dfm.format(dbl_ansTP[3]));
	
							textView = (TextView)findViewById (R.id.tv_ans_e_val);
							textView.setText(dfm.format(dbl_ansTP[4]));
						}
					} else {
						ToastShow(this.getString(R.string.temp_msg_notcalc), Toast.LENGTH_LONG);
						
						textView = (TextView)findViewById (R.id.tv_ans_n_val);
						textView.setText("");

						textView = (TextView)findViewById (R.id.tv_ans_e_val);
						textView.setText("");
						
					}
					
				}
			}catch(Exception ex){
					// Any parse, lookup or database error clears the displayed answer instead of
					// leaving a stale one.
					ToastShow(this.getString(R.string.temp_msg_notcalc), Toast.LENGTH_LONG);
					
					textView = (TextView)findViewById (R.id.tv_ans_n_val);
					textView.setText("");

					textView = (TextView)findViewById (R.id.tv_ans_e_val);
					textView.setText("");
			}
		}
	}


	/**
	 * Writes the point as formatted strings. It inserts when the name is absent and otherwise
	 * updates the row with the matching _id, which also resets info01 to empty.
	 */
	private void saveTemptp (String p_name, String n_val, String e_val, String z_val) throws Exception{
		ContentValues values = new ContentValues();
		values.put("ptname", p_name);
		values.put("n", n_val);
		values.put("e", e_val);
		values.put("z", z_val);
		
		String note = "";
		
		values.put("info01", note);
		
        // A negative result is taken as "no such name"; getDVH and getDVH_input treat only a
        // positive result as found.
        if (calc.ptnameCheckExist(p_name, db) < 0){
            db.insert("coordinates", null, values);
        	ToastShow(this.getString(R.string.added), Toast.LENGTH_SHORT);        	
        }else{
        	String[] whereArgs = new String[1];
        	whereArgs[0] = calc.ptnameGetid(p_name, db).toString();
        	db.update("coordinates", values, "_id = ?", whereArgs);
        	ToastShow(this.getString(R.string.updated), Toast.LENGTH_SHORT);
        }   		
	}



	/**
	 * Starts the instrument-reading activity only if the named point exists. The label is used in
	 * the not-found message, and str_pname tells onActivityResult where the reading belongs.
	 */
	private void getDVH(String name) throws Exception{
		String lbl_pname = "\u70b9\u540d";
		if (name.equals("bs")) {
			lbl_pname = this.getString(R.string.temp_lbl_bs);
			editText = (EditText)findViewById (R.id.aCmpTV_bsname);
		} else if (name.equals("p1")) {
			lbl_pname = this.getString(R.string.temp_lbl_pt1);
			editText = (EditText)findViewById (R.id.aCmpTV_p1name);
		} else if (name.equals("p2")) {
			lbl_pname = this.getString(R.string.temp_lbl_pt2);
			editText = (EditText)findViewById (R.id.aCmpTV_p2name);
		}

    	if (calc.ptnameCheckExist(editText.getText().toString(), db) > 0) {
     		Intent intent = new Intent(this, iRS232C_Activity.class);
            intent.putExtra("keyword", "Temptp_set");
            startActivityForResult(intent, SUBACTIVITY);
            str_pname = name;
    	} else {
    		ToastShow(lbl_pname + this.getString(R.string.topo_pt_not_found), Toast.LENGTH_SHORT);
    	}
	}

	/**
	 * Same flow as getDVH, but launches Input_Activity with the INPUTACTIVITY request code.
	 */
	private void getDVH_input(String name) throws Exception{
		String lbl_pname = "\u70b9\u540d";
		if (name.equals("bs")) {
			lbl_pname = this.getString(R.string.temp_lbl_bs);
			editText = (EditText)findViewById (R.id.aCmpTV_bsname);
		} else if (name.equals("p1")) {
			lbl_pname = this.getString(R.string.temp_lbl_pt1);
			editText = (EditText)findViewById (R.id.aCmpTV_p1name);
		} else if (name.equals("p2")) {
			lbl_pname = this.getString(R.string.temp_lbl_pt2);
			editText = (EditText)findViewById (R.id.aCmpTV_p2name);
		}

    	if (calc.ptnameCheckExist(editText.getText().toString(), db) > 0) {
     		Intent intent = new Intent(this, Input_Activity.class);
            intent.putExtra("keyword", "temptp_input");
            startActivityForResult(intent, INPUTACTIVITY);
            str_pname = name;
    	} else {
    		ToastShow(lbl_pname + this.getString(R.string.topo_pt_not_found), Toast.LENGTH_SHORT);
    	}
	}

	@Override
    protected void onPause() {
        super.onPause();
        // An empty tag saves only the three names and leaves "tpname" untouched.
        saveValues("");
    }

    @Override
    protected void onStop() {
        super.onStop();
    	saveValues("");        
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

	private void readValues() {
		editText = (EditText)findViewById (R.id.aCmpTV_p1name);
		editText.setText(p_sp.getString("p1name", ""));
		
		editText = (EditText)findViewById (R.id.aCmpTV_p2name);
		editText.setText(p_sp.getString("p2name", ""));
		
		editText = (EditText)findViewById (R.id.aCmpTV_bsname);
		editText.setText(p_sp.getString("bsname", ""));

	}

	/**
	 * "tpname" is written only when the tag is exactly "TempTp", which happens after a successful
	 * save; apply and commit are both called on the same editor.
	 */
	private void saveValues(String tpTag) {
		SharedPreferences.Editor ed = p_sp.edit();

		editText = (EditText)findViewById (R.id.aCmpTV_p1name);
		ed.putString("p1name", editText.getText().toString());

		editText = (EditText)findViewById (R.id.aCmpTV_p2name);
		ed.putString("p2name", editText.getText().toString());

		editText = (EditText)findViewById (R.id.aCmpTV_bsname);
		ed.putString("bsname", editText.getText().toString());
		
		if (tpTag.equals("TempTp")) {
			ed.putString("tpname", tpTag);
		}


		ed.apply();
		ed.commit();		
	}
}

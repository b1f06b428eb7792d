/*
 * Settings screen that loads serial-link and survey options from shared preferences into the
 * widgets, lets the user edit them, and writes them back. readValues fills the widgets from p_sp
 * on create and again on each start. saveValues checks the scale factor, derives vertical-angle
 * defaults and stores every value; it runs before closing with Set and before opening the GNSS
 * screen. Changing the maker spinner can reset data bits and parity to maker defaults and shows or
 * hides the GNSS button. Tapping the title view five times reveals the Pro mode checkbox.
 */
package com.obvadex.civilsurveyor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

public class app_settings extends Activity {
	private EditText editText;
	private SharedPreferences p_sp;
    private String str_spiner;
    /**
     * False until the maker listener's first callback, which only sets it, so that first callback
     * shows no dialog.
     */
    private Boolean flg_spiner;

	/**
	 * Taps counted on the title view; reaching 5 reveals the Pro mode controls. It is not reset
	 * while this activity lives.
	 */
	private Integer i_cnt;

    private String CRLF = System.getProperty("line.separator");

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.serial_setting);

		flg_spiner = false;
		// p_sp is taken once here, and every read and write on this screen goes through it.
		p_sp = MainActivity.sp;
		// Widgets are filled before the maker listener is attached below.
		readValues();
		
		((Button) findViewById(R.id.b_Set)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view){
				saveValues();
				finish();
			}
		});

		Button b_gnss = (Button) findViewById(R.id.btn_gnss);
		b_gnss.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view){
				// Saving before starting the GNSS screen keeps the edits in preferences; unlike
				// Set, this screen is not finished and stays underneath.
				saveValues();
				startActivity(new Intent(app_settings.this, gnss_set_Activity.class));
			}
		});
		
		((Button) findViewById(R.id.b_Cancel)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view){
				finish();
			}
		});

	    Spinner spiner = (Spinner)findViewById(R.id.spinnerMaker);
	    spiner.setOnItemSelectedListener(new SpinnerSelectedListener());

        //尺度係数注意
        editText = (EditText) findViewById(R.id.edit_ScaleFactor);
        editText.addTextChangedListener(ScaleFactorHandler);

        //Mode Pro対応
        CheckBox cb_pro = (CheckBox) findViewById(R.id.cb_mode_pro);
        // The checkbox starts visible only when Pro mode is already stored as on.
        if(p_sp.getBoolean("ModePro", false)==false){
            cb_pro.setVisibility(View.INVISIBLE);
        }else{
            cb_pro.setVisibility(View.VISIBLE);
        }

		i_cnt=0;
		View view1 = findViewById(R.id.textView);
		view1.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view) {
		        i_cnt++;
		        // Uses >= so every tap from the fifth on keeps the controls shown.
		        if(i_cnt>=5){
		    		CheckBox cb_pro = (CheckBox) findViewById(R.id.cb_mode_pro);
		    		LinearLayout ll = (LinearLayout) findViewById(R.id.ll_mode_pro);
		    		ll.setVisibility(View.VISIBLE);
		    		cb_pro.setVisibility(View.VISIBLE);
		        }
		    }
		});

	    // Sets the GNSS button's first visibility from the maker that readValues restored.
	    show_GNSS_btn();
	}

    /**
     * Shows the GNSS button only when the selected maker's text is exactly GNSSMode and hides it
     * for any other label; the text is also kept in str_spiner.
     */
    private void show_GNSS_btn(){
      Spinner spinner = (Spinner)findViewById(R.id.spinnerMaker);
      str_spiner = spinner.getSelectedItem().toString();
      Button b_gnss = (Button) findViewById(R.id.btn_gnss);
      if(str_spiner.equals("GNSSMode")){
  	    b_gnss.setVisibility(View.VISIBLE);
      };
      
      if(!str_spiner.equals("GNSSMode")){
    	b_gnss.setVisibility(View.INVISIBLE);  
      };
    }

	private void ToastShow(String valMessage, int duration) {
		Toast.makeText(this, valMessage, duration).show();
    }

    /**
     * Applies maker defaults by spinner position: a Topcon name in one of the three spellings gets
     * data bit index 0 and parity index 2, anything else gets 1 and 0. For example TopCon matches
     * none of the three, so it gets 8 bit and no parity.
     */
    private void ChangeMaker(String strMaker){
        if(strMaker.equals("Topcon") || strMaker.equals("TOPCON") || strMaker.equals("topcon")){
  	        ((Spinner) findViewById(R.id.spinnerDataBit)).setSelection(0); //7bit
  	        ((Spinner) findViewById(R.id.spinnerParityBit)).setSelection(2); //Even
        }else{
  	        ((Spinner) findViewById(R.id.spinnerDataBit)).setSelection(1); //8bit
  	        ((Spinner) findViewById(R.id.spinnerParityBit)).setSelection(0); //None
        }

        show_GNSS_btn();
    }

	public class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener{
		public void onItemSelected(AdapterView parent, View view, int pos, long id) {

			// The first call after attaching only arms the flag. Every later change asks whether
			// to reset data bits and parity, and No leaves them as they are; the GNSS button
			// follows the maker either way.
			if(flg_spiner == true){
			    Spinner spinner = (Spinner)parent;
			    // str_spiner set here is what the Yes handler passes on once the user answers the
			    // dialog.
			    str_spiner = spinner.getSelectedItem().toString();

			    AlertDialog dlg=new AlertDialog.Builder(app_settings.this)
					.setTitle("Message")
					.setMessage("データビット、パリティを初期化しますか?"+CRLF+"(トプコンなら"+CRLF+" 7ビット,パリティEven"+CRLF+" トプコン以外"+CRLF +" 8ビット,パリティNone)")
					.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						    ChangeMaker(str_spiner);
						}
					})
		    	    .setNegativeButton("No",
		    				new DialogInterface.OnClickListener() {
		    				public void onClick(DialogInterface dialog, int which) {
		    				    show_GNSS_btn();
		    				}
		    			})
		    		.create();
		    	dlg.show();	
		    }else{
		      flg_spiner = true;	
		    }

		}

		public void onNothingSelected(AdapterView parent) { 
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		MainActivity.sp = getSharedPreferences("app_value", Context.MODE_PRIVATE);
		// Runs on the first start and on each return to this screen, so the widgets show the
		// stored values again and any unsaved edits are replaced.
		readValues();
	}
	
	@Override
	public void onResume(){
		super.onResume();
	}
	
	@Override
	public void onStop(){
		super.onStop();
	}

	/**
	 * Spinner choices are stored as positions, not labels, so reordering a spinner's entries
	 * changes what stored values mean. Each default applies only when its key is absent.
	 */
	private void readValues() {
        editText = (EditText) findViewById(R.id.edit_ScaleFactor);
		editText.setText(p_sp.getString("Scale", "1.000000"));
        ((Spinner) findViewById(R.id.spinnerGuideMsg)).setSelection(p_sp.getInt("GuideMsg", 0));
        ((Spinner) findViewById(R.id.spinnerVAngle)).setSelection(p_sp.getInt("VAngle", 0));
		
		((Spinner) findViewById(R.id.spinnerMaker)).setSelection(p_sp.getInt("Maker", 0));
		((Spinner) findViewById(R.id.spinnerBaudRate)).setSelection(p_sp.getInt("BaudRate", 2));
		((Spinner) findViewById(R.id.spinnerDataBit)).setSelection(p_sp.getInt("DataBit", 0));
		((Spinner) findViewById(R.id.spinnerParityBit)).setSelection(p_sp.getInt("ParityBit", 2));
		((Spinner) findViewById(R.id.spinnerStopBit)).setSelection(p_sp.getInt("StopBit", 0));
		((Spinner) findViewById(R.id.spinnerFlowControl)).setSelection(p_sp.getInt("FlowControl", 1));

		((CheckBox) findViewById(R.id.cb_mode_pro)).setChecked(p_sp.getBoolean("ModePro", false));
	}
	
	private void saveValues() {
		SharedPreferences.Editor spe = p_sp.edit();

		editText = (EditText) findViewById(R.id.edit_ScaleFactor);
        // The scale must parse and lie within 0.9991 to 1.0009. For example 1.0010, or text such
        // as abc, resets the field to the val_ScaleFactor string and shows a warning, and that
        // reset text is what gets stored.
        try{
        	Double dScale = Double.parseDouble(editText.getText().toString());
            if (dScale>1.0009 || dScale<0.9991){
                editText.setText(getString(R.string.val_ScaleFactor));
                ToastShow(getString(R.string.msg_ScaleFactor),Toast.LENGTH_LONG);
            };
        }catch(Exception e){
            editText.setText(getString(R.string.val_ScaleFactor));
            ToastShow(getString(R.string.msg_ScaleFactor),Toast.LENGTH_LONG);
		};
		spe.putString("Scale", editText.getText().toString());

		spe.putInt("GuideMsg", ((Spinner) findViewById(R.id.spinnerGuideMsg)).getSelectedItemPosition());
		int pos_vangle = ((Spinner) findViewById(R.id.spinnerVAngle)).getSelectedItemPosition();
	    spe.putInt("VAngle", pos_vangle);
        // The vertical angle choice also seeds inputVD, inputVM and inputVS: position 0 gives 90,
        // 0, 0 and position 1 gives 0, 0, 0, while any other position leaves them as stored.
        if(pos_vangle==0){
	      spe.putString("inputVD", "90");
	      spe.putString("inputVM", "0");
	      spe.putString("inputVS", "0");
        }else if(pos_vangle==1){
	      spe.putString("inputVD", "0");
	      spe.putString("inputVM", "0");
	      spe.putString("inputVS", "0");
        }
		
		spe.putInt("Maker", ((Spinner) findViewById(R.id.spinnerMaker)).getSelectedItemPosition());
		spe.putInt("BaudRate", ((Spinner) findViewById(R.id.spinnerBaudRate)).getSelectedItemPosition());
		spe.putInt("DataBit", ((Spinner) findViewById(R.id.spinnerDataBit)).getSelectedItemPosition());
		spe.putInt("ParityBit", ((Spinner) findViewById(R.id.spinnerParityBit)).getSelectedItemPosition());
		spe.putInt("StopBit", ((Spinner) findViewById(R.id.spinnerStopBit)).getSelectedItemPosition());
		spe.putInt("FlowControl", ((Spinner) findViewById(R.id.spinnerFlowControl)).getSelectedItemPosition());

		Boolean flg_pro = ((CheckBox) findViewById(R.id.cb_mode_pro)).isChecked();
		spe.putBoolean("ModePro", flg_pro);
		// Shown on every save, including the GNSS button path.
		ToastShow("Pro Mode;"+flg_pro, Toast.LENGTH_LONG);

		spe.apply();
		spe.commit();
	}

    // 尺度係数
    private TextWatcher ScaleFactorHandler = new TextWatcher() {
        public void afterTextChanged(Editable s) { }
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
        public void onTextChanged(CharSequence s, int start, int before, int count) { }
    };

}

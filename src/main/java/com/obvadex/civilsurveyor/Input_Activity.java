/*
 * Reads two angles, each entered as degrees, minutes and seconds (fields HD/HM/HS and VD/VM/VS),
 * plus the distance field Hdist, and hands the results back through static fields of
 * iRS232C_Activity. OK runs setDVH and finishes with RESULT_OK, or with RESULT_CANCELED if a field
 * fails to parse. Cancel finishes with RESULT_CANCELED and leaves those fields alone. Field text
 * is restored from the shared preferences on creation and written back on pause and stop, under
 * keys that Input_va_Activity also uses.
 */
package com.obvadex.civilsurveyor;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class Input_Activity extends AppCompatActivity {

    private EditText editText;
    private Button btn;

    /**
     * Points to MainActivity.sp, so field values and the "VAngle" setting are shared with the rest
     * of the app.
     */
    private SharedPreferences p_sp;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_);
        p_sp = MainActivity.sp;
        readValues();
        btn = findViewById(R.id.btn_ok);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //設定したいReturn値があるので、Intentオブジェクトを作成
                Intent intent = new Intent();
                // The Intent only marks OK; the values travel through the static fields set by
                // setDVH.
                intent.putExtra("INPUT_STRING", "OK");
                try {
                    setDVH();
                    setResult(RESULT_OK, intent);
                } catch (Exception e) {
                    setResult(RESULT_CANCELED);
                }
                //アクティビティを終了する
                finish();
            }
        });
        btn = findViewById(R.id.btn_cancel);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //特に設定するReturn値がないので、Activityの結果だけ設定
                setResult(RESULT_CANCELED);
                //アクティビティを終了する
                finish();
            }
        });
    }

    /**
     * Angles are packed as degrees + minutes/100 + seconds/10000, so 12° 34' 56" becomes 12.3456;
     * the degree field's sign applies to the whole angle, so -5° 30' 00" becomes -5.3000.
     * An empty or non-numeric field throws NumberFormatException, which the OK handler turns into
     * RESULT_CANCELED.
     */
    private void setDVH() throws Exception{
        double D,V,hDist;
        editText = findViewById(R.id.editText_HD);
        D  = Double.parseDouble(editText.getText().toString());
        editText = findViewById(R.id.editText_HM);
        // copySign takes the magnitude of the minutes and gives it the sign of the degree value,
        // so 5° -30' still gives 5.30. A degree entry of "-0" parses as -0.0, so "-0" with 30'
        // gives -0.30, which lets angles just below zero be entered.
        D += Math.copySign(Double.parseDouble(editText.getText().toString()) /100d, D);
        editText = findViewById(R.id.editText_HS);
        D += Math.copySign(Double.parseDouble(editText.getText().toString()) /10000d, D);
        editText = findViewById(R.id.editText_VD);
        V  = Double.parseDouble(editText.getText().toString());
        editText = findViewById(R.id.editText_VM);
        V += Math.copySign(Double.parseDouble(editText.getText().toString()) /100d, V);
        editText = findViewById(R.id.editText_VS);
        V += Math.copySign(Double.parseDouble(editText.getText().toString()) /10000d, V);
        editText = findViewById(R.id.editText_Hdist);
        hDist  = Double.parseDouble(editText.getText().toString());
        // Locale.US keeps '.' as the decimal separator so the formatted text parses back with
        // Double.parseDouble. The format-and-parse step rounds D and V to four decimals.
        DecimalFormat df = new DecimalFormat("#####0.0000", DecimalFormatSymbols.getInstance(Locale.US));
        D = Double.parseDouble(df.format(D));
        V = Double.parseDouble(df.format(V));
        iRS232C_Activity.VA = df.format(V);
        iRS232C_Activity.HA = df.format(D);
        // The packed value goes through calc.Change60to10, and the result is multiplied by π/180,
        // a degrees-to-radians step.
        iRS232C_Activity.dbl_VA = calc.Change60to10(V)/180d * Math.PI;
        iRS232C_Activity.dbl_HA = calc.Change60to10(D)/180d * Math.PI;
        // If calc throws, slopeDist stays 0, so SD becomes "0.0000" and the result is still RESULT_OK.
        double slopeDist = 0;
        try {
            // The VAngle setting that picks the default vertical degree in readValues is also
            // passed to the calculation of slopeDist.
            int vAngleType = p_sp.getInt("VAngle", 0);
            // Only element 0 of the returned array is used.
            slopeDist = calc.GetSVdist_fromHdistVA(iRS232C_Activity.dbl_VA,hDist,vAngleType)[0];
        }catch (Exception e){}
        iRS232C_Activity.SD = df.format(slopeDist);
        // dbl_SD is parsed back from the rounded text, so it matches SD to four decimals.
        iRS232C_Activity.dbl_SD = Double.parseDouble(iRS232C_Activity.SD);
    }

    private void ToastShow(String str,int length){
        Toast.makeText(this,str,length).show();
    }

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

    private void readValues() {
        editText = findViewById(R.id.editText_HD);
        editText.setText(p_sp.getString("inputHD","0"));
        editText = findViewById(R.id.editText_HM);
        editText.setText(p_sp.getString("inputHM","0"));
        editText = findViewById(R.id.editText_HS);
        editText.setText(p_sp.getString("inputHS","0"));
        int vAngleType = p_sp.getInt("VAngle",0);
        editText = findViewById(R.id.editText_VD);
        // With no saved value, the VD field starts at 90 when VAngle is 0 and at 0 otherwise.
        if(vAngleType == 0) {
            editText.setText(p_sp.getString("inputVD", "90"));
        }else {
            editText.setText(p_sp.getString("inputVD", "0"));
        }
        editText = findViewById(R.id.editText_VM);
        editText.setText(p_sp.getString("inputVM","0"));
        editText = findViewById(R.id.editText_VS);
        editText.setText(p_sp.getString("inputVS","0"));
        editText = findViewById(R.id.editText_Hdist);
        editText.setText(p_sp.getString("inputHdist","0.000"));
    }

    /**
     * The keys inputVD, inputVM and inputVS are also read and written by Input_va_Activity, so the
     * V fields carry over between the two screens.
     */
    private void saveValues() {
        SharedPreferences.Editor editor = p_sp.edit();
        editor.putString("inputHD",((EditText) findViewById(R.id.editText_HD)).getText().toString());
        editor.putString("inputHM",((EditText) findViewById(R.id.editText_HM)).getText().toString());
        editor.putString("inputHS",((EditText) findViewById(R.id.editText_HS)).getText().toString());
        editor.putString("inputVD",((EditText) findViewById(R.id.editText_VD)).getText().toString());
        editor.putString("inputVM",((EditText) findViewById(R.id.editText_VM)).getText().toString());
        editor.putString("inputVS",((EditText) findViewById(R.id.editText_VS)).getText().toString());
        editor.putString("inputHdist",((EditText) findViewById(R.id.editText_Hdist)).getText().toString());
        editor.apply();
        editor.commit();
    }
}

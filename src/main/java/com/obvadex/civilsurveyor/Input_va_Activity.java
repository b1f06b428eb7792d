/*
 * Single-angle counterpart of Input_Activity. It reads one angle as degrees, minutes and seconds
 * and, on OK, stores it in iRS232C_Activity.VA as packed text and in iRS232C_Activity.dbl_VA after
 * the radian conversion. Cancel or a parse failure finishes with RESULT_CANCELED. Field text
 * persists in the shared preferences under the same inputVD, inputVM and inputVS keys that
 * Input_Activity uses.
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

public class Input_va_Activity extends AppCompatActivity {
    private EditText editText;
    private Button btn;

    private SharedPreferences p_sp;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_va);
        p_sp = MainActivity.sp;
        readValues();
        btn = findViewById(R.id.btn_ok);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //設定したいReturn値があるので、Intentオブジェクトを作成
                Intent intent = new Intent();
                // The Intent only marks OK; the angle itself travels through the static fields of
                // iRS232C_Activity.
                intent.putExtra("INPUT_STRING", "OK");
                try {
                    setVA();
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
     * Packs degrees + minutes/100 + seconds/10000, so 90° 15' 30" becomes 90.1530; the degree
     * field's sign applies to the whole angle, so -5° 30' 00" becomes -5.3000. A field that
     * fails to parse makes the OK handler return RESULT_CANCELED.
     */
    private void setVA() throws Exception{
        double V;
        editText = findViewById(R.id.editText_VD);
        V  = Double.parseDouble(editText.getText().toString());
        editText = findViewById(R.id.editText_VM);
        // Minutes and seconds take the sign of the degree value whatever their own sign, so 90°
        // -15' -30" still gives 90.1530.
        V += Math.copySign(Double.parseDouble(editText.getText().toString()) /100d, V);
        editText = findViewById(R.id.editText_VS);
        V += Math.copySign(Double.parseDouble(editText.getText().toString()) /10000d, V);
        DecimalFormat df = new DecimalFormat("#####0.0000", DecimalFormatSymbols.getInstance(Locale.US));
        // Rounded to four decimals through the Locale.US format, so the stored text and the number
        // agree.
        V = Double.parseDouble(df.format(V));
        iRS232C_Activity.VA = df.format(V);
        // Same conversion as Input_Activity: the Change60to10 result is multiplied by π/180.
        iRS232C_Activity.dbl_VA = calc.Change60to10(V)/180d * Math.PI;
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
        editText = findViewById(R.id.editText_VD);
        // Unlike Input_Activity, the degree field defaults to 0 whatever the VAngle setting is.
        editText.setText(p_sp.getString("inputVD","0"));
        editText = findViewById(R.id.editText_VM);
        editText.setText(p_sp.getString("inputVM","0"));
        editText = findViewById(R.id.editText_VS);
        editText.setText(p_sp.getString("inputVS","0"));
    }

    /**
     * Writes the shared vertical keys, so what is typed here shows up the next time Input_Activity
     * opens, and the reverse.
     */
    private void saveValues() {
        SharedPreferences.Editor editor = p_sp.edit();
        editor.putString("inputVD",((EditText) findViewById(R.id.editText_VD)).getText().toString());
        editor.putString("inputVM",((EditText) findViewById(R.id.editText_VM)).getText().toString());
        editor.putString("inputVS",((EditText) findViewById(R.id.editText_VS)).getText().toString());
        editor.apply();
        editor.commit();
    }
}

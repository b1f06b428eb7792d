/*
 * Collects a user name, mail address and region for registration, and keeps them with the device
 * id in the shared preferences taken from MainActivity. The send button saves the form, validates
 * it in checkUserInfo and, if it passes, opens a mail app with the details in the body. The
 * register button only reveals the number field. A text watcher checks each edit of that field
 * and, on success, saves and switches to MainActivity. Values are saved again on pause and on
 * stop.
 */
package com.obvadex.civilsurveyor;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class UserRegist_Activity extends AppCompatActivity {
    private SharedPreferences p_sp;
    private EditText editText;
    private Button btn;

    /**
     * Line separator of the running system, placed between the lines of toasts and the mail body.
     */
    private String CRLF = System.getProperty("line.separator");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_regist_);
        p_sp = MainActivity.sp;

        readValues();

        // The registration number label and field start hidden; a positive argument reveals them.
        show_UserRegist(-1);

        editText = findViewById(R.id.ed_regi_no);
        // Attached after readValues fills the field, so the stored number is not checked on
        // creation; only later edits run the check.
        editText.addTextChangedListener(userRsgistHandler);

        String msg = getString(R.string.msg_send0) +
                getString(R.string.msg_send1) +
                getString(R.string.msg_send2);
        TextView tv = findViewById(R.id.tv_msg);
        tv.setText(msg);

        btn = findViewById(R.id.btn_regist);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Only reveals the number field; the check itself runs in the watcher.
                    show_UserRegist(1);
                } catch (Exception e) {
                }
            }
        });

        btn = findViewById(R.id.btn_send);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    send_UserRegist();
                } catch (Exception e) {
                }
            }
        });

    }

    /**
     * Runs calc.checkRegistID on every edit, including partial input. A positive result saves the
     * values and opens MainActivity in place of this screen.
     */
    private TextWatcher userRsgistHandler = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

        @Override
        public void afterTextChanged(Editable editable) {
            if (calc.checkRegistID(editable.toString()) > 0){
                // Check OK
                ToastShow(getString(R.string.msg_regist_true), Toast.LENGTH_LONG);
                saveValues();
                startActivity(new Intent(UserRegist_Activity.this, MainActivity.class));
                finish();
            }
        }
    };

    /**
     * A positive draw shows both views; zero or a negative value hides them with INVISIBLE.
     */
    private void show_UserRegist(int draw) {
        if (draw > 0) {
            ((TextView) findViewById(R.id.ttl_regi_no)).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.ed_regi_no)).setVisibility(View.VISIBLE);
        }else{
            ((TextView) findViewById(R.id.ttl_regi_no)).setVisibility(View.INVISIBLE);
            ((TextView) findViewById(R.id.ed_regi_no)).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * All three checks run even after a failure, so each problem gets its own toast; the result is
     * true only if none fails.
     */
    private boolean checkUserInfo() {
        boolean flg = false;
        flg = true;

        editText = findViewById(R.id.ed_username);
        if(editText.getText().toString().length() < 1){
            ToastShow(getString(R.string.msg_send_error) + CRLF + "Error in 1.UserName.",
                    Toast.LENGTH_SHORT);
            flg = false;
        }


        editText = findViewById(R.id.ed_mail_address);
        String mail_address = editText.getText().toString();
        // Addresses shorter than three characters or without "@" are rejected; there is no other
        // format check.
        if(mail_address.length() < 3){
            ToastShow(getString(R.string.msg_send_error) + CRLF + "Error in 2.Mail",
                    Toast.LENGTH_SHORT);
            flg = false;
        }else{
            if (!mail_address.contains("@")) {
                ToastShow(getString(R.string.msg_send_error) + CRLF + "Error in 2.Mail",
                        Toast.LENGTH_SHORT);
                flg = false;
            }
        }
        Spinner spnner = findViewById(R.id.spn_region);
        // Region is read from preferences, not from the spinner, so send_UserRegist must call
        // saveValues first; position 0 counts as no region chosen.
        if(p_sp.getInt("region", 0) <= 0){
            ToastShow(getString(R.string.msg_send_error) + CRLF + "Error in 3.Region.",
                    Toast.LENGTH_SHORT);
            flg = false;
        }


        return flg;
    }

    private void send_UserRegist() {
        // Saving first also stores the spinner position that checkUserInfo reads.
        saveValues();
        // チェック
        if (checkUserInfo()) {
            // Body: the msg_send4 text, then the name, mail, region item text and device id
            // between dashed lines, then msg_send4 again.
            String msg = "";
            msg = msg + CRLF;
            msg += getString(R.string.msg_send4);
            msg = msg + CRLF;
            msg = msg + "-------------------------";
            editText = findViewById(R.id.ed_username);
            msg = msg + CRLF;
            msg = msg + editText.getText().toString();
            editText = findViewById(R.id.ed_mail_address);
            msg = msg + CRLF;
            msg = msg + editText.getText().toString();
            Spinner spnner = findViewById(R.id.spn_region);
            msg = msg + CRLF;
            msg = msg + spnner.getSelectedItem().toString();
            TextView tv = findViewById(R.id.tv_dev_id);
            msg = msg + CRLF;
            msg = msg + tv.getText().toString();
            msg = msg + CRLF;
            msg = msg + "-------------------------";
            msg = msg + CRLF;
            msg += getString(R.string.msg_send4);
            ToastShow(msg, Toast.LENGTH_SHORT);

            // ACTION_SENDTO with a mailto: URI limits the choice to mail apps; the recipient,
            // subject and body go in the extras.
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse("mailto:"));
            String[] address = {"registration@mail.example"};
            intent.putExtra(Intent.EXTRA_EMAIL, address);
            intent.putExtra(Intent.EXTRA_SUBJECT, "CivilSurveyor UserRegist");
            intent.putExtra(Intent.EXTRA_TEXT, msg);
            // 受信アプリがインストール済みか判定
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            }
        }
        //else 未入力のチェックはすでに行われている
    }

    /**
     * Returns the platform's ANDROID_ID for this device.
     */
    private String get_AndroidID() {
        return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    private void ToastShow(String msg, int i) {
        Toast.makeText(this, msg, i).show();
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

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void readValues() {
        editText = findViewById(R.id.ed_username);
        editText.setText(p_sp.getString("username", ""));
        editText = findViewById(R.id.ed_mail_address);
        editText.setText(p_sp.getString("mailaddress", ""));

        Spinner spnner = findViewById(R.id.spn_region);
        // The spinner is restored from the saved position, or 0 when none is saved.
        spnner.setSelection(p_sp.getInt("region", 0));

        TextView tv = findViewById(R.id.tv_dev_id);
        tv.setText(p_sp.getString("dev_id",""));
        editText = findViewById(R.id.ed_regi_no);
        editText.setText(p_sp.getString("regi_no",""));
        // A stored device id that is empty or one character long is replaced by ANDROID_ID;
        // saveValues then persists it under dev_id.
        if (tv.getText().equals("")) {
            tv.setText(get_AndroidID());
        }else if(tv.getText().length() < 2){
            tv.setText(get_AndroidID());
        }
    }

    /**
     * Writes the fields, the spinner position and the device id under the keys readValues reads.
     */
    private void saveValues() {
        SharedPreferences.Editor e = p_sp.edit();
        editText = findViewById(R.id.ed_username);
        e.putString("username", editText.getText().toString());
        editText = findViewById(R.id.ed_mail_address);
        e.putString("mailaddress", editText.getText().toString());
        Spinner spnner = findViewById(R.id.spn_region);
        e.putInt("region", spnner.getSelectedItemPosition());
        TextView tv = findViewById(R.id.tv_dev_id);
        e.putString("dev_id",tv.getText().toString());
        editText = findViewById(R.id.ed_regi_no);
        e.putString("regi_no", editText.getText().toString());

        e.apply();
        e.commit();
    }
}

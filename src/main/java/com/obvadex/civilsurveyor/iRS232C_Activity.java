package com.obvadex.civilsurveyor;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ftdi.j2xx.D2xxManager;
import com.ftdi.j2xx.FT_Device;

import java.nio.charset.StandardCharsets;

/**
 * Reads the total station over the USB serial link. The maker's COM class sends the commands and
 * parses the replies into the static fields below, which the calling screen reads on RESULT_OK:
 * SD, VA, HA as text, dbl_SD in metres, dbl_VA and dbl_HA in radians.
 */
public class iRS232C_Activity extends AppCompatActivity {

    static FT_Device ftDev;
    static Context DeviceUARTContext;

    static String SD = "";
    static String VA = "";
    static String HA = "";
    static double dbl_SD;
    static double dbl_VA;
    static double dbl_HA;

    private SharedPreferences p_sp;
    private TextView tv_status;
    private String str_maker = "";
    private String rxText = "";

    //受信データの読込（メインスレッドで定期的に確認）
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable readLoop = new Runnable() {
        @Override
        public void run() {
            readData();
            if (!isFinishing()) {
                handler.postDelayed(this, 50);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_irs232c);
        DeviceUARTContext = this;
        p_sp = MainActivity.sp;
        tv_status = findViewById(R.id.tv_status);

        //最初のデバイスを開く
        ftDev = null;
        try {
            D2xxManager d2xx = D2xxManager.getInstance(this);
            if (d2xx.createDeviceInfoList(this) > 0) {
                ftDev = d2xx.openByIndex(this, 0);
            }
        } catch (Exception e) { }
        if (ftDev == null) {
            cancel(getString(R.string.rs_no_device));
            return;
        }
        setConfig();

        str_maker = getResources().getStringArray(R.array.stringArrayMakerList)[p_sp.getInt("Maker", 0)];
        if (str_maker.equals("GNSSMode")) {
            cancel(getString(R.string.rs_no_instrument));
            return;
        }

        ((Button) findViewById(R.id.btn_measure)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Sokutei();
            }
        });
        ((Button) findViewById(R.id.btn_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (str_maker.equals("Topcon")) COM_topcon.SendCancel();
                else if (str_maker.equals("Sokia")) COM_sokia.SendCancel();
                else if (str_maker.equals("Nikon")) COM_nikon.SendCancel();
                else if (str_maker.equals("Pentax")) COM_pentax.SendCancel();
                else if (str_maker.equals("Leica")) COM_leica.SendCancel();
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        handler.post(readLoop);
        Sokutei();
    }

    /**
     * Link settings from the positions app_settings stores, each taken as the entry that
     * serial_setting shows at that position.
     */
    private void setConfig() {
        String[] baud = getResources().getStringArray(R.array.baud_rate_list);
        String[] stop = getResources().getStringArray(R.array.stop_bit_list);
        String flow = getResources().getStringArray(R.array.flow_control_list)[p_sp.getInt("FlowControl", 1)];
        byte[] parity = {D2xxManager.FT_PARITY_NONE, D2xxManager.FT_PARITY_ODD, D2xxManager.FT_PARITY_EVEN};

        ftDev.setBaudRate(Integer.parseInt(baud[p_sp.getInt("BaudRate", 2)]));
        ftDev.setDataCharacteristics(
                p_sp.getInt("DataBit", 0) == 0 ? D2xxManager.FT_DATA_BITS_7 : D2xxManager.FT_DATA_BITS_8,
                stop[p_sp.getInt("StopBit", 0)].equals("2") ? D2xxManager.FT_STOP_BITS_2 : D2xxManager.FT_STOP_BITS_1,
                parity[p_sp.getInt("ParityBit", 2)]);
        short flowControl = D2xxManager.FT_FLOW_NONE;
        if (flow.contains("RTS")) flowControl = D2xxManager.FT_FLOW_RTS_CTS;
        else if (flow.contains("DTR")) flowControl = D2xxManager.FT_FLOW_DTR_DSR;
        else if (flow.contains("XON")) flowControl = D2xxManager.FT_FLOW_XON_XOFF;
        ftDev.setFlowControl(flowControl, (byte) 0x11, (byte) 0x13);
    }

    //測定
    private void Sokutei() {
        rxText = "";
        tv_status.setText(R.string.rs_measuring);
        if (str_maker.equals("Topcon")) COM_topcon.Sokutei();
        else if (str_maker.equals("Sokia")) COM_sokia.Sokutei();
        else if (str_maker.equals("Nikon")) COM_nikon.Sokutei();
        else if (str_maker.equals("Pentax")) COM_pentax.Sokutei();
        else if (str_maker.equals("Leica")) COM_leica.Sokutei();
    }

    /**
     * Gathers the received bytes as text and hands it to the maker's JdgDataStr once it holds a
     * CR or LF or begins with ACK or NAK; the text is cleared after each hand-over.
     */
    private void readData() {
        int len = ftDev.getQueueStatus();
        if (len <= 0) return;
        byte[] buf = new byte[len];
        len = ftDev.read(buf, len);
        rxText += new String(buf, 0, len, StandardCharsets.US_ASCII);

        if (rxText.indexOf('\r') < 0 && rxText.indexOf('\n') < 0
                && !rxText.startsWith("\u0006") && !rxText.startsWith("\u0015")) return;
        String str = rxText;
        rxText = "";

        int ret = 0;
        if (str_maker.equals("Topcon")) ret = COM_topcon.JdgDataStr(str);
        else if (str_maker.equals("Sokia")) ret = COM_sokia.JdgDataStr(str);
        else if (str_maker.equals("Nikon")) ret = COM_nikon.JdgDataStr(str);
        else if (str_maker.equals("Pentax")) ret = COM_pentax.JdgDataStr(str);
        else if (str_maker.equals("Leica")) ret = COM_leica.JdgDataStr(str);

        if (ret == 1) {
            //測定完了
            tv_status.setText("SD:" + SD + "\nVA:" + VA + "\nHA:" + HA);
            setResult(RESULT_OK);
            finish();
        } else if (ret == 3 || ret == -1) {
            tv_status.setText(R.string.rs_error);
        }
    }

    private void cancel(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(readLoop);
        if (ftDev != null) {
            ftDev.close();
        }
        super.onDestroy();
    }
}

package com.obvadex.civilsurveyor;

import static com.obvadex.civilsurveyor.TestScreens.hand;
import static com.obvadex.civilsurveyor.TestScreens.startMain;
import static com.obvadex.civilsurveyor.TestScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.ftdi.j2xx.D2xxManager;
import com.ftdi.j2xx.FT_Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class iRS232C_ActivityTest {
    private FT_Device dev;
    private ActivityController<iRS232C_Activity> ctl;

    @Before
    public void setUp() {
        startMain();
        iRS232C_Activity.dbl_SD = iRS232C_Activity.dbl_VA = iRS232C_Activity.dbl_HA = 0;
    }

    /** Starts the screen as a "measure" button does, with the stored maker; returns what it sent. */
    private String start(int maker, boolean plugged) {
        MainActivity.sp.edit().putInt("Maker", maker).commit();
        D2xxManager.detachAll();
        dev = plugged ? D2xxManager.attach() : null;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), iRS232C_Activity.class)
                .putExtra("keyword", "Topo_online");
        ctl = Robolectric.buildActivity(iRS232C_Activity.class, intent).setup();
        return plugged ? sent() : "";
    }

    private String sent() {
        return new String(dev.takeWritten(), StandardCharsets.US_ASCII);
    }

    /** The instrument answers; returns what the screen sent back. */
    private String reply(String text) {
        hand(dev, text);
        return sent();
    }

    private void assertReading(double sd, int vd, int vm, int vs, int hd, int hm, int hs) {
        iRS232C_Activity a = ctl.get();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
        assertEquals(sd, iRS232C_Activity.dbl_SD, 1e-9);
        assertEquals(Math.toRadians(vd + vm / 60.0 + vs / 3600.0), iRS232C_Activity.dbl_VA, 1e-9);
        assertEquals(Math.toRadians(hd + hm / 60.0 + hs / 3600.0), iRS232C_Activity.dbl_HA, 1e-9);
    }

    @Test
    public void topconMeasures() {
        assertEquals("Z34093\u0003\r\n", start(0, true));
        assertEquals("C067\u0003\r\n", reply("\u0006"));
        assertEquals("N078\u0003\r\nZ10091\u0003\r\n", reply("?+00123456m0901520+1234500d\u0003\r\n"));
        assertReading(123.456, 90, 15, 20, 123, 45, 0);
    }

    @Test
    public void sokiaMeasures() {
        assertEquals("\u0011", start(1, true));
        assertEquals("\u0012", reply("45678 0853010 2100530\r\n"));
        assertReading(45.678, 85, 30, 10, 210, 5, 30);
    }

    @Test
    public void nikonMeasures() {
        assertEquals("\u0001CT\u0002$DSX\u0003O\u0004\r\n", start(2, true));
        assertEquals("\u0001CT\u0002$MSR\u0003R\u0004\r\n", reply("\u0006"));
        assertEquals("\u0001CT\u0002$DOF\u00039\u0004\r\n",
                reply("\u0002SD:001234567 VA:09015200 HA:30000150\u0003\r\n"));
        assertReading(123.4567, 90, 15, 20, 300, 0, 15);
    }

    @Test
    public void pentaxMeasures() {
        assertEquals("\u0011a", start(3, true));
        assertEquals("\u0011", reply("HHD 045.30.10 VVD 091.00.30 SLM 23.456\r\n"));
        assertReading(23.456, 91, 0, 30, 45, 30, 10);
    }

    @Test
    public void leicaMeasures() {
        assertEquals("GET/M/WI31\r\n", start(4, true));
        assertEquals("GET/M/WI21\r\n", reply("31..00+00034567 \r\n"));
        assertEquals("GET/M/WI22\r\n", reply("21.102+27059300 \r\n"));
        reply("22.102+08945100 \r\n");
        assertReading(34.567, 89, 45, 10, 270, 59, 30);
    }

    @Test
    public void leicaIncompleteVerticalAngleAsksAgain() {
        start(4, true);
        reply("31..00+00034567 \r\n");
        reply("21.102+27059300 \r\n");
        assertEquals("GET/M/WI22\r\n", reply("22.102+0 \r\n"));
        assertFalse(ctl.get().isFinishing());
        reply("22.102+08945100 \r\n");
        assertReading(34.567, 89, 45, 10, 270, 59, 30);
    }

    @Test
    public void storedSerialSettingsReachDevice() {
        // Topcon preset (7 bit, Even) with 9600 baud, 2 stop bits, XON/XOFF.
        MainActivity.sp.edit().putInt("BaudRate", 3).putInt("DataBit", 0).putInt("ParityBit", 2)
                .putInt("StopBit", 1).putInt("FlowControl", 3).commit();
        start(0, true);
        assertEquals(9600, dev.baudRate);
        assertEquals(D2xxManager.FT_DATA_BITS_7, dev.dataBits);
        assertEquals(D2xxManager.FT_PARITY_EVEN, dev.parity);
        assertEquals(D2xxManager.FT_STOP_BITS_2, dev.stopBits);
        assertEquals(D2xxManager.FT_FLOW_XON_XOFF, dev.flowControl);
    }

    @Test
    public void noDeviceOrGnssModeCancels() {
        start(0, false);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(ctl.get()).getResultCode());
        assertTrue(ctl.get().isFinishing());
        assertEquals(ctl.get().getString(R.string.rs_no_device), ShadowToast.getTextOfLatestToast());

        assertEquals("", start(5, true));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(ctl.get()).getResultCode());
        assertEquals(ctl.get().getString(R.string.rs_no_instrument), ShadowToast.getTextOfLatestToast());
        ctl.destroy();
        assertFalse(dev.open);
    }

    @Test
    public void nakShowsMessageAndMeasureRetries() {
        start(0, true);
        assertEquals("N078\u0003\r\nZ10091\u0003\r\n", reply("\u0015"));
        iRS232C_Activity a = ctl.get();
        assertFalse(a.isFinishing());
        assertEquals(a.getString(R.string.rs_error), text(a, R.id.tv_status));
        a.findViewById(R.id.btn_measure).performClick();
        assertEquals("Z34093\u0003\r\n", sent());
    }

    @Test
    public void cancelSendsCancelAndClosesDevice() {
        start(1, true);
        ctl.get().findViewById(R.id.btn_cancel).performClick();
        assertEquals("\u0012", sent());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(ctl.get()).getResultCode());
        ctl.destroy();
        assertFalse(dev.open);
    }
}

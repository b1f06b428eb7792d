package com.obvadex.civilsurveyor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ftdi.j2xx.D2xxManager;
import com.ftdi.j2xx.FT_Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Topo and the manual input screens. The static helpers are also used by StationSetupTest. */
@RunWith(RobolectricTestRunner.class)
public class TopoTest {

    static SQLiteDatabase db() {
        return new DBHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
    }

    static void point(String name, double n, double e, double z) {
        db().execSQL("insert into coordinates (ptname, n, e, z) values (?, ?, ?, ?)",
                new Object[]{name, String.valueOf(n), String.valueOf(e), String.valueOf(z)});
    }

    /** {n, e, z} of a stored point, read straight from the table. */
    static double[] stored(String name) {
        Cursor c = db().rawQuery("select n, e, z from coordinates where ptname = ?", new String[]{name});
        assertTrue(name + " stored", c.moveToFirst());
        double[] p = {Double.parseDouble(c.getString(0)), Double.parseDouble(c.getString(1)),
                Double.parseDouble(c.getString(2))};
        c.close();
        return p;
    }

    static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Fills Input_Activity, opened by the parent's last click, with HA d m s, VA d m s, Hdist; presses OK. */
    static Activity typed(Activity parent, String... f) {
        Intent i = shadowOf(parent).getNextStartedActivityForResult().intent;
        assertEquals(Input_Activity.class.getName(), i.getComponent().getClassName());
        Activity in = fill(Robolectric.buildActivity(Input_Activity.class, i).setup().get(), f);
        shadowOf(parent).receiveResult(i, shadowOf(in).getResultCode(), shadowOf(in).getResultIntent());
        return in;
    }

    static Activity fill(Activity in, String... f) {
        int[] ids = {R.id.editText_HD, R.id.editText_HM, R.id.editText_HS, R.id.editText_VD,
                R.id.editText_VM, R.id.editText_VS, R.id.editText_Hdist};
        for (int k = 0; k < ids.length; k++) type(in, ids[k], f[k]);
        in.findViewById(R.id.btn_ok).performClick();
        return in;
    }

    /** The stand-in Topcon answers the iRS232C_Activity the parent opened: SD 8 digits (mm), VA, HA dddmmss. */
    static void measured(Activity parent, String sd, String va, String ha) {
        Intent i = shadowOf(parent).getNextStartedActivityForResult().intent;
        assertEquals(iRS232C_Activity.class.getName(), i.getComponent().getClassName());
        D2xxManager.detachAll();
        FT_Device dev = D2xxManager.attach();
        ActivityController<iRS232C_Activity> c = Robolectric.buildActivity(iRS232C_Activity.class, i).setup();
        for (String s : new String[]{"\u0006", "?+" + sd + "m" + va + "+" + ha + "d\u0003\r\n"}) {
            dev.hand(s.getBytes(StandardCharsets.US_ASCII));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        assertEquals(Activity.RESULT_OK, shadowOf(c.get()).getResultCode());
        shadowOf(parent).receiveResult(i, Activity.RESULT_OK, null);
        c.destroy();
    }

    static String dialog() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    static void press(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The number after label in text. */
    static double num(String text, String label) {
        Matcher m = Pattern.compile(Pattern.quote(label) + "\\s*(-?[0-9.]+)").matcher(text);
        assertTrue(label + " in " + text, m.find());
        return Double.parseDouble(m.group(1));
    }

    private Topo topo;

    /** Station TP at (100,100), backsight BS due north, instrument horizon 1.5, pole 0.2. */
    @Before
    public void setUp() {
        Robolectric.buildActivity(MainActivity.class).setup();
        point("TP", 100, 100, 0);
        point("BS", 200, 100, 0);
        MainActivity.sp.edit().putString("tpname", "TP").putString("bsname", "BS").putString("IH", "1.500")
                .putString("PH", "0.200").putString("newname", "P1").commit();
    }

    private void start(boolean pro) {
        MainActivity.sp.edit().putBoolean("ModePro", pro).commit();
        topo = Robolectric.buildActivity(Topo.class).setup().get();
    }

    @Test
    public void typedReadingGivesPointAndAddStoresItAndMovesName() {
        start(false);
        topo.findViewById(R.id.btn_input).performClick();
        typed(topo, "90", "0", "0", "80", "0", "0", "10");   // HA 90°, zenith 80°, Hdist 10
        String msg = dialog();
        double h = 1.5 + 10 * Math.tan(Math.toRadians(10)) - 0.2;
        assertTrue(msg, msg.startsWith("[P1]"));
        assertEquals(100, num(msg, "N(X)="), 1e-3);
        assertEquals(110, num(msg, "E(Y)="), 1e-3);
        assertEquals(h, num(msg, "H(Z)="), 1e-3);
        press(AlertDialog.BUTTON_POSITIVE);
        double[] p = stored("P1");
        assertEquals(100, p[0], 1e-3);
        assertEquals(110, p[1], 1e-3);
        assertEquals(h, p[2], 1e-3);
        assertEquals("P2", text(topo, R.id.aCmpTV_newname));
        assertEquals(topo.getString(R.string.added), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void proModeAveragesFaceRightWithFirstAndShowsDifferences() {
        start(true);
        topo.findViewById(R.id.btn_ok).performClick();
        measured(topo, "00010000", "0800000", "0900000");  // face left: SD 10, zenith 80°, HA 90°
        press(AlertDialog.BUTTON_NEUTRAL);                 // reverse face
        assertEquals(View.VISIBLE, topo.findViewById(R.id.btn_rev_meas).getVisibility());
        topo.findViewById(R.id.btn_rev_meas).performClick();
        measured(topo, "00010002", "2800000", "2700000");  // face right: SD 10.002, 360-80, 90+180
        double c = Math.cos(Math.toRadians(10)), s = Math.sin(Math.toRadians(10));
        String msg = dialog();
        assertEquals(100, num(msg, "N(X)="), 1e-4);
        assertEquals(100 + 10.001 * c, num(msg, "E(Y)="), 1e-4);
        assertEquals(1.5 + 10.001 * s - 0.2, num(msg, "H(Z)="), 1e-4);
        assertEquals(0, num(msg, "⊿N ="), 1e-4);
        assertEquals(-0.002 * c, num(msg, "⊿E ="), 1e-4);
        assertEquals(0.002 * s, num(msg, "⊿H ="), 1e-4);
        assertEquals(topo.getString(R.string.msg_getrev), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void inputReturnsReadingOrCancelsOnEmptyField() {
        Activity in = fill(Robolectric.buildActivity(Input_Activity.class).setup().get(),
                "45", "30", "0", "80", "0", "0", "10");
        assertEquals(Activity.RESULT_OK, shadowOf(in).getResultCode());
        assertEquals(Math.toRadians(45.5), iRS232C_Activity.dbl_HA, 1e-9);
        assertEquals(Math.toRadians(80), iRS232C_Activity.dbl_VA, 1e-9);
        assertEquals(10 / Math.cos(Math.toRadians(10)), iRS232C_Activity.dbl_SD, 1e-4);

        in = Robolectric.buildActivity(Input_Activity.class).setup().get();
        type(in, R.id.editText_Hdist, "");
        in.findViewById(R.id.btn_ok).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(in).getResultCode());
    }

    @Test
    public void inputVaReturnsVerticalAngleOrCancelsOnEmptyField() {
        Activity va = Robolectric.buildActivity(Input_va_Activity.class).setup().get();
        type(va, R.id.editText_VD, "95");
        type(va, R.id.editText_VM, "15");
        type(va, R.id.editText_VS, "30");
        va.findViewById(R.id.btn_ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(va).getResultCode());
        assertEquals(Math.toRadians(95 + 15 / 60.0 + 30 / 3600.0), iRS232C_Activity.dbl_VA, 1e-9);

        va = Robolectric.buildActivity(Input_va_Activity.class).setup().get();
        type(va, R.id.editText_VM, "");
        va.findViewById(R.id.btn_ok).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(va).getResultCode());
    }
}

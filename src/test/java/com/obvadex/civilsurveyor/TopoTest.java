/*
 * Checks that Topo turns a reading into a point for typed and instrument readings, zenith and
 * elevation angle modes, a comma-decimal locale and pro mode's two-face average. It also checks
 * that Input_Activity and Input_va_Activity return angles in radians or cancel. Every test uses
 * the station seeded in setUp. Topo's answer is read from its dialog, with num pulling values out
 * by label, or from the stored row. The input screens write their reading into static fields on
 * iRS232C_Activity, which the assertions read directly.
 */
package com.obvadex.civilsurveyor;

import static com.obvadex.civilsurveyor.TestScreens.dialog;
import static com.obvadex.civilsurveyor.TestScreens.fill;
import static com.obvadex.civilsurveyor.TestScreens.measured;
import static com.obvadex.civilsurveyor.TestScreens.point;
import static com.obvadex.civilsurveyor.TestScreens.press;
import static com.obvadex.civilsurveyor.TestScreens.startMain;
import static com.obvadex.civilsurveyor.TestScreens.stored;
import static com.obvadex.civilsurveyor.TestScreens.text;
import static com.obvadex.civilsurveyor.TestScreens.type;
import static com.obvadex.civilsurveyor.TestScreens.typed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Topo and the manual input screens. */
@RunWith(RobolectricTestRunner.class)
public class TopoTest {

    /** The number after label in text. */
    static double num(String text, String label) {
        // The label is quoted so the brackets, equals sign and ⊿ match literally; the first match
        // then yields an optional minus and digits, so "E(Y)= 110.000" gives 110.0.
        Matcher m = Pattern.compile(Pattern.quote(label) + "\\s*(-?[0-9.]+)").matcher(text);
        assertTrue(label + " in " + text, m.find());
        return Double.parseDouble(m.group(1));
    }

    private Topo topo;

    /** Station TP at (100,100), backsight BS due north, instrument horizon 1.5, pole 0.2. */
    @Before
    public void setUp() {
        startMain();
        point("TP", 100, 100, 0);
        point("BS", 200, 100, 0);
        // newname P1 is the name Topo gives the next point; after a point is added the field moves
        // on to P2.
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
        // Backsight BS lies due north, so HA 90° is bearing east: the point lands at N 100, E 110.
        typed(topo, "90", "0", "0", "80", "0", "0", "10");   // HA 90°, zenith 80°, Hdist 10
        String msg = dialog();
        // Height = IH + Hdist·tan(90° - zenith) - pole = 1.5 + 1.7633 - 0.2 = 3.0633.
        double h = 1.5 + 10 * Math.tan(Math.toRadians(10)) - 0.2;
        assertTrue(msg, msg.startsWith("[P1]"));
        assertEquals(100, num(msg, "N(X)="), 1e-3);
        assertEquals(110, num(msg, "E(Y)="), 1e-3);
        assertEquals(h, num(msg, "H(Z)="), 1e-3);
        // The positive button adds the point to the table and shows the added toast.
        press(AlertDialog.BUTTON_POSITIVE);
        double[] p = stored("P1");
        assertEquals(100, p[0], 1e-3);
        assertEquals(110, p[1], 1e-3);
        assertEquals(h, p[2], 1e-3);
        assertEquals("P2", text(topo, R.id.aCmpTV_newname));
        assertEquals(topo.getString(R.string.added), ShadowToast.getTextOfLatestToast());
    }

    /** Types the reading into Input in elevation mode (0 is level, positive looks up); the point's message. */
    private String elevationReading(String... f) {
        // VAngle 1 is set before Topo is built and makes Input read the vertical angle as
        // elevation.
        MainActivity.sp.edit().putInt("VAngle", 1).commit();
        start(false);
        topo.findViewById(R.id.btn_input).performClick();
        typed(topo, f);
        return dialog();
    }

    /** Input_va with the degrees, minutes and seconds typed and OK pressed. */
    private static Activity verticalAngle(String d, String m, String s) {
        Activity va = Robolectric.buildActivity(Input_va_Activity.class).setup().get();
        type(va, R.id.editText_VD, d);
        type(va, R.id.editText_VM, m);
        type(va, R.id.editText_VS, s);
        va.findViewById(R.id.btn_ok).performClick();
        return va;
    }

    @Test
    public void elevationModeGivesHeightAboveInstrumentLookingUp() {
        String msg = elevationReading("90", "0", "0", "10", "0", "0", "10");   // HA 90°, elevation +10°, Hdist 10
        assertEquals(110, num(msg, "E(Y)="), 1e-3);
        // Elevation +10° gives the same height as zenith 80° in the first test.
        assertEquals(1.5 + 10 * Math.tan(Math.toRadians(10)) - 0.2, num(msg, "H(Z)="), 1e-3);
    }

    @Test
    public void negativeDegreesCarryTheirSignToMinutesAndSeconds() {
        String msg = elevationReading("90", "0", "0", "-5", "30", "0", "10");   // elevation -5° 30'
        // The minus on the degrees applies to the minutes too: -5° 30' is -5.5°, so height = 1.5 -
        // 0.9629 - 0.2 = 0.3371, not the -4.5° a plain sum would give.
        assertEquals(1.5 - 10 * Math.tan(Math.toRadians(5.5)) - 0.2, num(msg, "H(Z)="), 1e-3);

        // "-0" still carries its sign, giving -0.5° rather than +0.5°.
        verticalAngle("-0", "30", "0");
        assertEquals(Math.toRadians(-0.5), iRS232C_Activity.dbl_VA, 1e-9);
    }

    /** A device whose locale writes a decimal comma. */
    @Test
    @Config(qualifiers = "de")
    public void commaLocaleDeviceTakesTypedReadingAndStoresPoint() {
        start(false);
        topo.findViewById(R.id.btn_input).performClick();
        typed(topo, "90", "0", "0", "80", "0", "0", "10");
        press(AlertDialog.BUTTON_POSITIVE);
        // Under the de locale the computed point is still stored with E 110.
        assertEquals(110, stored("P1")[1], 1e-3);

        Activity va = verticalAngle("95", "15", "30");
        assertEquals(Activity.RESULT_OK, shadowOf(va).getResultCode());
        // The VA string keeps a decimal point and packs minutes and seconds after it, so 95° 15'
        // 30" becomes 95.1530.
        assertEquals("95.1530", iRS232C_Activity.VA);
    }

    @Test
    public void proModeAveragesFaceRightWithFirstAndShowsDifferences() {
        start(true);
        topo.findViewById(R.id.btn_ok).performClick();
        measured(topo, "00010000", "0800000", "0900000");  // face left: SD 10, zenith 80°, HA 90°
        // The neutral button of the face-left dialog asks for the reverse face, which shows
        // btn_rev_meas.
        press(AlertDialog.BUTTON_NEUTRAL);                 // reverse face
        assertEquals(View.VISIBLE, topo.findViewById(R.id.btn_rev_meas).getVisibility());
        topo.findViewById(R.id.btn_rev_meas).performClick();
        // Face right is read at 360° minus the zenith and HA plus 180°; the mean SD is 10.001, so
        // E = 100 + 10.001·cos 10° = 109.849 and height = 1.5 + 1.7367 - 0.2.
        measured(topo, "00010002", "2800000", "2700000");  // face right: SD 10.002, 360-80, 90+180
        double c = Math.cos(Math.toRadians(10)), s = Math.sin(Math.toRadians(10));
        String msg = dialog();
        assertEquals(100, num(msg, "N(X)="), 1e-4);
        assertEquals(100 + 10.001 * c, num(msg, "E(Y)="), 1e-4);
        assertEquals(1.5 + 10.001 * s - 0.2, num(msg, "H(Z)="), 1e-4);
        // The ⊿ values follow the 2 mm face difference in SD, split by the same cos and sin; N
        // does not differ because both faces point east.
        assertEquals(0, num(msg, "⊿N ="), 1e-4);
        assertEquals(-0.002 * c, num(msg, "⊿E ="), 1e-4);
        assertEquals(0.002 * s, num(msg, "⊿H ="), 1e-4);
        assertEquals(topo.getString(R.string.msg_getrev), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void inputReturnsReadingOrCancelsOnEmptyField() {
        // Built with no parent; OK still sets the static reading.
        Activity in = fill(Robolectric.buildActivity(Input_Activity.class).setup().get(),
                "45", "30", "0", "80", "0", "0", "10");
        assertEquals(Activity.RESULT_OK, shadowOf(in).getResultCode());
        assertEquals(Math.toRadians(45.5), iRS232C_Activity.dbl_HA, 1e-9);
        assertEquals(Math.toRadians(80), iRS232C_Activity.dbl_VA, 1e-9);
        // Input turns Hdist into SD along the zenith: 10 / sin 80° = 10 / cos 10° = 10.154.
        assertEquals(10 / Math.cos(Math.toRadians(10)), iRS232C_Activity.dbl_SD, 1e-4);

        in = Robolectric.buildActivity(Input_Activity.class).setup().get();
        // An empty Hdist, with the other fields left as the screen set them, makes OK cancel.
        type(in, R.id.editText_Hdist, "");
        in.findViewById(R.id.btn_ok).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(in).getResultCode());
    }

    @Test
    public void inputVaReturnsVerticalAngleOrCancelsOnEmptyField() {
        Activity va = verticalAngle("95", "15", "30");
        assertEquals(Activity.RESULT_OK, shadowOf(va).getResultCode());
        // 95° 15' 30" is 95.2583° before conversion.
        assertEquals(Math.toRadians(95 + 15 / 60.0 + 30 / 3600.0), iRS232C_Activity.dbl_VA, 1e-9);

        // An empty minutes field alone makes OK cancel.
        va = verticalAngle("95", "", "30");
        assertEquals(Activity.RESULT_CANCELED, shadowOf(va).getResultCode());
    }
}

/*
 * Tests app_settings: picking a maker asks whether to reset the serial bits to that maker's
 * preset. b_Set writes every setting to MainActivity.sp and finishes, while b_Cancel finishes
 * without writing. open builds the screen and waits with idle, and pickMaker picks a maker and
 * answers the question. Further checks cover the scale factor range, the hidden pro mode switch
 * and the GNSS button, which is shown only for the GNSS maker.
 */
package com.obvadex.civilsurveyor;

import static com.obvadex.civilsurveyor.TestScreens.idle;
import static com.obvadex.civilsurveyor.TestScreens.press;
import static com.obvadex.civilsurveyor.TestScreens.select;
import static com.obvadex.civilsurveyor.TestScreens.startMain;
import static com.obvadex.civilsurveyor.TestScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private SharedPreferences sp;

    @Before
    public void setUp() {
        startMain();
        // Kept only after startMain, which is what sets MainActivity.sp.
        sp = MainActivity.sp;
    }

    private app_settings open() {
        app_settings a = Robolectric.buildActivity(app_settings.class).setup().get();
        idle();
        return a;
    }

    private static Spinner spin(app_settings a, int id) {
        return (Spinner) a.findViewById(id);
    }

    /** Picks a maker as the user would and answers the reset question. */
    private static void pickMaker(app_settings a, int pos, int answer) {
        select(a, R.id.spinnerMaker, pos);
        // Each pick must raise the reset question before press answers it, so a missing dialog
        // fails here and not later.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        press(answer);
    }

    @Test
    public void setStoresEverySettingAndMakerOffersPresets() {
        app_settings a = open();
        // No dialog on opening, so restoring the saved maker does not ask about a reset.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());      // opening asks nothing
        assertEquals(View.INVISIBLE, a.findViewById(R.id.btn_gnss).getVisibility());
        // A positive answer applies the preset: for Sokia, data bit position 1 and parity position
        // 0.
        pickMaker(a, 1, DialogInterface.BUTTON_POSITIVE);          // Sokia: 8 bit, None
        assertEquals(1, spin(a, R.id.spinnerDataBit).getSelectedItemPosition());
        assertEquals(0, spin(a, R.id.spinnerParityBit).getSelectedItemPosition());
        pickMaker(a, 0, DialogInterface.BUTTON_POSITIVE);          // Topcon: 7 bit, Even
        assertEquals(0, spin(a, R.id.spinnerDataBit).getSelectedItemPosition());
        assertEquals(2, spin(a, R.id.spinnerParityBit).getSelectedItemPosition());
        // A negative answer keeps the Topcon bits just set, yet Nikon is still the maker later
        // stored as 2.
        pickMaker(a, 2, DialogInterface.BUTTON_NEGATIVE);          // Nikon, keep bits
        assertEquals(0, spin(a, R.id.spinnerDataBit).getSelectedItemPosition());

        spin(a, R.id.spinnerBaudRate).setSelection(3);
        spin(a, R.id.spinnerGuideMsg).setSelection(1);
        spin(a, R.id.spinnerVAngle).setSelection(1);
        type(a, R.id.edit_ScaleFactor, "1.0005");
        assertEquals(View.INVISIBLE, a.findViewById(R.id.cb_mode_pro).getVisibility());
        // Five taps on textView reveal the pro mode row and its check box, which start out hidden.
        for (int i = 0; i < 5; i++) a.findViewById(R.id.textView).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_mode_pro).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.cb_mode_pro).getVisibility());
        ((CheckBox) a.findViewById(R.id.cb_mode_pro)).setChecked(true);
        a.findViewById(R.id.b_Set).performClick();

        assertTrue(a.isFinishing());
        assertEquals(2, sp.getInt("Maker", -1));
        assertEquals(3, sp.getInt("BaudRate", -1));
        assertEquals(0, sp.getInt("DataBit", -1));
        assertEquals(2, sp.getInt("ParityBit", -1));
        assertEquals("1.0005", sp.getString("Scale", ""));
        assertEquals(1, sp.getInt("GuideMsg", -1));
        assertEquals(1, sp.getInt("VAngle", -1));
        // inputVD is stored as "0" even though this test never touches it.
        assertEquals("0", sp.getString("inputVD", ""));
        assertTrue(sp.getBoolean("ModePro", false));
    }

    @Test
    public void gnssButtonFollowsMakerWhenResetIsDeclined() {
        app_settings a = open();
        pickMaker(a, 5, DialogInterface.BUTTON_NEGATIVE);          // GNSSMode
        assertEquals(View.VISIBLE, a.findViewById(R.id.btn_gnss).getVisibility());
        pickMaker(a, 1, DialogInterface.BUTTON_NEGATIVE);          // Sokia
        assertEquals(View.INVISIBLE, a.findViewById(R.id.btn_gnss).getVisibility());
    }

    @Test
    public void scaleFactorOutsideRangeOrNotNumberGetsDefault() {
        // 1.0010 and 0.9990 lie outside the accepted range and "abc" is not a number; each stores
        // 1.000000 and shows msg_ScaleFactor. 0.9991 is kept as typed.
        for (String bad : new String[] {"1.0010", "0.9990", "abc"}) {
            app_settings a = open();
            type(a, R.id.edit_ScaleFactor, bad);
            a.findViewById(R.id.b_Set).performClick();
            assertEquals(bad, "1.000000", sp.getString("Scale", ""));
            assertTrue(ShadowToast.showedToast(a.getString(R.string.msg_ScaleFactor)));
        }
        app_settings a = open();
        type(a, R.id.edit_ScaleFactor, "0.9991");
        a.findViewById(R.id.b_Set).performClick();
        assertEquals("0.9991", sp.getString("Scale", ""));
    }

    @Test
    public void gnssButtonOnlyInGnssModeAndCancelStoresNothing() {
        // Maker 5 is GNSSMode, the only maker here that shows btn_gnss.
        sp.edit().putInt("Maker", 5).commit();
        app_settings a = open();
        assertEquals(View.VISIBLE, a.findViewById(R.id.btn_gnss).getVisibility());
        a.findViewById(R.id.btn_gnss).performClick();
        assertEquals(gnss_set_Activity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        a = open();
        spin(a, R.id.spinnerBaudRate).setSelection(5);
        type(a, R.id.edit_ScaleFactor, "1.0003");
        a.findViewById(R.id.b_Cancel).performClick();
        assertTrue(a.isFinishing());
        // BaudRate is still 2 and Scale still 1.000000, so Cancel wrote neither baud position 5
        // nor 1.0003.
        assertEquals(2, sp.getInt("BaudRate", 2));
        assertEquals("1.000000", sp.getString("Scale", ""));
    }
}

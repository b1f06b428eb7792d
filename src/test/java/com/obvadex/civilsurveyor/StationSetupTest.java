/*
 * Drives the station-setup screen tp_setting and the free-station screen temptp_Activity under
 * Robolectric. Each test begins with startMain, because MainActivity sets the shared preferences
 * both screens use. It then builds one tp_setting through a kept controller. Readings are either
 * typed into Input_Activity or sent as instrument replies through the TestScreens helpers. Results
 * are read back from fields, dialogs, preferences or the stored TempTp row.
 */
package com.obvadex.civilsurveyor;

import static com.obvadex.civilsurveyor.TestScreens.dialog;
import static com.obvadex.civilsurveyor.TestScreens.measured;
import static com.obvadex.civilsurveyor.TestScreens.point;
import static com.obvadex.civilsurveyor.TestScreens.startMain;
import static com.obvadex.civilsurveyor.TestScreens.stored;
import static com.obvadex.civilsurveyor.TestScreens.text;
import static com.obvadex.civilsurveyor.TestScreens.type;
import static com.obvadex.civilsurveyor.TestScreens.typed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** tp_setting (station and backsight) and temptp_Activity (free station). */
@RunWith(RobolectricTestRunner.class)
public class StationSetupTest {
    /**
     * Kept beside the activity so namesAreKept can take this instance through pause, stop and
     * destroy before building a second one.
     */
    private ActivityController<tp_setting> ctl;
    private tp_setting tp;

    @Before
    public void setUp() {
        startMain();
        ctl = Robolectric.buildActivity(tp_setting.class).setup();
        tp = ctl.get();
    }

    @Test
    public void namesAreKept() {
        type(tp, R.id.aCmpTV_tpname, "T1");
        type(tp, R.id.aCmpTV_bsname, "B1");
        // A fresh tp_setting built after destroy can only show T1 and B1 if they were saved, here
        // under the tpname preference checked below.
        ctl.pause().stop().destroy();
        tp = Robolectric.buildActivity(tp_setting.class).setup().get();
        assertEquals("T1", text(tp, R.id.aCmpTV_tpname));
        assertEquals("B1", text(tp, R.id.aCmpTV_bsname));
        assertEquals("T1", MainActivity.sp.getString("tpname", ""));
    }

    @Test
    public void showButtonsGiveCoordinatesOrNotFound() {
        // point stores String.valueOf of each number, so the dialog text is matched against
        // 1234.5, -56.25 and 7.5 exactly as written.
        point("T1", 1234.5, -56.25, 7.5);
        type(tp, R.id.aCmpTV_tpname, "T1");
        // B9 is never inserted, so the backsight button gets the not-found message.
        type(tp, R.id.aCmpTV_bsname, "B9");
        tp.findViewById(R.id.btn_xyz_tp).performClick();
        String msg = dialog();
        assertTrue(msg, msg.contains("T1") && msg.contains("N(X)= 1234.5") && msg.contains("E(Y)= -56.25")
                && msg.contains("Z(H)= 7.5"));
        tp.findViewById(R.id.btn_xyz_bs).performClick();
        assertEquals(tp.getString(R.string.ttl_showpt_notfound), dialog());
    }

    @Test
    public void readingGivesInstrumentHeight() {
        type(tp, R.id.editText_ph, "1.5");
        type(tp, R.id.editText_bmh, "10.25");
        tp.findViewById(R.id.btn_bmmeas).performClick();
        measured(tp, "00010000", "0800000", "0000000");   // SD 10 at zenith 80°: 1.7365 up to the pole top
        // Expected height is bench height plus pole minus the rise to the pole top: 10.25 + 1.5 -
        // 1.7365 = 10.0135.
        assertEquals(10.25 + 1.5 - 10 * Math.sin(Math.toRadians(10)),
                Double.parseDouble(text(tp, R.id.editText_tph)), 1e-4);
    }

    /** True station (50,50): K1 50 due north, K2 50 due east, K3 50 at bearing 233°07'48". */
    @Test
    public void freeStationFromTwoThenThreeKnownPoints() {
        // K3 lies 30 south and 40 west of the station, 50 m away, at bearing 180° + atan(40/30) =
        // 233.13°; as K1 is read at HA 0 and lies due north, each typed HA equals the bearing.
        point("K1", 100, 50, 0);
        point("K2", 50, 100, 0);
        point("K3", 20, 10, 0);
        tp.findViewById(R.id.btn_temptp).performClick();
        Intent i = shadowOf(tp).getNextStartedActivityForResult().intent;
        temptp_Activity t = Robolectric.buildActivity(temptp_Activity.class, i).setup().get();
        type(t, R.id.aCmpTV_bsname, "K1");
        type(t, R.id.aCmpTV_p1name, "K2");
        type(t, R.id.aCmpTV_p2name, "K3");

        t.findViewById(R.id.btn_inp_bs).performClick();
        typed(t, "0", "0", "0", "90", "0", "0", "50");
        t.findViewById(R.id.btn_inp_p1).performClick();
        typed(t, "90", "0", "0", "90", "0", "0", "50");
        // Two readings already fix the station; it is saved as point TempTp and made the current
        // station name.
        double[] s = stored("TempTp");
        assertEquals(50, s[0], 1e-3);
        assertEquals(50, s[1], 1e-3);
        assertEquals("TempTp", MainActivity.sp.getString("tpname", ""));
        assertEquals("*****", text(t, R.id.tv_ans_n_val));   // two solutions agree: no spread

        t.findViewById(R.id.btn_inp_p2).performClick();
        typed(t, "233", "7", "48", "90", "0", "0", "50");
        s = stored("TempTp");
        assertEquals(50, s[0], 1e-3);
        assertEquals(50, s[1], 1e-3);
        assertEquals("0.000", text(t, R.id.tv_ans_n_val));   // spread of the three solutions
        assertEquals("0.000", text(t, R.id.tv_ans_e_val));

        // Passes temptp_Activity's result code back to tp_setting, which then fills the station
        // with TempTp and the backsight with K1, the first known point.
        shadowOf(tp).receiveResult(i, shadowOf(t).getResultCode(), null);
        assertEquals("TempTp", text(tp, R.id.aCmpTV_tpname));
        assertEquals("K1", text(tp, R.id.aCmpTV_bsname));
    }
}

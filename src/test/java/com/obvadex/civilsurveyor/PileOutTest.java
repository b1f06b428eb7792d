/*
 * Tests PileOut_Activity around centre PC with a 50 m radius. setUp stores the station, backsight
 * and centre, then sets up the station; start opens the screen and types the centre and radius,
 * and each test picks its own modes. Targets are read from the answer views and from the static
 * Result_Activity.calc_pt. OK leads to Result_Activity, or in GNSS mode to Tracking_Result, which
 * is fed by fixes.
 */
package com.obvadex.civilsurveyor;

import static com.obvadex.civilsurveyor.TestScreens.fix;
import static com.obvadex.civilsurveyor.TestScreens.guide;
import static com.obvadex.civilsurveyor.TestScreens.idle;
import static com.obvadex.civilsurveyor.TestScreens.measured;
import static com.obvadex.civilsurveyor.TestScreens.openResult;
import static com.obvadex.civilsurveyor.TestScreens.point;
import static com.obvadex.civilsurveyor.TestScreens.select;
import static com.obvadex.civilsurveyor.TestScreens.startMain;
import static com.obvadex.civilsurveyor.TestScreens.station;
import static com.obvadex.civilsurveyor.TestScreens.text;
import static com.obvadex.civilsurveyor.TestScreens.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.Spinner;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Centre PC at N 1000, E 1000, Z 5; the station 100 m west of it, the backsight due north. */
@RunWith(RobolectricTestRunner.class)
public class PileOutTest {

    @Before
    public void setUp() {
        startMain();
        // TP is 100 m west of PC and BS is 100 m north of TP, so bearings count clockwise from
        // north and PC bears 90° from the station.
        String[][] pts = {{"TP", "1000", "900", "0"}, {"BS", "1100", "900", "0"}, {"PC", "1000", "1000", "5"}};
        for (String[] p : pts) point(p[0], p[1], p[2], p[3]);
        // Instrument and pole heights are both 1.5 m, so the height to PC is just 5 - 0, the
        // 5.0000 expected below.
        station("1.500", "1.500");
    }

    private static PileOut_Activity start() {
        PileOut_Activity a = Robolectric.buildActivity(PileOut_Activity.class).setup().get();
        // idle lets the screen's posted work finish before the fields are typed.
        idle();
        type(a, R.id.aCmpTV_cpname, "PC");
        type(a, R.id.editText_offR, "50");
        return a;
    }

    @Test
    public void pileAndCircleModesGiveTargetAndReadingOpensResult() {
        PileOut_Activity a = start();
        // Pile: the tangent points from the station, acos(50 / 100) = 60 deg round from it.
        select(a, R.id.spinnerCircleMode, 1);
        select(a, R.id.spinnerLR, 1);                            // left
        assertEquals("60°00′00″", text(a, R.id.tv_ans_Hval));
        assertEquals("86.6025", text(a, R.id.tv_ans_Dval));     // sqrt(100^2 - 50^2)
        assertEquals("5.0000", text(a, R.id.tv_ans_Vval));
        select(a, R.id.spinnerLR, 0);                            // right
        assertEquals("120°00′00″", text(a, R.id.tv_ans_Hval));
        // Right tangent point: bearing 120° at 86.6025 m from (1000, 900) gives N 1000 - 43.30 =
        // 1000 - 25√3 and E 900 + 75 = 975.
        assertEquals(1000 - 25 * Math.sqrt(3), Result_Activity.calc_pt[0], 1e-4);
        assertEquals(975, Result_Activity.calc_pt[1], 1e-4);

        // Circle: the instrument reads HA 90 deg, 20 m level; the nearest circle point is 30 m on.
        select(a, R.id.spinnerCircleMode, 0);
        a.findViewById(R.id.btn_ok).performClick();
        // HA 90° and 20 m level put the pole at (1000, 920); the nearest circle point on the line
        // to PC is (1000, 950), 30 m further east, and its height is 5 m above the station.
        assertEquals("Circle_Set", measured(a, "00020000", "0900000", "0900000").getStringExtra("keyword"));

        Result_Activity r = openResult(a, "CircleLine");
        assertEquals(1000, Result_Activity.calc_pt[0], 1e-4);
        assertEquals(950, Result_Activity.calc_pt[1], 1e-4);
        assertEquals("30.000", text(r, R.id.tv_dir_Ddist));
        assertEquals("5.000", text(r, R.id.tv_dir_UDdist));
    }

    /** A fix at 0N 99E is zone 47's N 0, E 500000: 30 m west of centre GC, 20 m inside the circle. */
    @Test
    public void gnssModeKeepsCircleAndGuidesToCircleFromFixes() {
        // Location permission is needed here only because this test feeds fixes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        point("GC", "0", "500030", "10");
        MainActivity.sp.edit().putInt("Maker", 5).commit();                // GNSSMode
        PileOut_Activity a = start();
        type(a, R.id.aCmpTV_cpname, "GC");
        // Pile is refused in GNSS mode, so the spinner falls back to position 0, which is Circle.
        select(a, R.id.spinnerCircleMode, 1);                              // Pile is refused
        assertEquals(0, ((Spinner) a.findViewById(R.id.spinnerCircleMode)).getSelectedItemPosition());
        a.findViewById(R.id.btn_ok).performClick();
        // In GNSS mode OK starts Tracking_Result for a result, with the CircleLine keyword in its
        // intent.
        Intent i = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Tracking_Result.class.getName(), i.getComponent().getClassName());
        assertEquals("CircleLine", i.getStringExtra("keyword"));

        Tracking_Result r = Robolectric.buildActivity(Tracking_Result.class, i).setup().get();
        // The ground height is 12.5 - 1.5 = 11, so GC's height of 10 is 1 m down. The fix sits 30
        // m from GC inside the 50 m circle, so the nearest circle point lies 20 m further west.
        fix(0, 99, 12.5);                                                  // antenna 1.5: ground 11
        // Target (0, 499980); the N/S axis runs to a point 200 km north of it: 20 * 20 / 200000 = 0.002.
        assertEquals(Arrays.asList(r.getString(R.string.result_dirN_0), "0.002",
                r.getString(R.string.result_dirN_270), "20.000", r.getString(R.string.result_dir_down), "1.000"),
                Arrays.asList(guide(r)).subList(0, 6));
        assertEquals("20.000", text(r, R.id.tv_dir_Ddist));
    }
}

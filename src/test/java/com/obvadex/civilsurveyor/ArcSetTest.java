package com.obvadex.civilsurveyor;

import static com.obvadex.civilsurveyor.TestScreens.dialog;
import static com.obvadex.civilsurveyor.TestScreens.idle;
import static com.obvadex.civilsurveyor.TestScreens.openResult;
import static com.obvadex.civilsurveyor.TestScreens.point;
import static com.obvadex.civilsurveyor.TestScreens.startMain;
import static com.obvadex.civilsurveyor.TestScreens.station;
import static com.obvadex.civilsurveyor.TestScreens.text;
import static com.obvadex.civilsurveyor.TestScreens.type;
import static com.obvadex.civilsurveyor.TestScreens.typed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Arc on the circle N 1000, E 1000, R 50: A1 at bearing 0, A2 at 36.87, A3 at 90, A4 at 126.87 deg. */
@RunWith(RobolectricTestRunner.class)
public class ArcSetTest {
    private ArcSet_Activity a;

    @Before
    public void setUp() {
        startMain();
        String[][] pts = {{"TP", "900", "900"}, {"BS", "1000", "900"}, {"A1", "1050", "1000"},
                {"A2", "1040", "1030"}, {"A3", "1000", "1050"}, {"A4", "970", "1040"}};
        for (String[] p : pts) point(p[0], p[1], p[2], "0");
        station("1.500", "1.500");
        a = Robolectric.buildActivity(ArcSet_Activity.class).setup().get();
        idle();
    }

    /** Spinner positions: mode 0 line, 1 distance, 2 division, 3 centre; side 0 right, 1 left. */
    private void arc(String bp, String cp, String ep, int mode, int side, String off) {
        type(a, R.id.aCmpTV_bpname, bp);
        type(a, R.id.aCmpTV_cpname, cp);
        type(a, R.id.aCmpTV_epname, ep);
        type(a, R.id.editText_offW, off);
        ((Spinner) a.findViewById(R.id.spinnerLR)).setSelection(side);
        ((Spinner) a.findViewById(R.id.spinnerArcMode)).setSelection(mode);
        idle();
    }

    private void assertTarget(double n, double e) {
        assertEquals(n, Result_Activity.calc_pt[0], 1e-4);
        assertEquals(e, Result_Activity.calc_pt[1], 1e-4);
    }

    @Test
    public void eachModeGivesTargetAndReadingOpensResult() {
        // A1-A2-A3 turns clockwise; 2 m to the left puts the arc outward, R 52.
        type(a, R.id.editText_arc_dist, "40.8407");         // 52 * PI / 4: 45 deg round from A1
        arc("A1", "A2", "A3", 1, 1, "2");
        assertTarget(1000 + 26 * Math.sqrt(2), 1000 + 26 * Math.sqrt(2));
        type(a, R.id.editText_divn1, "3");
        type(a, R.id.editText_divn2, "1");                  // first third: 30 deg
        arc("A1", "A2", "A3", 2, 1, "2");
        assertTarget(1000 + 26 * Math.sqrt(3), 1026);
        arc("A1", "A2", "A3", 3, 1, "2");
        assertTarget(1000, 1000);
        assertEquals("45°00′00″", text(a, R.id.tv_ans_Hval)); // BS lies due north of TP
        assertEquals("141.4214", text(a, R.id.tv_ans_Dval));

        // Line mode: a reading typed at HA 30 deg, 200 m lands due north of the centre.
        arc("A1", "A2", "A3", 0, 1, "2");
        a.findViewById(R.id.btn_input).performClick();
        assertEquals("Arc_Set", typed(a, "30", "0", "0", "90", "0", "0", "200").getStringExtra("keyword"));

        Result_Activity r = openResult(a, "ArcLine");
        assertTarget(1052, 1000);
        assertEquals("0.000", text(r, R.id.tv_dist2bp_val));
        assertEquals("81.681", text(r, R.id.tv_dist2ep_val)); // 52 * PI / 2
        assertEquals("21.205", text(r, R.id.tv_dir_Ddist));   // 900 + 200 cos 30 - 1052
    }

    @Test
    public void anticlockwiseArcOffsetsOutwardToTheRightAndShowsElements() {
        // A4-A2-A1 turns anticlockwise through IA = acos(-0.6); halfway is at bearing atan(2).
        type(a, R.id.editText_divn1, "2");
        type(a, R.id.editText_divn2, "1");
        arc("A4", "A2", "A1", 2, 0, "2");
        assertTarget(1000 + 52 / Math.sqrt(5), 1000 + 104 / Math.sqrt(5));
        type(a, R.id.editText_arc_dist, "33.46206");         // 52 * atan(3 / 4): back to bearing 90
        arc("A4", "A2", "A1", 1, 0, "2");
        assertTarget(1000, 1052);

        a.findViewById(R.id.btn_arc_elmnt).performClick();
        String msg = dialog();
        for (String s : new String[]{" R = 52.000", "IA = 126°52′12″", "CL = 115.143", "TL = 104.000",
                " N(X)=1000.000", " E(Y)=1000.000"}) {
            assertTrue(msg, msg.contains(s));
        }
    }
}

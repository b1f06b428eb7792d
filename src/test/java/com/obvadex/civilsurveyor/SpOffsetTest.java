package com.obvadex.civilsurveyor;

import static com.obvadex.civilsurveyor.TestScreens.idle;
import static com.obvadex.civilsurveyor.TestScreens.openResult;
import static com.obvadex.civilsurveyor.TestScreens.opened;
import static com.obvadex.civilsurveyor.TestScreens.point;
import static com.obvadex.civilsurveyor.TestScreens.startMain;
import static com.obvadex.civilsurveyor.TestScreens.station;
import static com.obvadex.civilsurveyor.TestScreens.text;
import static com.obvadex.civilsurveyor.TestScreens.type;
import static com.obvadex.civilsurveyor.TestScreens.typed;
import static org.junit.Assert.assertEquals;

import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Line B-E runs due east (bearing 90) with P0 beside it; arc A1-A2-A3 lies on the circle about
 * N 1000, E 1000 with Q at bearing 45 from that centre. The backsight is due north of the station.
 */
@RunWith(RobolectricTestRunner.class)
public class SpOffsetTest {
    private static final double S = 5 / Math.sqrt(2);
    private SpOffset_Activity a;

    @Before
    public void setUp() {
        startMain();
        String[][] pts = {{"TP", "900", "1000"}, {"BS", "1100", "1000"}, {"B", "1000", "1000"},
                {"E", "1000", "1100"}, {"P0", "1010", "1050"}, {"A1", "1050", "1000"},
                {"A2", "1040", "1030"}, {"A3", "1000", "1050"}, {"Q", "1040", "1040"}};
        for (String[] p : pts) point(p[0], p[1], p[2], "3");
        station("1.500", "1.500");
    }

    private void start() {
        a = Robolectric.buildActivity(SpOffset_Activity.class).setup().get();
        idle();
    }

    /** type 0 line, 1 arc; mode 0 offset line, 1 offset point; angle position 0..7. */
    private void offset(int type, int mode, int angle, String pt0, String bp, String cp, String ep) {
        ((Spinner) a.findViewById(R.id.spinnerType)).setSelection(type);
        ((Spinner) a.findViewById(R.id.spinnerMode)).setSelection(mode);
        ((Spinner) a.findViewById(R.id.spinnerAngle)).setSelection(angle);
        idle();
        int[] ids = {R.id.aCmpTV_pt0name, R.id.aCmpTV_bpname, R.id.aCmpTV_cpname, R.id.aCmpTV_epname, R.id.editText_offW};
        String[] vals = {pt0, bp, cp, ep, "5"};
        for (int i = 0; i < ids.length; i++) type(a, ids[i], vals[i]);
    }

    private static void assertPt(double[] p, double n, double e) {
        assertEquals(n, p[0], 1e-4);
        assertEquals(e, p[1], 1e-4);
    }

    @Test
    public void pointAndLineModesGiveTargetAndReadingOpensResult() {
        start();
        // Point, line type: P0 moved 5 m on bearing 90 + angle, for +0 +45 +90 +135 +180 -135 -90 -45.
        double[][] dir = {{0, 5}, {-S, S}, {-5, 0}, {-S, -S}, {0, -5}, {S, -S}, {5, 0}, {S, S}};
        for (int i = 0; i < 8; i++) {
            offset(0, 1, i, "P0", "B", "", "E");
            assertPt(Result_Activity.calc_pt, 1010 + dir[i][0], 1050 + dir[i][1]);
        }
        assertEquals(String.format("%.4f", Math.hypot(110 + S, 50 + S)), text(a, R.id.tv_ans_Dval));
        assertEquals("3.0000", text(a, R.id.tv_ans_Vval));
        // Point, arc type: from the centre through Q (bearing 45), +90 points to bearing 135.
        offset(1, 1, 2, "Q", "A1", "A2", "A3");
        assertPt(Result_Activity.calc_pt, 1040 - S, 1040 + S);

        // Offset line: through P0 along the line, 5 m to its right (N 1005). A reading typed at
        // HA 90 deg, 100 m stands at N 900, E 1100: the foot on the offset line is 105 m north.
        offset(0, 0, 0, "P0", "B", "", "E");
        a.findViewById(R.id.btn_input).performClick();
        assertEquals("SpOff_Set", typed(a, "90", "0", "0", "90", "0", "0", "100").getStringExtra("keyword"));

        Result_Activity r = openResult(a, "spoffLine");
        assertPt(Result_Activity.calc_pt, 1005, 1100);
        assertEquals("105.000", text(r, R.id.tv_dir_Ddist));
    }

    @Test
    public void gnssModeHandsOffsetLineAndPointToTracking() {
        MainActivity.sp.edit().putInt("Maker", 5).commit();
        start();
        offset(0, 1, 6, "P0", "B", "", "E");                     // -90: due north of P0
        assertPt(Tracking_Result.calc_pt, 1015, 1050);
        offset(1, 0, 0, "Q", "A1", "A2", "A3");                  // along bearing 45 at Q, 5 m right
        a.findViewById(R.id.btn_ok).performClick();
        assertEquals("spoffLine", opened(a, Tracking_Result.class).getStringExtra("keyword"));
        assertPt(Tracking_Result.line_bp, 1040 - S, 1040 + S);
        assertPt(Tracking_Result.line_ep, 1040 - S + 1000 * Math.sqrt(0.5), 1040 + S + 1000 * Math.sqrt(0.5));
    }
}

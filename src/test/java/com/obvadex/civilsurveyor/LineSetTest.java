package com.obvadex.civilsurveyor;

import static com.obvadex.civilsurveyor.TestScreens.dialog;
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
import static com.obvadex.civilsurveyor.TestScreens.typed;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.view.View;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Station TP (90,100), IH 11.5, pole 1.5, backsight due north (N is x, E is y). Line A (105,100,10)
 * to B (105,130,13) runs east; 5 m to its right (south) it becomes (100,100,10)-(100,130,13).
 */
@RunWith(RobolectricTestRunner.class)
public class LineSetTest {
    private LineSet_Activity ls;

    @Before
    public void setUp() {
        startMain();
        point("TP", "90", "100", "10");
        point("BS", "190", "100", "10");
        point("A", "105", "100", "10");
        point("B", "105", "130", "13");
        station("11.500", "1.500");
    }

    private void start() {
        ls = Robolectric.buildActivity(LineSet_Activity.class).setup().get();
        idle();
    }

    private String[] hdv() {
        return new String[]{text(ls, R.id.tv_ans_Hval), text(ls, R.id.tv_ans_Dval), text(ls, R.id.tv_ans_Vval)};
    }

    /**
     * Distance 10 gives (100,110,11): 45° and 14.142 m from TP. Division 2 of 3 gives (100,120,12):
     * atan(20/10) = 63°26'06", 22.361 m. A typed reading HA 90°, 20 m puts the pole at (90,120),
     * facing west: the target is 10 m to the right, 2 m up. In line mode a measured HA 90°, 12 m
     * (pole (90,112)) is guided to the foot (100,112,11.2): 10 m right, 12 m from BP, 18 m to EP.
     */
    @Test
    public void lineSetModesGiveTargetsElementsAndGuidance() {
        start();
        type(ls, R.id.aCmpTV_bpname, "A");
        type(ls, R.id.aCmpTV_epname, "B");
        type(ls, R.id.editText_offW, "5");
        ls.findViewById(R.id.btn_elmnt).performClick();
        assertEquals("Horizontal distance: 30.000\nSlope distance: 30.150\nHeight difference: 3.000\n"
                        + "Gradient: 10.00\uff05\nSlope 1 : 10.0\n\nOffset points:\nBP N(X)=100.000\n"
                        + "BP E(Y)=100.000\nEP N(X)=100.000\nEP E(Y)=130.000", dialog());

        ls.findViewById(R.id.btn_ok).performClick();
        measured(ls, "00012000", "0900000", "0900000");
        Result_Activity r = openResult(ls, "LineLine");
        assertEquals(Arrays.asList("Forward/back OK", "0.000", "Right", "10.000", "Up", "1.200", "Right", "10.000"),
                Arrays.asList(guide(r)));
        assertEquals(Arrays.asList("11.200", "12.000", "18.000"), Arrays.asList(text(r, R.id.tv_fh_val),
                text(r, R.id.tv_dist2bp_val), text(r, R.id.tv_dist2ep_val)));

        select(ls, R.id.spinnerLineMode, 1);
        type(ls, R.id.editText_Line_dist, "10");
        assertArrayEquals(new String[]{"45\u00b000\u203200\u2033", "14.1421", "11.0000"}, hdv());
        assertEquals(View.VISIBLE, ls.findViewById(R.id.editText_Line_dist).getVisibility());

        select(ls, R.id.spinnerLineMode, 2);
        type(ls, R.id.editText_divn1, "3");
        type(ls, R.id.editText_divn2, "2");
        assertArrayEquals(new String[]{"63\u00b026\u203206\u2033", "22.3607", "12.0000"}, hdv());
        assertEquals(View.INVISIBLE, ls.findViewById(R.id.editText_Line_dist).getVisibility());
        ls.findViewById(R.id.btn_input).performClick();
        typed(ls, "90", "0", "0", "90", "0", "0", "20");
        r = openResult(ls, "LineDivide");
        assertEquals(Arrays.asList("Forward/back OK", "0.000", "Right", "10.000", "Up", "2.000", "Right", "10.000"),
                Arrays.asList(guide(r)));
        assertEquals(View.INVISIBLE, r.findViewById(R.id.tv_dist2bp_val).getVisibility());
    }

    /** Pro mode: a stored height of 0 is filled from the point; a typed EP height replaces B's. */
    @Test
    public void proModeTypedHeightsReplaceStoredOnes() {
        MainActivity.sp.edit().putBoolean("ModePro", true).putString("lbpname", "A").putString("lepname", "B")
                .putString("loff_wide", "5").putInt("LineMode", 1).putString("line_dist", "10").commit();
        start();
        assertEquals("10.000", text(ls, R.id.editText_bph));
        type(ls, R.id.editText_eph, "16");
        assertEquals("12.0000", text(ls, R.id.tv_ans_Vval));
    }

    /** Pro mode with EP not yet named: BP's restored height stays as it was. */
    @Test
    public void proModeKeepsRestoredBpHeightWithoutEp() {
        MainActivity.sp.edit().putBoolean("ModePro", true).putString("lbpname", "A").putString("BPH", "12.500")
                .putString("lepname", "").commit();
        start();
        assertEquals("12.500", text(ls, R.id.editText_bph));
    }

    /** An offset that cannot be read, or a point that is not found, is reported, not passed over. */
    @Test
    public void unusableInputIsReported() {
        MainActivity.sp.edit().putString("lbpname", "A").putString("lepname", "B").putString("loff_wide", "5")
                .putInt("LineMode", 1).putString("line_dist", "10").commit();
        start();
        assertEquals("45\u00b000\u203200\u2033", text(ls, R.id.tv_ans_Hval));
        type(ls, R.id.editText_offW, "");
        assertEquals(ls.getString(R.string.msg_cannot_calc), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        type(ls, R.id.aCmpTV_epname, "C");
        type(ls, R.id.editText_offW, "5");
        assertEquals(ls.getString(R.string.msg_cannot_calc), ShadowToast.getTextOfLatestToast());
    }

    /**
     * calc rules under LineSet and Result: the foot of a perpendicular before BP and beyond EP
     * (signed distances, height carried along the grade), a left offset and a mid point on a
     * 3-4-5 line S (0,0,0) - E (30,40,10): unit (0.6,0.8), right normal (-0.8,0.6).
     */
    @Test
    public void lineRulesOnSlopedDiagonal() {
        double[] s = {0, 0, 0}, e = {30, 40, 10};
        double[] before = calc.GetVerticalPoint(new double[]{-10, -5, 0}, s, e);
        assertArrayEquals(new double[]{-6, -8, -2, 60}, new double[]{before[0], before[1], before[2], before[5]}, 1e-9);
        assertEquals(-10, before[4], 1e-9);
        double[] beyond = calc.GetVerticalPoint(new double[]{40, 45, 0}, s, e);
        assertArrayEquals(new double[]{36, 48, 12, 60, -10},
                new double[]{beyond[0], beyond[1], beyond[2], beyond[4], beyond[5]}, 1e-9);

        assertArrayEquals(new double[]{4, -3, 0, 34, 37, 10}, calc.GetLineOffset(s, e, 5, -1), 1e-9);
        assertArrayEquals(new double[]{15, 20, 5}, calc.GetMidPoint(s, e, 25), 1e-9);
    }
}

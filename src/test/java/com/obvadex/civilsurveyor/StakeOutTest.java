package com.obvadex.civilsurveyor;

import static com.obvadex.civilsurveyor.TestScreens.db;
import static com.obvadex.civilsurveyor.TestScreens.dialog;
import static com.obvadex.civilsurveyor.TestScreens.guide;
import static com.obvadex.civilsurveyor.TestScreens.measured;
import static com.obvadex.civilsurveyor.TestScreens.opened;
import static com.obvadex.civilsurveyor.TestScreens.point;
import static com.obvadex.civilsurveyor.TestScreens.press;
import static com.obvadex.civilsurveyor.TestScreens.startMain;
import static com.obvadex.civilsurveyor.TestScreens.station;
import static com.obvadex.civilsurveyor.TestScreens.text;
import static com.obvadex.civilsurveyor.TestScreens.type;
import static com.obvadex.civilsurveyor.TestScreens.typed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Station TP (100,100) with instrument height (IH, elevation of the axis) 11.5 and pole 1.5;
 * backsight BS due north (N is x, E is y). Stake point P1 is 10 m east of TP at height 12.
 */
@RunWith(RobolectricTestRunner.class)
public class StakeOutTest {

    @Before
    public void setUp() {
        startMain();
        point("TP", "100", "100", "10");
        point("BS", "200", "100", "10");
        point("P1", "100", "110", "12");
        station("11.500", "1.500");
    }

    /** Opens Result_Activity with a keyword, as the setting-out screens do. */
    private static Result_Activity result(String keyword) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), Result_Activity.class).putExtra("keyword", keyword);
        return Robolectric.buildActivity(Result_Activity.class, i).setup().get();
    }

    /**
     * Reading typed in Input_Activity: HA 0°, zenith 90°, 8 m puts the pole at (108,100), height
     * 11.5 - 1.5 = 10. Facing the instrument (south), P1 is 8 m ahead and 10 m to the left (east),
     * 2 m higher; 12.806 m in all.
     */
    @Test
    public void stakeOutGuidesToChosenPointAndRecordsIt() {
        StakeOut so = Robolectric.buildActivity(StakeOut.class).setup().get();
        type(so, R.id.aCmpTV_stakename, "P1");
        assertEquals("90\u00b000\u203200\u2033", text(so, R.id.tv_ans_Hval));
        assertEquals("10.0000", text(so, R.id.tv_ans_Dval));
        assertEquals("12.0000", text(so, R.id.tv_ans_Vval));

        so.findViewById(R.id.btn_input).performClick();
        typed(so, "0", "0", "0", "90", "0", "0", "8");

        Intent ri = opened(so, Result_Activity.class);
        Result_Activity r = Robolectric.buildActivity(Result_Activity.class, ri).setup().get();
        assertEquals(Arrays.asList("Forward", "8.000", "Left", "10.000", "Up", "2.000", "Ahead left", "12.806"),
                Arrays.asList(guide(r)));
        assertEquals("12.000", text(r, R.id.tv_fh_val));

        type(r, R.id.aCmpTV_newname, "M1");
        r.findViewById(R.id.btn_rec).performClick();
        press(AlertDialog.BUTTON_POSITIVE);
        String[] row = calc.ptnameGetdata("M1", db());
        assertEquals(Arrays.asList("108.0000", "100.0000", "10.0000", "1.500", "TP", "BS"),
                Arrays.asList(row).subList(0, 6));
        assertEquals("M2", text(r, R.id.aCmpTV_newname));
    }

    /**
     * A measure from Result_Activity's own button (stand-in Topcon: HA 90°, zenith 90°, 12 m) puts
     * the pole at (100,112), height 10. The target (100,110,12) is 2 m ahead, 2 m up; a 0.5 m
     * pole then gives 11 and 1 m up. Target (102,112): 2 m right, mirrored shown as left. Record
     * under P1's name then replaces P1.
     */
    @Test
    public void resultRecomputesForPoleHeightAndMirrorsGuidance() {
        Result_Activity.calc_pt = new double[]{100, 110, 12};
        Result_Activity r = result("StakeOut");
        r.findViewById(R.id.btn_ok).performClick();
        measured(r, "00012000", "0900000", "0900000");
        assertEquals(Arrays.asList("Forward", "2.000", "Left/right OK", "0.000", "Up", "2.000", "Ahead", "2.000"),
                Arrays.asList(guide(r)));

        type(r, R.id.editText_ph, "0.5");
        assertEquals("0.5", MainActivity.sp.getString("PH", ""));
        assertEquals("1.000", text(r, R.id.tv_dir_UDdist));

        Result_Activity.calc_pt = new double[]{102, 112, 11};
        type(r, R.id.editText_ph, "0.50");
        assertEquals(Arrays.asList("Right", "2.000", "Right"),
                Arrays.asList(text(r, R.id.tv_dir_LRttl), text(r, R.id.tv_dir_LRdist), text(r, R.id.tv_dir_Dttl)));
        MainActivity.sp.edit().putInt("GuideMsg", 1).commit();
        type(r, R.id.editText_ph, "0.500");
        assertEquals(Arrays.asList("Left", "2.000", "Left"),
                Arrays.asList(text(r, R.id.tv_dir_LRttl), text(r, R.id.tv_dir_LRdist), text(r, R.id.tv_dir_Dttl)));

        type(r, R.id.aCmpTV_newname, "P1"); // an existing name is updated in place
        r.findViewById(R.id.btn_rec).performClick();
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Point updated.", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("100.0000", "112.0000", "11.0000"),
                Arrays.asList(calc.ptnameGetdata("P1", db())).subList(0, 3));
    }

    /**
     * The eight direction sectors, normal and mirrored. Pole at (108,100) facing the instrument
     * (south): ahead is -N, right is -E.
     */
    @Test
    public void directionSectorsNormalAndMirrored() {
        iRS232C_Activity.dbl_HA = 0;
        iRS232C_Activity.dbl_VA = Math.PI / 2;
        iRS232C_Activity.dbl_SD = 8;
        Result_Activity.calc_pt = new double[]{106, 100, 10};
        Result_Activity r = result("StakeOut");
        double[][] off = {{-2, 0}, {-2, -2}, {0, -2}, {2, -2}, {2, 0}, {2, 2}, {0, 2}, {-2, 2}};
        String[] normal = {"Ahead", "Ahead right", "Right", "Back right", "Back", "Back left", "Left", "Ahead left"};
        String[] mirror = {"Ahead", "Ahead left", "Left", "Back left", "Back", "Back right", "Right", "Ahead right"};
        for (int g = 0; g < 2; g++) {
            MainActivity.sp.edit().putInt("GuideMsg", g).commit();
            for (int k = 0; k < off.length; k++) {
                Result_Activity.calc_pt = new double[]{108 + off[k][0], 100 + off[k][1], 10};
                type(r, R.id.editText_ph, k % 2 == 0 ? "1.5" : "1.50");
                assertEquals("GuideMsg " + g + " case " + k, (g == 0 ? normal : mirror)[k], text(r, R.id.tv_dir_Dttl));
            }
        }
    }

    /** Pro mode: the typed stake height replaces the stored Z, on StakeOut and in the guidance. */
    @Test
    public void proModeStakeHeightReplacesStoredHeight() {
        MainActivity.sp.edit().putBoolean("ModePro", true).putString("stakename", "P1")
                .putString("KUIH", "13.250").commit();
        StakeOut so = Robolectric.buildActivity(StakeOut.class).setup().get();
        assertEquals("13.250", text(so, R.id.editText_kuih));
        assertEquals("13.2500", text(so, R.id.tv_ans_Vval));
        iRS232C_Activity.dbl_HA = Math.PI / 2;
        iRS232C_Activity.dbl_VA = Math.PI / 2;
        iRS232C_Activity.dbl_SD = 10;
        assertEquals("13.250", text(result("StakeOut"), R.id.tv_fh_val));
    }

    /** Without a stored backsight, neither measure nor input opens anything; a message names BP. */
    @Test
    public void missingBacksightOpensNothing() {
        MainActivity.sp.edit().putString("bsname", "XX").commit();
        StakeOut so = Robolectric.buildActivity(StakeOut.class).setup().get();
        so.findViewById(R.id.btn_input).performClick();
        so.findViewById(R.id.btn_ok).performClick();
        assertNull(shadowOf(so).getNextStartedActivityForResult());
        String msg = dialog();
        assertTrue(msg, msg.startsWith(" BP"));
    }
}

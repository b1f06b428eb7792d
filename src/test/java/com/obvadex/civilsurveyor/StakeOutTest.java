package com.obvadex.civilsurveyor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.ftdi.j2xx.D2xxManager;
import com.ftdi.j2xx.FT_Device;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Station TP (100,100) with instrument height (IH, elevation of the axis) 11.5 and pole 1.5;
 * backsight BS due north (N is x, E is y). Stake point P1 is 10 m east of TP at height 12.
 */
@RunWith(RobolectricTestRunner.class)
public class StakeOutTest {
    private SQLiteDatabase db;

    @Before
    public void setUp() {
        // MainActivity sets MainActivity.sp and, unregistered, opens UserRegist_Activity: drop that.
        shadowOf(Robolectric.buildActivity(MainActivity.class).setup().get()).getNextStartedActivityForResult();
        db = new DBHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        addPoint(db, "TP", "100", "100", "10");
        addPoint(db, "BS", "200", "100", "10");
        addPoint(db, "P1", "100", "110", "12");
        MainActivity.sp.edit().putString("tpname", "TP").putString("bsname", "BS")
                .putString("IH", "11.500").putString("PH", "1.500").commit();
    }

    static void addPoint(SQLiteDatabase db, String name, String n, String e, String z) {
        ContentValues cv = new ContentValues();
        cv.put("ptname", name);
        cv.put("n", n);
        cv.put("e", e);
        cv.put("z", z);
        db.insert("coordinates", null, cv);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /** Opens Result_Activity with a keyword, as the setting-out screens do. */
    private static Result_Activity result(String keyword) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), Result_Activity.class).putExtra("keyword", keyword);
        return Robolectric.buildActivity(Result_Activity.class, i).setup().get();
    }

    /** Input_Activity, as opened by the caller's input button: HA d m s, VA d m s, horizontal distance. */
    static void typeReading(Activity caller, String... vals) {
        Intent in = shadowOf(caller).getNextStartedActivityForResult().intent;
        assertEquals(Input_Activity.class.getName(), in.getComponent().getClassName());
        Input_Activity inp = Robolectric.buildActivity(Input_Activity.class, in).setup().get();
        int[] ids = {R.id.editText_HD, R.id.editText_HM, R.id.editText_HS, R.id.editText_VD,
                R.id.editText_VM, R.id.editText_VS, R.id.editText_Hdist};
        for (int k = 0; k < ids.length; k++) type(inp, ids[k], vals[k]);
        inp.findViewById(R.id.btn_ok).performClick();
        shadowOf(caller).receiveResult(in, shadowOf(inp).getResultCode(), shadowOf(inp).getResultIntent());
    }

    /** iRS232C_Activity, as opened by the caller's measure button, with a stand-in Topcon replying. */
    static void measureTopcon(Activity caller, String data) {
        D2xxManager.detachAll();
        FT_Device dev = D2xxManager.attach();
        Intent in = shadowOf(caller).getNextStartedActivityForResult().intent;
        assertEquals(iRS232C_Activity.class.getName(), in.getComponent().getClassName());
        iRS232C_Activity rs = Robolectric.buildActivity(iRS232C_Activity.class, in).setup().get();
        for (String s : new String[]{"\u0006", data}) {
            dev.hand(s.getBytes(StandardCharsets.US_ASCII));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        shadowOf(caller).receiveResult(in, shadowOf(rs).getResultCode(), null);
    }

    static String[] guide(Activity r) {
        return new String[]{text(r, R.id.tv_dir_FBttl), text(r, R.id.tv_dir_FBdist), text(r, R.id.tv_dir_LRttl),
                text(r, R.id.tv_dir_LRdist), text(r, R.id.tv_dir_UDttl), text(r, R.id.tv_dir_UDdist),
                text(r, R.id.tv_dir_Dttl), text(r, R.id.tv_dir_Ddist)};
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
        typeReading(so, "0", "0", "0", "90", "0", "0", "8");

        Intent ri = shadowOf(so).getNextStartedActivityForResult().intent;
        assertEquals(Result_Activity.class.getName(), ri.getComponent().getClassName());
        Result_Activity r = Robolectric.buildActivity(Result_Activity.class, ri).setup().get();
        assertEquals(Arrays.asList("Forward", "8.000", "Left", "10.000", "Up", "2.000", "Ahead left", "12.806"),
                Arrays.asList(guide(r)));
        assertEquals("12.000", text(r, R.id.tv_fh_val));

        type(r, R.id.aCmpTV_newname, "M1");
        r.findViewById(R.id.btn_rec).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String[] row = calc.ptnameGetdata("M1", db);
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
        measureTopcon(r, "?+00012000m0900000+0900000d\u0003\r\n");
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
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Point updated.", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("100.0000", "112.0000", "11.0000"),
                Arrays.asList(calc.ptnameGetdata("P1", db)).subList(0, 3));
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
        String msg = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(msg, msg.startsWith(" BP"));
    }
}

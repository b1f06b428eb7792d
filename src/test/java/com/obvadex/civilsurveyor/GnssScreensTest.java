/*
 * Drives the GNSS screens under Robolectric: Tracking_Topo averages a set number of fixes into one
 * stored point, Tracking_Result guides to a stake point picked on StakeOut and records the ground
 * point, and gnss_set_Activity stores base points, rotation, scale, ellipsoid and zone in
 * MainActivity.sp. Every test first runs setUp, which grants fine location and calls startMain so
 * the preferences and point database exist before a screen is built. Fixes go in through
 * TestScreens.fix as latitude, longitude and altitude. Results are read back from view text, from
 * preferences, or from the coordinates table through db and calc.ptnameGetdata.
 */
package com.obvadex.civilsurveyor;

import static com.obvadex.civilsurveyor.TestScreens.db;
import static com.obvadex.civilsurveyor.TestScreens.dialog;
import static com.obvadex.civilsurveyor.TestScreens.fix;
import static com.obvadex.civilsurveyor.TestScreens.idle;
import static com.obvadex.civilsurveyor.TestScreens.point;
import static com.obvadex.civilsurveyor.TestScreens.press;
import static com.obvadex.civilsurveyor.TestScreens.select;
import static com.obvadex.civilsurveyor.TestScreens.startMain;
import static com.obvadex.civilsurveyor.TestScreens.text;
import static com.obvadex.civilsurveyor.TestScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.widget.AutoCompleteTextView;
import android.widget.Spinner;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GnssScreensTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Granted before startMain, so each GNSS screen built in a test already holds location
        // permission.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        startMain();
    }

    /**
     * Builds the expected stored value from two screen readings: both are parsed, averaged and
     * formatted with calc.dbl2DecimalStr4; for example, readings "10.0000" and "11.0000" give 10.5
     * written to four decimals.
     */
    private static String mean(String a, String b) {
        return calc.dbl2DecimalStr4((Double.parseDouble(a) + Double.parseDouble(b)) / 2);
    }

    @Test
    public void trackingTopoRecordsMeanOfCountFixes() {
        // A count of 2 makes two fixes form one point; the angle parts -5, 30 and 15 come back
        // later in info05 as "-5.3015".
        MainActivity.sp.edit().putString("gnss_cnt", "2").putString("newname", "T1")
                .putString("gnss_dd", "-5").putString("gnss_mm", "30").putString("gnss_ss", "15").commit();
        Tracking_Topo a = Robolectric.buildActivity(Tracking_Topo.class).setup().get();
        // OK is pressed before any fix arrives, so the two fixes that follow are the ones
        // averaged.
        a.findViewById(R.id.btn_ok).performClick();
        fix(0, 99, 10);
        // The screen values are captured after each fix, so the stored mean is checked against
        // what the screen showed rather than against a hand-made projection.
        String[] first = {text(a, R.id.tv_n), text(a, R.id.tv_e), text(a, R.id.tv_z)};
        fix(0.00002, 99.00004, 11);
        String[] second = {text(a, R.id.tv_n), text(a, R.id.tv_e), text(a, R.id.tv_z)};

        Cursor c = db().rawQuery("select n, e, z, info06, info07, info08, info05 from coordinates where ptname = ?",
                new String[]{"T1"});
        // A single T1 row shows that the two fixes were merged into one point, not stored twice.
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals(mean(first[0], second[0]), c.getString(0));
        assertEquals(mean(first[1], second[1]), c.getString(1));
        assertEquals(mean(first[2], second[2]), c.getString(2));
        // info06 to info08 hold the averaged raw fix: (0 + 0.00002) / 2 latitude, (99 + 99.00004)
        // / 2 longitude and (10 + 11) / 2 altitude.
        assertEquals("0.00001000", c.getString(3));
        assertEquals("99.00002000", c.getString(4));
        assertEquals("10.5000", c.getString(5));
        assertTrue(c.getString(6).startsWith("-5.3015;"));   // the rotation angle, -5° 30' 15"
        c.close();
        // After recording, the name field moves on from T1 to T2.
        assertEquals("T2", text(a, R.id.aCmpTV_newname));
    }

    /** A device whose locale writes a decimal comma. */
    @Test
    @Config(qualifiers = "de")
    public void trackingTopoRecordsOnCommaLocaleDevice() {
        MainActivity.sp.edit().putString("gnss_cnt", "1").putString("newname", "T1").commit();
        Tracking_Topo a = Robolectric.buildActivity(Tracking_Topo.class).setup().get();
        a.findViewById(R.id.btn_ok).performClick();
        fix(0, 99, 10);
        // Under the "de" qualifier, E for 0N 99E is still expected as "500000.0000", written with
        // a dot.
        assertEquals("500000.0000", calc.ptnameGetdata("T1", db())[1]);
    }

    /** The count or the antenna height emptied while fixes come in or the screen is left. */
    @Test
    public void trackingTopoBearsEmptiedCountAndAntennaHeight() {
        ActivityController<Tracking_Topo> c = Robolectric.buildActivity(Tracking_Topo.class).setup();
        Tracking_Topo a = c.get();
        // With the count emptied, OK must show msg_cnt_error instead of starting.
        type(a, R.id.editText_cnt, "");
        a.findViewById(R.id.btn_ok).performClick();
        assertEquals(a.getString(R.string.msg_cnt_error), ShadowToast.getTextOfLatestToast());
        type(a, R.id.editText_ah, "");
        fix(0, 99, 10);
        // The pause and resume come while the antenna height is empty. Then the height 1.5 is
        // typed, and the next fix at altitude 10 must give ground 10 - 1.5 = 8.5.
        c.pause().resume();
        type(a, R.id.editText_ah, "1.5");
        fix(0.00001, 99, 10);
        assertEquals("8.5000", text(a, R.id.tv_gnss_z));
    }

    /** Fix at 0N 99E (zone 47: N 0, E 500000) and antenna 1.5 m; the stake point is 3 m N, 4 m E. */
    @Test
    public void trackingResultFromStakeOutGuidesAndRecords() {
        // The maker index is looked up by its name in stringArrayMakerList, so StakeOut takes its
        // GNSS path to Tracking_Result.
        int gnss = Arrays.asList(app.getResources().getStringArray(R.array.stringArrayMakerList)).indexOf("GNSSMode");
        MainActivity.sp.edit().putInt("Maker", gnss).putString("newname", "G1").putString("PH", "1.5")
                .putString("gnss_dd", "-5").putString("gnss_mm", "30").putString("gnss_ss", "15").commit();
        // S1 lies 3 m north and 4 m east of the fix's projected point (0, 500000) and is 10 m
        // high.
        point("S1", "3.000", "500004.000", "10.000");
        StakeOut so = Robolectric.buildActivity(StakeOut.class).setup().get();
        type(so, R.id.aCmpTV_stakename, "S1");
        so.findViewById(R.id.btn_ok).performClick();
        // The intent StakeOut starts is passed on to build Tracking_Result, so the stake point
        // reaches the new screen through its extras.
        Intent i = shadowOf(so).getNextStartedActivity();
        assertEquals(Tracking_Result.class.getName(), i.getComponent().getClassName());

        Tracking_Result a = Robolectric.buildActivity(Tracking_Result.class, i).setup().get();
        // Altitude 12.5 minus antenna 1.5 gives ground 11, so the stake at 10 is 1 m lower;
        // forward 3, right 4 and distance sqrt(9 + 16) = 5.
        fix(0, 99, 12.5);
        assertEquals("3.000", text(a, R.id.tv_dir_FBdist));
        assertEquals("4.000", text(a, R.id.tv_dir_LRdist));
        assertEquals("5.000", text(a, R.id.tv_dir_Ddist));
        assertEquals("1.000", text(a, R.id.tv_dir_UDdist));

        a.findViewById(R.id.btn_rec).performClick();
        // Recording asks first; only the positive answer stores G1.
        press(AlertDialog.BUTTON_POSITIVE);
        String[] row = calc.ptnameGetdata("G1", db());
        // Fields 0 to 2 are the ground N, E and Z; row[9] keeps the raw longitude and row[7]
        // carries the rotation angle text.
        assertEquals(Arrays.asList("0.0000", "500000.0000", "11.0000"), Arrays.asList(row).subList(0, 3));
        assertEquals("99.00000000", row[9]);
        assertTrue(row[7].startsWith("_ang_-5.3015_cdt_"));   // the rotation angle, -5° 30' 15"
        assertEquals("G2", text(a, R.id.editText_newname));

        type(a, R.id.editText_ah, "");   // a fix while the antenna height is emptied
        fix(0.00001, 99, 12.5);
        // A fix while the antenna height is empty shows the star placeholder in place of a
        // northing.
        assertEquals("******.****", text(a, R.id.tv_n));
    }

    @Test
    public void gnssSetStoresFields() {
        gnss_set_Activity a = Robolectric.buildActivity(gnss_set_Activity.class).setup().get();
        type(a, R.id.aCmpTV_ptn0, "P0");
        type(a, R.id.aCmpTV_ptn1, "P1");
        type(a, R.id.editText_DD, "1");
        type(a, R.id.editText_MM, "2");
        type(a, R.id.editText_SS, "3");
        type(a, R.id.editText_scale, "1.5");
        // The click turns cb_adjust on, which is why GnssAdjust is expected true.
        a.findViewById(R.id.cb_adjust).performClick();
        a.findViewById(R.id.b_Set).performClick();

        assertTrue(a.isFinishing());
        // Ellipsoid and zone are left untouched here, so the stored defaults are WGS84 and zone
        // 47, with id_zone 46, one below the zone number.
        assertEquals(Arrays.asList("P0", "P1", "1", "2", "3", "1.5", "WGS84", "47"),
                Arrays.asList(sp("gnss_ptn0"), sp("gnss_ptn1"), sp("gnss_dd"), sp("gnss_mm"), sp("gnss_ss"),
                        sp("gnss_scale"), sp("ellipsoid"), sp("zone")));
        assertEquals(46L, MainActivity.sp.getLong("id_zone", -1));
        assertTrue(MainActivity.sp.getBoolean("GnssAdjust", false));
    }

    private static String sp(String key) {
        // A missing key gives null, so an unset preference fails the equality checks.
        return MainActivity.sp.getString(key, null);
    }

    @Test
    public void japanEllipsoidSwitchesZoneList() {
        gnss_set_Activity a = Robolectric.buildActivity(gnss_set_Activity.class).setup().get();
        Spinner zone = a.findViewById(R.id.spin_zone);
        // Choosing JapanGRS80 swaps the zone spinner to 19 entries with zone 9 selected; choosing
        // position 0 later brings back 60 entries.
        select(a, R.id.spin_ellipsoid, Arrays.asList(CoordinateConvert.ellipsoid).indexOf("JapanGRS80"));
        assertEquals(19, zone.getAdapter().getCount());
        assertEquals("9", zone.getSelectedItem());
        a.findViewById(R.id.b_Cancel).performClick();
        // These values are checked after Cancel, so ellipsoid and zone are expected to be stored
        // when they are picked, not only by b_Set.
        assertEquals(Arrays.asList("JapanGRS80", "9"), Arrays.asList(sp("ellipsoid"), sp("zone")));
        assertEquals(8L, MainActivity.sp.getLong("id_zone", -1));

        select(a, R.id.spin_ellipsoid, 0);
        assertEquals(60, zone.getAdapter().getCount());
    }

    /** The second base point's Show button and suggestions (they were not joined). */
    @Test
    public void secondBasePointShowsAndSuggests() {
        // B1 is stored before the screen opens, so it appears as the first suggestion for the
        // second base point.
        point("B1", "10.000", "20.000", "30.000");
        gnss_set_Activity a = Robolectric.buildActivity(gnss_set_Activity.class).setup().get();
        AutoCompleteTextView ptn1 = a.findViewById(R.id.aCmpTV_ptn1);
        assertEquals("B1", ptn1.getAdapter().getItem(0));
        a.findViewById(R.id.cb_adjust).performClick();
        ptn1.setText("B1");
        a.findViewById(R.id.btn_xyz_ptn1).performClick();
        String msg = dialog();
        // With cb_adjust checked, Show for the second base point must open a dialog that names B1
        // and holds its N and E.
        assertTrue(msg, msg.contains("B1") && msg.contains("10.000") && msg.contains("20.000"));
    }
}

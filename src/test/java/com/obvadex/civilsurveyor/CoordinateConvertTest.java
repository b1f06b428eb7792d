package com.obvadex.civilsurveyor;

import static com.obvadex.civilsurveyor.TestScreens.startMain;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CoordinateConvertTest {
    private static final String[] NONE = {"", "", "", "", "", "", "", "", "", "", ""};

    @Before
    public void setUp() {
        startMain();
        MainActivity.sp.edit().putString("zone", "47").putString("ellipsoid", "WGS84").commit();
    }

    private static String[] pt(double n, double e, double z, double lat, double lon, double h) {
        return new String[]{"" + n, "" + e, "" + z, "", "", "", "", "", "" + lat, "" + lon, "" + h};
    }

    private static void adjust(String dd, String mm, String ss, String scale) {
        MainActivity.sp.edit().putBoolean("GnssAdjust", true).putString("gnss_dd", dd)
                .putString("gnss_mm", mm).putString("gnss_ss", ss).putString("gnss_scale", scale).commit();
    }

    /**
     * References from a throwaway mpmath script, by two methods that agreed to 1e-7 m: the exact
     * transverse Mercator (complex isometric latitude inverted by Newton, complex meridian arc by
     * numerical quadrature) and Redfearn's series with a numerically integrated meridian arc.
     */
    @Test
    public void latLon2NEMatchesIndependentReferences() {
        assertArrayEquals(new double[]{3945848.96466, 386841.86927},
                CoordinateConvert.LatLon2NE(35.65, 139.75, "54", "WGS84"), 1e-3);
        assertArrayEquals(new double[]{6253018.16929, 333471.81485},
                CoordinateConvert.LatLon2NE(-33.85, 151.2, "56", "WGS84"), 1e-3);
        // Japan zone IX: origin 36N 139d50'E
        assertArrayEquals(new double[]{-35500.53367, -5732.77418},
                CoordinateConvert.LatLon2NE(35.68, 139.77, "9", "JapanGRS80"), 1e-3);
        assertArrayEquals(new double[]{-35496.76466, -5732.08964},
                CoordinateConvert.LatLon2NE(35.68, 139.77, "9", "JapanBessel"), 1e-3);
        assertArrayEquals(new double[]{0, 0},
                CoordinateConvert.LatLon2NE(36, 139 + 50 / 60.0, "9", "JapanGRS80"), 1e-6);
    }

    @Test
    public void adjustmentOffReturnsPointAsIs() {
        MainActivity.sp.edit().putBoolean("GnssAdjust", false).commit();
        assertArrayEquals(new double[]{1.5, 2.5, 3.5},
                CoordinateConvert.Move_Rotate_ScalePt(1.5, 2.5, 3.5, NONE, NONE, null), 0);
    }

    /** pt0's GNSS position is 0N 99E, on zone 47's central meridian: N 0, E 500000 exactly. */
    @Test
    public void basePointAloneAppliesShiftAngleAndScale() {
        adjust("-30", "15", "36", "2");
        String[] p0 = pt(1000, 2000, 50, 0, 99, 40);
        double b = Math.toRadians(-30.26);
        // 10 m grid north of pt0, bearing turned by -30d15'36", doubled; Z + 50 - 40
        assertArrayEquals(new double[]{1000 + 20 * Math.cos(b), 2000 + 20 * Math.sin(b), 55},
                CoordinateConvert.Move_Rotate_ScalePt(10, 500000, 45, p0, NONE, null), 1e-6);
        assertThrows(NumberFormatException.class,
                () -> CoordinateConvert.Move_Rotate_ScalePt(10, 500000, 45, NONE, NONE, null));
    }

    @Test
    public void secondBasePointTakesOutRotationAndScale() {
        adjust("0", "0", "0", "1");
        // site = (1000, 2000) + 1.25 * R(40 deg) * (gnss - gnss0), bearings clockwise from N
        double k = 1.25, r = Math.toRadians(40), c = Math.cos(r), s = Math.sin(r);
        double[] g1 = CoordinateConvert.LatLon2NE(0.01, 99.02, "47", "WGS84");
        double dn = g1[0], de = g1[1] - 500000;
        String[] p0 = pt(1000, 2000, 0, 0, 99, 0);
        String[] p1 = pt(1000 + k * (dn * c - de * s), 2000 + k * (dn * s + de * c), 0, 0.01, 99.02, 0);
        // a point 30 m north, 40 m east of pt0 in GNSS grid
        double[] want = {1000 + k * (30 * c - 40 * s), 2000 + k * (30 * s + 40 * c), 7};
        assertArrayEquals(want, CoordinateConvert.Move_Rotate_ScalePt(30, 500040, 7, p0, p1, null), 1e-6);
    }
}

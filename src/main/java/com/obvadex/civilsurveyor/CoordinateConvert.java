/*
 * Converts latitude and longitude to grid northing and easting, then moves, rotates and scales a
 * GNSS grid point onto site coordinates. LatLon2NE picks the origin, ellipsoid and scale factor,
 * and calls tm twice: once for the point and once for the origin latitude. It then differences the
 * two northings. Move_Rotate_ScalePt reads its settings from MainActivity.sp, so that field must
 * be set first. It builds the base points' grid positions through LatLon2NE and applies one shift,
 * one rotation and one scale.
 */
package com.obvadex.civilsurveyor;

import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

/**
 * Latitude/longitude to plane coordinates (transverse Mercator, Krüger's series) and the move,
 * rotation and scaling of a GNSS point onto the site's own coordinates.
 */
public class CoordinateConvert {

    // gnss_set の楕円体リスト（位置0が既定値）
    static String[] ellipsoid = {"WGS84", "JapanGRS80", "JapanBessel"};

    // UTM ゾーン "1"～"60"
    static String[] zone = numbers(60);

    // 平面直角座標系 I～XIX 系
    static String[] zone_jpn = numbers(19);

    // 平面直角座標系の原点 {緯度, 経度} (度, 分)
    private static final double[][] JPN_ORIGIN = {
            {33, 0, 129, 30}, {33, 0, 131, 0}, {36, 0, 132, 10}, {33, 0, 133, 30}, {36, 0, 134, 20},
            {36, 0, 136, 0}, {36, 0, 137, 10}, {36, 0, 138, 30}, {36, 0, 139, 50}, {40, 0, 140, 50},
            {44, 0, 140, 15}, {44, 0, 142, 15}, {44, 0, 144, 15}, {26, 0, 142, 0}, {26, 0, 127, 30},
            {26, 0, 124, 0}, {26, 0, 131, 0}, {20, 0, 136, 0}, {26, 0, 154, 0}};

    /**
     * Builds spinner labels counting from 1, so numbers(3) gives {"1", "2", "3"}.
     */
    private static String[] numbers(int cnt) {
        String[] s = new String[cnt];
        for (int i = 0; i < cnt; i++) {
            s[i] = String.valueOf(i + 1);
        }
        return s;
    }

    /**
     * {N, E} in metres. JapanGRS80 / JapanBessel: plane rectangular zone, k0 = 0.9999, no false
     * origin. Otherwise UTM on WGS84 (k0 = 0.9996, E0 = 500000, N0 = 10000000 south of the equator).
     */
    static double[] LatLon2NE(double lat, double lon, String zone, String ellipsoid) {
        // A zone that is not an integer throws NumberFormatException. For the Japanese ellipsoids,
        // a zone outside 1 to 19 overruns JPN_ORIGIN.
        int z = Integer.parseInt(zone.trim());
        double a, f, k0, lat0, lon0, n0 = 0, e0 = 0;
        if (ellipsoid.equals("JapanGRS80") || ellipsoid.equals("JapanBessel")) {
            double[] o = JPN_ORIGIN[z - 1];
            // The minutes are divided as doubles, so zone 9's {36, 0, 139, 50} gives lat0 36.0 and
            // lon0 139.8333.
            lat0 = o[0] + o[1] / 60;
            lon0 = o[2] + o[3] / 60;
            k0 = 0.9999;
            if (ellipsoid.equals("JapanGRS80")) {
                a = 6378137;
                f = 1 / 298.257222101;
            } else {
                a = 6377397.155;
                f = 1 / 299.152813;
            }
        } else {
            lat0 = 0;
            // The central meridian of UTM zone z is 6z - 183 degrees, so zone 47 gives 99 and zone
            // 54 gives 141.
            lon0 = 6 * z - 183;
            k0 = 0.9996;
            a = 6378137;
            f = 1 / 298.257223563;
            e0 = 500000;
            // The false northing depends on the point's own latitude, not on the zone.
            if (lat < 0) {
                n0 = 10000000;
            }
        }
        // tm gets the longitude relative to the central meridian. The second call, with dlon 0,
        // gives the meridian distance to lat0, and subtracting it makes the origin come out at N
        // 0; for UTM, lat0 is 0, so that term is 0.
        double[] p = tm(lat, lon - lon0, a, f);
        double[] p0 = tm(lat0, 0, a, f);
        return new double[]{n0 + k0 * (p[0] - p0[0]), e0 + k0 * p[1]};
    }

    // Krüger の級数 (n の5次まで)。戻り値は縮尺係数1の {x, y}
    private static double[] tm(double lat, double dlon, double a, double f) {
        // Third flattening; every series coefficient below is a power series in it.
        double n = f / (2 - f);
        double n2 = n * n, n3 = n2 * n, n4 = n3 * n, n5 = n4 * n;
        // Rectifying radius: the factor that turns the series' angle-like xi and eta into metres.
        double aa = a / (1 + n) * (1 + n2 / 4 + n4 / 64);
        double[] al = {
                n / 2 - 2 * n2 / 3 + 5 * n3 / 16 + 41 * n4 / 180 - 127 * n5 / 288,
                13 * n2 / 48 - 3 * n3 / 5 + 557 * n4 / 1440 + 281 * n5 / 630,
                61 * n3 / 240 - 103 * n4 / 140 + 15061 * n5 / 26880,
                49561 * n4 / 161280 - 179 * n5 / 168,
                34729 * n5 / 80640};
        // First eccentricity, rewritten in terms of n; squaring it gives f(2 - f).
        double e = 2 * Math.sqrt(n) / (1 + n);
        double phi = Math.toRadians(lat), lam = Math.toRadians(dlon);
        double s = Math.sin(phi);
        // t is the tangent of the conformal latitude, obtained from the isometric latitude by
        // sinh.
        double t = Math.sinh(atanh(s) - e * atanh(e * s));
        // Spherical transverse Mercator coordinates on the conformal sphere; the loop below
        // corrects them to the ellipsoid.
        double xi1 = Math.atan2(t, Math.cos(lam));
        double eta1 = atanh(Math.sin(lam) / Math.sqrt(1 + t * t));
        double xi = xi1, eta = eta1;
        for (int j = 1; j <= 5; j++) {
            xi += al[j - 1] * Math.sin(2 * j * xi1) * Math.cosh(2 * j * eta1);
            eta += al[j - 1] * Math.cos(2 * j * xi1) * Math.sinh(2 * j * eta1);
        }
        return new double[]{aa * xi, aa * eta};
    }

    private static double atanh(double x) {
        return 0.5 * Math.log((1 + x) / (1 - x));
    }

    /**
     * {N, E, Z} in site coordinates. pt0 / pt1 are calc.ptnameGetdata rows (n, e, z, info01..08;
     * info06..08 = GNSS latitude, longitude, height). A base point without the data it needs
     * throws.
     */
    static double[] Move_Rotate_ScalePt(double n, double e, double z, String[] pt0, String[] pt1,
                                        SQLiteDatabase db) {
        // This is static state set in MainActivity.onCreate; before that it is null.
        SharedPreferences sp = MainActivity.sp;
        // With adjustment off, pt0, pt1 and db are never read, so empty rows are accepted.
        if (!sp.getBoolean("GnssAdjust", false)) {
            return new double[]{n, e, z};
        }
        String s_zone = sp.getString("zone", "47");
        String s_ellipsoid = sp.getString("ellipsoid", "WGS84");

        // 基準点0：現場座標とGNSS座標
        double n0 = Double.parseDouble(pt0[0]);
        // Rows are n, e, z, then info01 to info08 at indices 3 to 10: latitude is at 8, longitude
        // at 9, and height at 10.
        double e0 = Double.parseDouble(pt0[1]);
        // The height shift is the base point's site Z minus its GNSS height. For example, 50 - 40
        // = 10, so a point at 45 returns 55.
        double dz = Double.parseDouble(pt0[2]) - Double.parseDouble(pt0[10]);
        double[] g0 = LatLon2NE(Double.parseDouble(pt0[8]), Double.parseDouble(pt0[9]), s_zone, s_ellipsoid);

        // 設定の回転角（度分秒）と縮尺
        double dd = Double.parseDouble(sp.getString("gnss_dd", "0"));
        // copySign gives minutes and seconds the sign of the degrees, so "-30", "15", "36" gives
        // -30.26 degrees. A typed "-0" parses as -0.0 and still makes them negative.
        double ang = Math.toRadians(dd + Math.copySign(Double.parseDouble(sp.getString("gnss_mm", "0")) / 60
                + Double.parseDouble(sp.getString("gnss_ss", "0")) / 3600, dd));
        double scale = Double.parseDouble(sp.getString("gnss_scale", "1.000000"));

        // 基準点1があれば、方向角の差と距離の比を加える
        try {
            // If a field of pt1 fails to parse, the exception is swallowed before ang or scale
            // changes, so only the settings' angle and scale apply.
            double n1 = Double.parseDouble(pt1[0]);
            double e1 = Double.parseDouble(pt1[1]);
            double[] g1 = LatLon2NE(Double.parseDouble(pt1[8]), Double.parseDouble(pt1[9]), s_zone, s_ellipsoid);
            // This adds the difference between the site bearing and the GNSS bearing of the line
            // from base 0 to base 1. The scale takes the ratio of their horizontal lengths.
            ang += calc.GetDirectAngle(n0, e0, n1, e1) - calc.GetDirectAngle(g0[0], g0[1], g1[0], g1[1]);
            scale *= calc.GetHlen(n0, e0, n1, e1) / calc.GetHlen(g0[0], g0[1], g1[0], g1[1]);
        } catch (Exception ex) {
        }

        // The offset is taken from base 0's GNSS grid position, and base 0's site coordinates are
        // added back afterwards.
        double dn = n - g0[0];
        double de = e - g0[1];
        // This is a clockwise rotation by ang for bearings measured from north. A point 10 m due
        // north, with ang -30.26 degrees and scale 2, lands at bearing -30.26 degrees and 20 m
        // from base 0.
        double c = Math.cos(ang), s = Math.sin(ang);
        return new double[]{n0 + scale * (dn * c - de * s), e0 + scale * (dn * s + de * c), z + dz};
    }
}

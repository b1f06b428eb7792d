/*
 * Plain JUnit tests of calc's numeric rules, with no Android runtime. The rules checked are packed
 * D.MMSS angle conversions with carries, clockwise bearings from north, coordinates from a
 * bearing, two-distance resection with side choice and rejection, and three-point averaging.
 */
package com.obvadex.civilsurveyor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The rules under the survey screens: DMS conversions, bearings, resection, averaging. */
public class CalcRulesTest {
    private static final double PI = Math.PI;

    /**
     * Builds the decimal-degree value of an angle from degrees, minutes and seconds, for comparing
     * against calc's packed D.MMSS forms.
     */
    private static double dms(double d, double m, double s) {
        return d + m / 60 + s / 3600;
    }

    @Test
    public void dmsToDecimalKeepsWholeMinutes() throws Exception {
        // Input is packed D.MMSS, so 12.345650 means 12°34′56.5″. The negative case shows the sign
        // covers the minutes and seconds too.
        assertEquals(dms(45, 30, 0), calc.Change60to10(45.3000), 1e-9);    // lost a minute
        assertEquals(dms(0, 29, 0), calc.Change60to10(0.2900), 1e-9);      // gained 40"
        assertEquals(dms(1, 17, 0), calc.Change60to10(1.1700), 1e-9);
        assertEquals(dms(12, 34, 56.5), calc.Change60to10(12.345650), 1e-9);
        assertEquals(-dms(359, 59, 59), calc.Change60to10(-359.5959), 1e-9);
    }

    @Test
    public void decimalToDmsCarriesRoundedSeconds() throws Exception {
        // 45.5 degrees packs as 45.3000. 10°59′59.7″ rounds to 60 seconds and carries to 11.0.
        assertEquals(45.3, calc.Change10to60(45.5), 1e-9);
        assertEquals(11.0, calc.Change10to60(dms(10, 59, 59.7)), 1e-9);
        assertEquals(-0.0105, calc.Change10to60(-dms(0, 1, 5)), 1e-9);
        // 59.6 seconds rounds up and carries into the minutes, and the sign stays on the whole
        // string.
        assertEquals("-1°01′00″", calc.Change10toDHB(-dms(1, 0, 59.6)));
    }

    @Test
    public void bearingsFromNorthClockwiseInEveryQuadrant() {
        // These are eight unit steps around (5, 5), given as {dN, dE} from north clockwise. Step k
        // must give bearing k·45°.
        double[][] to = {{1, 0}, {1, 1}, {0, 1}, {-1, 1}, {-1, 0}, {-1, -1}, {0, -1}, {1, -1}};
        for (int k = 0; k < to.length; k++) {
            assertEquals("octant " + k, k * PI / 4, calc.GetDirectAngle(5, 5, 5 + to[k][0], 5 + to[k][1]), 1e-12);
        }
        // GetClockAngle gives the clockwise turn from the first bearing to the second, wrapping
        // past 2π: 315° to 45° is 90°, and the reverse is 270°.
        assertEquals(PI / 2, calc.GetClockAngle(7 * PI / 4, PI / 4), 1e-12);
        assertEquals(3 * PI / 2, calc.GetClockAngle(PI / 4, 7 * PI / 4), 1e-12);
    }

    @Test
    public void newPointWrapsBearingPastFullCircle() throws Exception {
        // backsight due west (270°), turned 180° more: due east
        double[] p = calc.GetNewCoordinate_radi(100, 100, 100, 50, PI, 10);
        // From station (100, 100), the backsight (100, 50) lies at 270°. Adding π gives 450°,
        // which wraps to 90°, so 10 m lands at (100, 110).
        assertEquals(100, p[0], 1e-9);
        assertEquals(110, p[1], 1e-9);
    }

    /** Known points (0,0) and (100,0); the station is (50,50) or its mirror (50,-50). */
    @Test
    public void resectionTakesTheSideOfTheMeasuredAngle() {
        double[] k1 = {0, 0, 0}, k2 = {100, 0, 0};
        // Each known point is 50√2 from both candidate stations, and the angle between them at
        // either candidate is π/2.
        double r = 50 * Math.sqrt(2);
        // The fourth element 1 marks success. The measured angle π/2 or 3π/2 picks the side of the
        // base line.
        assertArrayEquals(new double[]{50, 50, 0, 1}, calc.GetUnknownPt2(k1, k2, r, r, PI / 2), 1e-9);
        assertArrayEquals(new double[]{50, -50, 0, 1}, calc.GetUnknownPt2(k1, k2, r, r, 3 * PI / 2), 1e-9);
        assertArrayEquals(new double[]{50, 50, 0, 1}, calc.GetUnknownPt2B(k1, k2, r, r, PI / 2), 1e-9);
    }

    @Test
    public void resectionRefusesWeakOrImpossibleTriangles() {
        double[] k1 = {0, 0, 0}, k2 = {100, 0, 0};
        // Distances 50 + 50.05 barely exceed the 100 m base, so the station lies almost on the
        // line and is flagged 0.
        assertEquals(0, calc.GetUnknownPt2(k1, k2, 50, 50.05, PI)[3], 0);   // station nearly on the line
        assertEquals(0, calc.GetUnknownPt2(k1, k2, 40, 40, PI / 2)[3], 0);  // distances too short
    }

    @Test
    public void averageSkipsMissingPointsAndGivesLargestDeviation() {
        // A {0, 0, 0} point counts as missing. The result is the mean N, E, Z followed by the
        // largest deviation per axis: here (1, 2, 0).
        assertArrayEquals(new double[]{2, 4, 0, 1, 2, 0},
                calc.GetAverage3Pt(new double[]{1, 2, 0}, new double[]{3, 6, 0}, new double[]{0, 0, 0}), 1e-12);
        assertArrayEquals(new double[]{2, 3, 1, 1, 3, 0},
                calc.GetAverage3Pt(new double[]{1, 0, 1}, new double[]{3, 6, 1}, new double[]{2, 3, 1}), 1e-12);
        // With one point there is no spread, so the deviations come back as 99999. With none,
        // every field is -999.
        assertArrayEquals(new double[]{7, 8, 0, 99999, 99999, 99999},
                calc.GetAverage3Pt(new double[]{7, 8, 0}, new double[]{0, 0, 0}, new double[]{0, 0, 0}), 1e-12);
        assertArrayEquals(new double[]{0, 0, 0, -999, -999, -999},
                calc.GetAverage3Pt(new double[]{0, 0, 0}, new double[]{0, 0, 0}, new double[]{0, 0, 0}), 1e-12);
    }
}

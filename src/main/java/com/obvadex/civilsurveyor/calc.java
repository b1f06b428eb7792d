/*
 * Static survey geometry and data helpers: plane bearings and distances, traverse and intersection
 * construction, arc division, slope and vertical-angle reduction, degree–DMS conversion, number
 * formatting and point lookups in a SQLite "coordinates" table. Points travel as double arrays
 * whose indices 0, 1 and 2 are the two plane coordinates and the height. Angles are radians that
 * GetDirectAngle measures from the index-0 axis toward the index-1 axis, in [0, 2π). Most
 * constructions take a bearing from GetDirectAngle, add a turn, then step with cos/sin, and
 * GetClockAngle measures the turn between two bearings. The station-setup methods look up points
 * through ptnameGetdata, using names stored in SharedPreferences under "tpname" and "bsname", and
 * many methods catch exceptions and return zero-filled arrays or fixed markers instead of failing.
 */
package com.obvadex.civilsurveyor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class calc {

	/*****
	 * GetLineOffset 源点・終点よりoffset算出
	 ***/
	public static double[] GetLineOffset(double[] spnt, double[] epnt,
			double interval, int count) {

		// Result is [start x, start y, start z, end x, end y, end z] of a line shifted sideways by
		// interval * count.
		double[] pnt = { 0, 0, 0, 0, 0, 0 };

		double offset = interval * count;

		try {
			// From the start, turn +π/2 off the start→end bearing; from the end, turn 3π/2 off the
			// end→start bearing, which is the same absolute direction, so both ends move to the
			// same side and the line stays parallel. Example: start (0,0), end (10,0), interval 2,
			// count 3 gives (0,6) and (10,6).
			double[] retpnt1 = TraverseCalc(spnt[0], spnt[1], 0.0,
					epnt[0], epnt[1], 0.0,
					0.5 * Math.PI, offset);
			double[] retpnt2 = TraverseCalc(epnt[0], epnt[1], 0.0,
					spnt[0], spnt[1], 0.0,
					1.5 * Math.PI, offset);

			pnt[0] = retpnt1[0];
			pnt[1] = retpnt1[1];
			// Heights are copied unchanged from the inputs; only x and y are offset.
			pnt[2] = spnt[2];
			pnt[3] = retpnt2[0];
			pnt[4] = retpnt2[1];
			pnt[5] = epnt[2];
		} catch (Exception ex) {
			// An input array shorter than three elements ends here with all six values zero.
			pnt[0] = 0;
			pnt[1] = 0;
			pnt[2] = 0;
			pnt[3] = 0;
			pnt[4] = 0;
			pnt[5] = 0;
		}
		return pnt;
	}
	
	public static double[] GetMidPoint(double[] spnt, double[] epnt, double midLen) {
		
		double[] pnt = { 0, 0, 0 };
		
		try {
			
			double dH = epnt[0] - spnt[0];
			double dV = epnt[1] - spnt[1];
			double dZ = epnt[2] - spnt[2];
			
			double dist = Math.sqrt(Math.pow(dH, 2) + Math.pow(dV, 2));
			
			// Steps midLen along the horizontal unit direction, and z rises by dZ per unit of
			// horizontal distance, so midLen is a horizontal length. Example: (0,0,0)→(3,4,10)
			// with midLen 2.5 gives (1.5, 2, 5).
			double mX = spnt[0] + dH / dist * midLen;
			double mY = spnt[1] + dV / dist * midLen;
			double mZ = spnt[2] + dZ / dist * midLen;
			pnt[0] = mX;
			pnt[1] = mY;
			pnt[2] = mZ;
			
		} catch (Exception ex) {
			pnt = new double[]{ 0, 0, 0 };
		}
		return pnt;
	}

	/*****
	 * GetAvePoint 平均座標算出
	 ***/
	public static double[] GetAvePoint(double[] spnt, double[] epnt) {

		double[] pnt = { 0, 0, 0 };

		try {
			// Component-wise mean; a short array leaves all three values zero through the catch.
			pnt[0] = (epnt[0] + spnt[0]) / 2;
			pnt[1] = (epnt[1] + spnt[1]) / 2;
			pnt[2] = (epnt[2] + spnt[2]) / 2;
		} catch (Exception ex) {
			pnt[0] = 0;
			pnt[1] = 0;
			pnt[2] = 0;
		}

		return pnt;
	}

	public static double[] GetDistKobai(double[] sPnt, double[] tPnt) {
		
		// Result is [horizontal distance, slope distance, height difference, grade in percent,
		// slope ratio].
		double[] retDist = {0, 0, 0, 0, 0};
		
		double Hd = 0;
		double SD = 0;
		double gradePercent = 0;
		double absDz = 0;
		double slopeRatio = 0;
		
		double dX = tPnt[0] - sPnt[0];
		double dY = tPnt[1] - sPnt[1];
		double dZ = tPnt[2] - sPnt[2];
		
		Hd = Math.sqrt(Math.pow(dX, 2) + Math.pow(dY, 2));
		SD = Math.sqrt(Math.pow(Hd, 2) + Math.pow(dZ, 2));
		
		// With no horizontal separation, grade and ratio stay 0. Example: offsets (3,4,1) give Hd
		// 5, SD about 5.099, grade 20 and ratio 5, that is five horizontal per one vertical.
		if (Hd > 0) {
			// The sign of the grade follows dZ, while the ratio uses |dZ|, so it is never
			// negative.
			gradePercent = (dZ / Hd) * 100;
			try {
				absDz = Math.abs(dZ);
				slopeRatio = Hd / absDz;
			} catch (Exception e) {
				slopeRatio = 0;
			}
		}
		retDist[0] = Hd;
		retDist[1] = SD;
		retDist[2] = dZ;
		retDist[3] = gradePercent;
		retDist[4] = slopeRatio;

		return retDist;
	}
	
	/**
	 * Projects verticalPt (C) onto the line from sPnt (A) to ePnt (B) and returns [Dx, Dy, Dz, dc,
	 * Lad_L, Lbd_L] for the foot D. Example: A (0,0,10), B (10,0,20), C (4,3) gives D (4,0), Dz
	 * 14, dc -3, Lad_L 4, Lbd_L 6.
	 */
	public static double[] GetVerticalPoint(double[] verticalPt, double[] sPnt, double[] ePnt) {
		
		/*** 線分AB長 ***/
		double Lab = GetHlen(sPnt[0], sPnt[1], ePnt[0], ePnt[1]);
		/*** 線分AC長 ***/
		double Lac = GetHlen(sPnt[0], sPnt[1], verticalPt[0], verticalPt[1]);
		/*** 線分BC長 ***/
		double Lbc = GetHlen(verticalPt[0], verticalPt[1], ePnt[0], ePnt[1]);		
		
		double ac_ab = GetDirectAngle(sPnt[0], sPnt[1], verticalPt[0], verticalPt[1]);
		double ab = GetDirectAngle(sPnt[0], sPnt[1], ePnt[0], ePnt[1]);
		
		// The turn is measured from AC to AB, so the cosine gives the signed distance along the
		// line and the sine is negative when C lies counterclockwise of AB, as when C at (4,3)
		// yields dc = -3.
		double cd_ac = GetClockAngle(ac_ab, ab);
		double Lad = Lac * Math.cos(cd_ac);
		double dc = Lac * Math.sin(cd_ac);
		/*** 点Dの位置算出 ***/
		double[] dPnt = DirectTraverse(sPnt, ab, Lad);
		
		double bc_ab = GetDirectAngle(ePnt[0], ePnt[1], sPnt[0], sPnt[1]);
		double da_ab = GetDirectAngle(dPnt[0], dPnt[1], sPnt[0], sPnt[1]);
		double bc_bd = GetDirectAngle(ePnt[0], ePnt[1], dPnt[0], dPnt[1]);
		
		// The bearing D→A equals B→A (turn 0) when D is on A's B side and is opposite (turn π)
		// when D lies behind A; the sign test looks for a turn in (π/2, 3π/2), so Lad_L is
		// negative behind A.
		double da_bc = GetClockAngle(bc_ab, da_ab);
		// Likewise the bearing B→D matches B→A unless D lies past B, which makes Lbd_L negative
		// there.
		double db_bc = GetClockAngle(bc_ab, bc_bd);
		
		int Lad_sign = 1;
		if (da_bc > 0.5 * Math.PI && da_bc < 1.5 * Math.PI) Lad_sign = -1;
		double Lad_L = GetHlen(sPnt[0], sPnt[1], dPnt[0], dPnt[1]);
		Lad_L = Lad_L * Lad_sign;
		
		int Lbd_sign = 1;
		if (db_bc > 0.5 * Math.PI && db_bc < 1.5 * Math.PI) Lbd_sign = -1;
		double Lbd_L = GetHlen(ePnt[0], ePnt[1], dPnt[0], dPnt[1]);
		Lbd_L = Lbd_L * Lbd_sign;
		
		double Dz = ePnt[2] - sPnt[2];
		/*** 標高差計算 ***/
		Dz = Dz * Lad_L / Lab;
		Dz = sPnt[2] + Dz;
		
		double[] retPnt = {0, 0, 0, 0, 0, 0};
		retPnt[0] = dPnt[0];
		retPnt[1] = dPnt[1];
		retPnt[2] = Dz;
		retPnt[3] = dc;
		retPnt[4] = Lad_L;
		retPnt[5] = Lbd_L;
		
		return retPnt;
	}
	
	public static double[] DirectTraverse(double[] pnt, double angle, double distance) {
		
		double[] retPnt = { 0, 0, 0 };
		
		// Plain polar step from pnt; z is carried over.
		retPnt[0] = pnt[0] + Math.cos(angle) * distance;
		retPnt[1] = pnt[1] + Math.sin(angle) * distance;
		retPnt[2] = pnt[2];
		
		return retPnt;
	}

	public static double[] GetCircleVPnt(double spnt[], double epnt[],
			double arclen) {

		double radif = 0.0;
		// A zero turn moves arclen straight along the start→end bearing from spnt and keeps spnt's
		// height; index 3 adds the plane distance between the two inputs.
		double[] retpnt = TraverseCalc(spnt[0], spnt[1], spnt[2], epnt[0],
				epnt[1], epnt[2], radif, arclen);

		double rsl = 0;
		double[] pnt = { 0, 0, 0, 0 };

		pnt[0] = retpnt[0];
		pnt[1] = retpnt[1];
		pnt[2] = retpnt[2];

		rsl = GetHlen(spnt[0], spnt[1], epnt[0], epnt[1]);
		pnt[3] = rsl;

		return pnt;

	}

	public static double GetCircleCL(double[] pnt1, double[] pnt2, double radius) {

		double rsl = 0;

		try {
			double cl = GetHlen(pnt1[0], pnt1[1], pnt2[0], pnt2[1]);
			double diameter = radius * 2;
			// Arc = 2R·asin(c/2R), which is R times the central angle. Example: R 10 and chord 10
			// give asin(0.5) = π/6 and an arc of about 10.472. A chord longer than the diameter
			// makes Math.asin return NaN, which is returned.
			double ang = Math.asin(cl / diameter);
			rsl = diameter * ang;
		} catch (Exception ex) {
		}

		return rsl;
	}

	public static double[] Get3pCircleCtr(double[] spnt, double[] cpnt,
			double[] epnt) {

		double[] retpnt;

		/*** 中点算出 ***/
		double mx1 = (spnt[0] + cpnt[0]) / 2;
		double my1 = (spnt[1] + cpnt[1]) / 2;
		double mx2 = (cpnt[0] + epnt[0]) / 2;
		double my2 = (cpnt[1] + epnt[1]) / 2;

		// Each chord's perpendicular bisector is given by its midpoint and a second point 999
		// units away, on the bearing from the midpoint to the chord's end plus π/2; any nonzero
		// length defines the same line.
		double dist = 999;
		/*** 垂線通過点算出 ***/
		retpnt = TraverseCalc(mx1, my1, 0.0, spnt[0],
				spnt[1], 0, 0.5 * Math.PI, dist);

		double vx1 = retpnt[0];
		double vy1 = retpnt[1];

		retpnt = TraverseCalc(mx2, my2, 0.0, epnt[0],
				epnt[1], 0, 0.5 * Math.PI, dist);

		double vx2 = retpnt[0];
		double vy2 = retpnt[1];

		/*** 中心座標算出 ***/
		retpnt = new double[] { 0, 0, 0, 0, 0, 0 };
		// The center is where the two bisectors cross; the result is [cx, cy, 0, distance from
		// first midpoint, distance from second midpoint, radius], with the radius measured from
		// spnt.
		double[] cross = GetCrossPoint(mx1, my1, 0.0, vx1, vy1, 0.0, mx2,
				my2, 0.0, vx2, vy2, 0.0);

		retpnt[0] = cross[0];
		retpnt[1] = cross[1];
		retpnt[2] = cross[2];
		retpnt[3] = cross[3];
		retpnt[4] = cross[4];
		retpnt[5] = GetHlen(spnt[0], spnt[1], cross[0], cross[1]);

		return retpnt;
	}

	public static double[] GetCrossPoint(double x1, double y1, double z1,
			double vx1, double vy1, double vz1, double x2, double y2,
			double z2, double vx2, double vy2, double vz2) {

		double[] retpnt = { 0, 0, 0, 0, 0 };

		/*** 通過点1より点1点2の方向角 ***/
		double rad1 = GetDirectAngle(x1, y1, vx1, vy1);
		/*** 通過点2より点3点4の方向角 ***/
		double rad2 = GetDirectAngle(x2, y2, vx2, vy2);
		/*** 角度 ***/
		double angle = rad1 - rad2;

		double len1 = ((vy2 - y1) * Math.cos(rad2) - (vx2 - x1)
				* Math.sin(rad2))
				/ Math.sin(angle);
		double ansx = x1 + len1 * Math.cos(rad1);
		double ansy = y1 + len1 * Math.sin(rad1);

		retpnt[0] = ansx;
		retpnt[1] = ansy;
		retpnt[2] = 0.0;
		// Indices 3 and 4 are plane distances from each pass point to the crossing.
		retpnt[3] = GetHlen(x1, y1, ansx, ansy);
		retpnt[4] = GetHlen(x2, y2, ansx, ansy);

		return retpnt;
	}

	public static double[] TraverseCalc(double rx1, double ry1, double rz1,
			double rx2, double ry2, double rz2, double radi, double dist) {

		double[] retpnt = { 0, 0, 0 };

		/*** 方向角 ***/
		double rad = GetDirectAngle(rx1, ry1, rx2, ry2);
		// radi is a turn added to the p1→p2 bearing; one wrap suffices for radi in [0, 2π), and
		// cos/sin give the same point for any equivalent angle.
		double nrad = rad + radi;
		if (nrad >= 2 * Math.PI) {
			nrad = nrad - 2 * Math.PI;
		}

		double ansx = rx1 + Math.cos(nrad) * dist;
		double ansy = ry1 + Math.sin(nrad) * dist;

		retpnt[0] = ansx;
		retpnt[1] = ansy;
		// The height comes from the first point.
		retpnt[2] = rz1;

		return retpnt;
	}

	public static double[] GetNewArcDivide(double[] spnt, double[] cpnt,
			double[] epnt, double[] pnt, double rity, double rsl, int div,
			int prt, int mc) {

		double len = rsl;
		double[] retpnt = { 0, 0, 0 };

		int cnt = 0;
		// Only 0 ≤ prt ≤ div with div ≥ 1 is computed; any other combination returns (0,0,0).
		if (prt > div) {
		} else if (prt < 0) {
		} else if (div < 1) {
		} else {
			cnt = 1;
		}

		if (cnt == 1) {
			/*** 中心から始点の方向角 ***/
			double stang = GetDirectAngle(pnt[0], pnt[1], spnt[0],
					spnt[1]);
			double div1 = rity / div;
			// The arc's total turn rity is split into div equal steps, and prt steps are taken
			// from the center→start bearing; mc multiplies the turn, so its sign picks the
			// direction. Example: rity π/2, div 4, prt 1, mc 1 and start bearing 0 give an angle
			// of π/8.
			double curang = stang + (div1 * prt) * mc;
			/*** 角度補正 ***/
			if (curang >= 2 * Math.PI) {
				curang = curang - 2 * Math.PI;
			}
			if (curang < 0) {
				curang = curang + 2 * Math.PI;
			}

			// The point lies at radius rsl from the center pnt; z is set to 0.
			double ansx = pnt[0] + Math.cos(curang) * len;
			double ansy = pnt[1] + Math.sin(curang) * len;

			retpnt[0] = ansx;
			retpnt[1] = ansy;
			retpnt[2] = 0;
		}

		return retpnt;

	}

	public static double[] GetNewArcMeasure(double[] spnt,double[] cpnt,
			double[] epnt, double[] pnt, double rity, double rsl, double ml,
			double cl, boolean cl_sw, int mc) {

		double len = rsl;
		double[] retpnt = { 0, 0, 0 };

		// rel is the arc length still to go (ml - cl), unless cl_sw makes cl itself the length
		// from the start; the turn is that fraction of rity. Example: ml 20, cl 5 and cl_sw false
		// give rel 15 and a turn of 0.75 × rity.
		double rel = ml - cl;
		if (cl_sw == true) {
			rel = cl;
		}

		double rado = rel / ml * rity;
		
		double stang = GetDirectAngle(pnt[0], pnt[1], spnt[0],
				spnt[1]);
		
		double curang = stang + rado * mc;
		if (curang >= 2 * Math.PI) {
			curang = curang - 2 * Math.PI;
		}
		if (curang < 0) {
			curang = curang + 2 * Math.PI;
		}
		double ansx = pnt[0] + Math.cos(curang) * len;
		double ansy = pnt[1] + Math.sin(curang) * len;

		retpnt[0] = ansx;
		retpnt[1] = ansy;
		retpnt[2] = 0;
		
		return retpnt;
	}
	
	public static double GetHlen(double x, double y, double x2,
			double y2) {

		/*** xy座標2点間の斜距離または水平距離算出 ***/
		return Math.sqrt(Math.pow((x2 - x), 2) + Math.pow((y2 - y), 2));
	}

	public static double[] ErrorDistance(double[] newpnt, double[] pnt1, double[] pnt2) {

		double[] diffpnt = {0,0,0,0,0};
				
		try {
			/*** 基線長 ***/
			double bsl = GetHlen(pnt1[0], pnt1[1], pnt2[0], pnt2[1]);

			/*** 点2より設点方向角に対する逆算 ***/
			double ang1 = GetDirectAngle(pnt2[0], pnt2[1], newpnt[0],
					newpnt[1]);
			/*** 末端までの方向角を算出 ***/
			double ang2 = GetDirectAngle(pnt2[0], pnt2[1], pnt1[0],
					pnt1[1]);

			// Turn from the pnt2→newpnt bearing to the pnt2→pnt1 bearing, in [0, 2π).
			double diffang = GetClockAngle(ang1, ang2);

			// The baseline pnt2–pnt1 is resolved into parts along and across the pnt2→newpnt
			// direction; the result is [along, across, pnt1 z minus pnt2 z, turn, baseline
			// length].
			double diffx = bsl * Math.cos(diffang);
			double diffy = bsl * Math.sin(diffang);
			double diffz = pnt1[2] - pnt2[2];
			diffpnt[0] = diffx;
			diffpnt[1] = diffy;
			diffpnt[2] = diffz;
			diffpnt[3] = diffang;
			diffpnt[4] = bsl;
			
		} catch (Exception ex) {
			diffpnt = new double[]{0,0,0,0,0};
		}

		return diffpnt;
	}
	
	public static double[] GetNewCoordinateTraH(double x1, double y1,
			double x2, double y2, double angle, double dist) throws Exception {

		double[] pnt = { 0, 0, 0 };

		double rhibun = GetDirectAngle(x1, y1, x2, y2);
		// angle is packed ddd.mmss; it is converted to decimal degrees, then to radians, before
		// being added to the p1→p2 bearing. Example: 90.3000 becomes 90.5°.
		double angleDeg = Change60to10(angle);

		double angleRad = angleDeg / 180 * Math.PI;
		double ang = rhibun + angleRad;

		if (ang >= 2 * Math.PI) {
			ang = ang - 2 * Math.PI;
		}

		pnt[0] = x1 + Math.cos(ang) * dist;
		pnt[1] = y1 + Math.sin(ang) * dist;
		pnt[2] = 0;

		return pnt;
	}

	public static int CheckTPBPName(Context con, SQLiteDatabase db,
			SharedPreferences sp, String tit, String btn) throws Exception {
		
		int rt = 1;
				
		String warn_msg = "";
		rt = -1;
		
		// A point counts as missing when its n, e and z all come back empty, which is what
		// ptnameGetdata returns when no name matches exactly.
		String[] tp_dt_ary = ptnameGetdata(sp.getString("tpname", ""), db);
		if(tp_dt_ary[0].equals("") && tp_dt_ary[1].equals("") && tp_dt_ary[2].equals("")){
			rt = -1;
			warn_msg = "TP";
		}else{
			// rt becomes 0 only when TP is found, and a missing BP pulls it back to -1, so a
			// non-negative rt means both points exist.
			rt = 0;
		}

		String[] bp_dt_ary = ptnameGetdata(sp.getString("bsname", ""), db);
		if(bp_dt_ary[0].equals("") && bp_dt_ary[1].equals("") && bp_dt_ary[2].equals("")){
			rt = -1;
			warn_msg = warn_msg + " BP";
		}

		if(rt < 0){
			// show() does not block, so the return value is settled before the user taps OK; the
			// message names the missing points ("TP", " BP" or both) above btn, and the button
			// handler adds nothing to the dialog's own dismissal.
			new AlertDialog.Builder(con)
			.setTitle(tit)
			.setMessage(warn_msg + CRLF + btn)
			.setPositiveButton(" O K ",new DialogInterface.OnClickListener() {
				@Override public void onClick(DialogInterface dialog, int which) {
					
				}
			})
			.create()
			.show();
		}else{
			// The result is 1 when both points exist and -1 otherwise.
			rt = 1;
		}
		return rt;
	}
	
	/**
	 * Platform line separator, placed between the missing-point names and the btn text in the
	 * alerts.
	 */
	private static String CRLF = System.getProperty("line.separator");
	public static String[] Getdata_TPBS(Context con, SQLiteDatabase db,
			SharedPreferences sp, String tit, String btn) throws Exception {
		// Result is [TP n, TP e, IH, BP n, BP e, BP z]; the entries of a missing point stay empty
		// strings.
		String[] getdt = {"","","","","",""};
		int rt = 1;
				
		String warn_msg = "";
		rt = -1;
		
		String[] tp_dt_ary = ptnameGetdata(sp.getString("tpname", ""), db);
		if(tp_dt_ary[0].equals("") && tp_dt_ary[1].equals("") && tp_dt_ary[2].equals("")){
			rt = -1;
			warn_msg = "TP";
		}else{
			getdt[0] = tp_dt_ary[0];
			getdt[1] = tp_dt_ary[1];
			getdt[2] = tp_dt_ary[2];
			rt = 0;
		}
		try{
			// Index 2 is replaced by the IH preference string (default "0.000") even after the TP
			// data were copied; TP's z stays there only if reading IH throws.
			getdt[2] = sp.getString("IH", "0.000");		
		}catch(Exception e){
			getdt[2] = tp_dt_ary[2];
		}

		
		String[] bp_dt_ary = ptnameGetdata(sp.getString("bsname", ""), db);
		if(bp_dt_ary[0].equals("") && bp_dt_ary[1].equals("") && bp_dt_ary[2].equals("")){
			rt = -1;
			warn_msg = warn_msg + " BP";
		}else{
			getdt[3] = bp_dt_ary[0];
			getdt[4] = bp_dt_ary[1];
			getdt[5] = bp_dt_ary[2];
		}

		// Unlike CheckTPBPName, the array is returned whether or not the dialog is shown, so
		// callers must check for empty entries themselves.
		if(rt < 0){
			new AlertDialog.Builder(con)
			.setTitle(tit)
			.setMessage(warn_msg + CRLF + btn)
			.setPositiveButton(" O K ",new DialogInterface.OnClickListener() {
				@Override public void onClick(DialogInterface dialog, int which) {
					
				}
			})
			.create()
			.show();
		}
		
		return getdt;
	}
	
	public static double[] GetNowPosition_byDVH(SQLiteDatabase db, SharedPreferences sp
            ) throws Exception {
	  // Result is [tpX, tpY, IH, bpX, bpY, bpZ, newX, newY, newZ], or nine zeros when either point
	  // is missing.
	  double[] rtdouble = { 0, 0, 0,
              0, 0, 0,
              0, 0, 0 };

      int rt = 1;

      double tpX = 0;       
      double tpY = 0;     
      double tpZ = 0;

      double bpX = 0;
      double bpY = 0;
      double bpZ= 0;

      double newX = 0;
      double newY = 0;
      double newZ= 0;
      
      rt = -1;
      String[] tp_dt_ary = ptnameGetdata(sp.getString("tpname", ""), db);
      if(tp_dt_ary[0].equals("") && tp_dt_ary[1].equals("") && tp_dt_ary[2].equals("")){
          rt = -1;
      }else{
          // Stored coordinate text that isn't numeric throws NumberFormatException out of this
          // method.
          tpX = Double.parseDouble(tp_dt_ary[0]);
          tpY = Double.parseDouble(tp_dt_ary[1]);
          tpZ = Double.parseDouble(tp_dt_ary[2]);
          rt = 0;
      }

      String[] bp_dt_ary = ptnameGetdata(sp.getString("bsname", ""), db);
      if(bp_dt_ary[0].equals("") && bp_dt_ary[1].equals("") && bp_dt_ary[2].equals("")){
          rt = -1;
      }else{
          bpX = Double.parseDouble(bp_dt_ary[0]);
          bpY = Double.parseDouble(bp_dt_ary[1]);
          bpZ = Double.parseDouble(bp_dt_ary[2]);
      }
      
      // Reached only when both lookups succeeded, since a found BP never raises rt.
      if(rt >= 0){
          // The readings are taken from static fields of iRS232C_Activity at the moment of the
          // call.
          double SD = iRS232C_Activity.dbl_SD;
          double VA = iRS232C_Activity.dbl_VA;
          double HA = iRS232C_Activity.dbl_HA;

          int VAngle = sp.getInt("VAngle", 0);

          double newHdist = 0;
          double newVdist = 0;
          // The VAngle preference picks how VA is read (see GetHdistVdist_radi); the scale factor
          // applies only to the horizontal distance, and a Scale string that won't parse throws.
          double[] hvdist = GetHdistVdist_radi(VA, SD, VAngle);
          Double scale = Double.parseDouble(sp.getString("Scale", "1.000000"));
          newHdist = hvdist[0] * scale;
          newVdist = hvdist[1]; 

          // New plane position: from TP, turn HA off the TP→BP bearing and step the scaled
          // horizontal distance.
          double[] rtpnt = GetNewCoordinate_radi(tpX, tpY, bpX, bpY, HA, newHdist);
          newX = rtpnt[0];
          newY = rtpnt[1];
          double irh = 0.000;
          try{
              irh = Double.parseDouble(sp.getString("IH", "0.000"));
          }catch(Exception e){

          }
          double prh = 0.000;
          try{
              prh = Double.parseDouble(sp.getString("PH", "0.000"));
          }catch(Exception e){

          }
          // A missing or unparsable IH or PH counts as 0. Example: SD 100, mode 0 and VA = π/2 −
          // 0.1 give H ≈ 99.50 and V ≈ −9.98; with IH 1.5 and PH 1.6, newZ ≈ 1.5 + 9.98 − 1.6 =
          // 9.88.
          newZ = irh - newVdist - prh;

          rtdouble = new double[]{tpX, tpY, irh,
                                  bpX, bpY, bpZ,
                                  newX, newY, newZ};

      }
	  	
	    return rtdouble;
	}
	
	public static double[] GetNewCoordinate_radi(double x1, double y1,
			double x2, double y2, double angle, double dist) throws Exception {

		double[] pnt = { 0, 0, 0 };

		double rhibun = GetDirectAngle(x1, y1, x2, y2);
		
		// Same construction as GetNewCoordinateTraH, but the turn is already in radians.
		double ang = rhibun + angle;

		if (ang >= 2 * Math.PI) {
			ang = ang - 2 * Math.PI;
		}

		pnt[0] = x1 + Math.cos(ang) * dist;
		pnt[1] = y1 + Math.sin(ang) * dist;
		pnt[2] = 0;

		return pnt;
	}
	
	public static double[] GetSVdist_fromHdistVA(double VAngle, double HDist, int VA_Use) throws Exception {
		
		double anglea;
		double[] retdist = {0,0};
		
		// Mode 1 negates VAngle; mode 0 and any other value subtract π/2. The slope distance is
		// HDist / cos of that angle and the vertical part is its sine. Example: mode 0, VAngle π/3
		// and HDist 10 give angle −π/6, slope ≈ 11.547 and vertical ≈ −5.774.
		if (VA_Use == 0) {
			anglea = VAngle - Math.PI / 2;
		} else if (VA_Use == 1) {
			anglea = -VAngle;
		} else {
			anglea = VAngle - Math.PI / 2;
		}
		
		try{
			double Ddist = HDist / Math.cos(anglea);
			double Vdist = Ddist * Math.sin(anglea);
			
			retdist[0] = Ddist;
			retdist[1] = Vdist;
		}catch(Exception ex){
			retdist[0] = 0;
			retdist[1] = 0;
		}		
		
		return retdist;
	}
	
	public static double[] GetHdistVdist_radi(double VAngle, double SDDist, int VA_Use) throws Exception {
		
		double anglea;
		double[] retdist = {0,0};
		
		// Same angle modes as GetSVdist_fromHdistVA, but here the slope distance is split into a
		// horizontal part (cos) and a vertical part (sin). Example: mode 1, VAngle 0.2 and SD 50
		// give H ≈ 49.003 and V ≈ −9.933.
		if (VA_Use == 0) {
			anglea = VAngle - Math.PI / 2;
		} else if (VA_Use == 1) {
			anglea = -VAngle;
		} else {
			anglea = VAngle - Math.PI / 2;
		}
		
		try{
			double Hdist = Math.cos(anglea) * SDDist;
			double Vdist = SDDist * Math.sin(anglea);
			
			retdist[0] = Hdist;
			retdist[1] = Vdist;
		}catch(Exception ex){
			retdist[0] = 0;
			retdist[1] = 0;
		}		
		
		return retdist;
	}
	
	public static double[] Gethdv(double x, double y, double z,
			double x2, double y2, double z2) {

		// Result is [horizontal distance, slope distance, z2 − z].
		double[] rt = { 0, 0, 0 };
		
		double a,b;
		
		a = x2 - x;
		b = y2 - y;
		
		double L1 = Math.sqrt(a * a + b * b);	/*** hd ***/
		double L2 = Math.sqrt(L1 * L1 + (z2 - z) * (z2 - z));/*** sd ***/
		
		rt[0] = L1;
		rt[1] = L2;
		rt[2] = z2 - z;
		return rt;
	}
	
	public static double GetDirectAngle(double x, double y, double x2, double y2) {

		/*** 方向角算出 ***/
		double rsl = 0;
		double rad;

		double hen, kak;
		hen = x2 - x;
		kak = y2 - y;

		/*** 軸上の点 ***/
		if (hen >= 0 && kak == 0) {
			// Axis directions are returned exactly; identical points fall into this first test and
			// give 0.
			return 0;
		} else if ((hen == 0) && (kak >= 0)) {
			return 0.5 * Math.PI;
		} else if ((hen <= 0) && (kak == 0)) {
			return Math.PI;
		} else if ((hen == 0) && (kak <= 0)) {
			return 1.5 * Math.PI;
		}

		/*** 象限 ***/
		rad = Math.atan(kak / hen);
		if (hen < 0 && kak >= 0) {
			rsl = rad + Math.PI;
		} else if (hen < 0 && kak < 0) {
			rsl = rad + Math.PI;
		} else if (hen >= 0 && kak < 0) {
			rsl = rad + (2 * Math.PI);
		} else {
			rsl = rad;
		}
		return rsl;
	}

    public static int ptnameCheckExist(String ptname, SQLiteDatabase db) {
        int rt = -1;

        String[] clm = { "_id", "ptname",
                "n", "e", "z",
                "info01", "info02", "info03", "info04", "info05", "info06", "info07", "info08" };

        // LIKE '%name%' only narrows the candidates; the loop keeps rows whose stored name, with
        // spaces removed, equals ptname exactly. Any match returns 1, otherwise -1.
        String exp = "%" + ptname + "%";
        /*** 親データ条件指定 ***/
        String where = "ptname like ?";
        String[] val = { exp };
        String group = null;
        String having = null;
        String order = "_id desc";

        Cursor cursor = db.query("coordinates",clm, where, val, group, having, order);

        /*** カーソルの先頭に移動 ***/
        cursor.moveToFirst();
        /*** データの件数を取得 ***/
        int dtcnt = cursor.getCount();
        /*** カーソルを先頭に ***/
        cursor.moveToFirst();

        for (int i = 0; i < dtcnt; i++) {
            String dt = replaceStr(cursor.getString(cursor.getColumnIndex("ptname")));
            if (dt.equals(ptname)) {
                rt = 1;
            }
            cursor.moveToNext();
        }
        cursor.close();

        return rt;
    }


    public static Long ptnameGetid(String ptname, SQLiteDatabase db) {

        long rt = -1;

        String[] clm = { "_id", "ptname",
                "n", "e", "z",
                "info01", "info02", "info03", "info04", "info05", "info06", "info07", "info08" };

        String exp = "%" + ptname + "%";
        /*** 親データ条件指定 ***/
        String where = "ptname like ?";
        String[] val = { exp };
        String group = null;
        String having = null;
        String order = "_id desc";

        Cursor cursor = db.query("coordinates",clm, where, val, group, having, order);

        /*** データの件数を取得 ***/
        int dtcnt = cursor.getCount();
        /*** カーソルを先頭に ***/
        cursor.moveToFirst();

        for (int i = 0; i < dtcnt; i++) {
            String dt = replaceStr(cursor.getString(cursor.getColumnIndex("ptname")));
            if (dt.equals(ptname)) {
                // Rows come in descending _id order and later matches overwrite earlier ones, so
                // with duplicate names the lowest _id is returned; -1 means no match.
                rt = cursor.getLong(cursor.getColumnIndex("_id"));
            }
            cursor.moveToNext();
        }
        cursor.close();

        return rt;
    }


    public static String[] ptnameGetdata(String ptname, SQLiteDatabase db) {

        String rtq_pt_n = "";
        String rtq_pt_e = "";
        String rtq_pt_z = "";
        String rtq_pt_info01 = "";
        String rtq_pt_info02 = "";
        String rtq_pt_info03 = "";
        String rtq_pt_info04 = "";
        String rtq_pt_info05 = "";
        String rtq_pt_info06 = "";
        String rtq_pt_info07 = "";
        String rtq_pt_info08 = "";

        String exp = "%" + ptname + "%";
        /*** 親データ条件指定 ***/
        String where = "ptname like ?";
        String[] val = { exp };
        String group = null;
        String having = null;
        String order = "_id desc";

        // Uses the class-level clm column list.
        Cursor cursor = db.query("coordinates",clm, where, val, group, having, order);
        /*** データの件数を取得 ***/
        int dcnt = cursor.getCount();
        /*** カーソルを先頭に ***/
        cursor.moveToFirst();

        for (int i = 0; i < dcnt; i++) {
            String dt = replaceStr(cursor.getString(cursor.getColumnIndex("ptname")));
            // As in ptnameGetid, the last matching row read, the one with the lowest _id, supplies
            // the values.
            if (dt.equals(ptname)) {
                rtq_pt_n = cursor.getString(cursor.getColumnIndex("n"));
                rtq_pt_e = cursor.getString(cursor.getColumnIndex("e"));
                rtq_pt_z = cursor.getString(cursor.getColumnIndex("z"));

                rtq_pt_info01 = cursor.getString(cursor.getColumnIndex("info01"));
                rtq_pt_info02 = cursor.getString(cursor.getColumnIndex("info02"));
                rtq_pt_info03 = cursor.getString(cursor.getColumnIndex("info03"));
                rtq_pt_info04 = cursor.getString(cursor.getColumnIndex("info04"));
                rtq_pt_info05 = cursor.getString(cursor.getColumnIndex("info05"));
                rtq_pt_info06 = cursor.getString(cursor.getColumnIndex("info06"));
                rtq_pt_info07 = cursor.getString(cursor.getColumnIndex("info07"));
                rtq_pt_info08 = cursor.getString(cursor.getColumnIndex("info08"));
            }
            cursor.moveToNext();
        }
        cursor.close();

        // Every value passes through replaceStr, so nulls become empty strings and spaces are
        // removed; with no match all eleven entries are empty.
        String[] ret_str_ary = { calc.replaceStr(rtq_pt_n),
                calc.replaceStr(rtq_pt_e),
                calc.replaceStr(rtq_pt_z),
                calc.replaceStr(rtq_pt_info01),
                calc.replaceStr(rtq_pt_info02),
                calc.replaceStr(rtq_pt_info03),
                calc.replaceStr(rtq_pt_info04),
                calc.replaceStr(rtq_pt_info05),
                calc.replaceStr(rtq_pt_info06) ,
                calc.replaceStr(rtq_pt_info07) ,
                calc.replaceStr(rtq_pt_info08) };

        return ret_str_ary;

    }

	public static String Str2DecimalString(String str) {
		
		String strdata;
		
		try {
			// Locale.US symbols force '.' as the decimal separator; unparsable or null input gives
			// "0.0000". Example: "2.5" becomes "2.5000".
			DecimalFormat fmtd = new DecimalFormat("##########0.0000", DecimalFormatSymbols.getInstance(Locale.US));
			Double sitei = Double.parseDouble(str);
			strdata = fmtd.format(sitei);
		} catch (Exception e) {
			strdata = "0.0000";
		}
		return strdata;
	}
		
	public static String replaceStr(String rp_str) {
        // Removes every ASCII space but no other whitespace; null becomes "".
        if (rp_str == null) {
            return "";
        } else {
            String retstr = "";
            try {
                retstr = rp_str.replaceAll(" ", "");
            } catch (Exception ex) {
                retstr = "";
            }
            return retstr;
        }
    }

	/*** 60進数を10進数に変換 ***/
	public static Double Change60to10(Double DMS) throws Exception {

		int minus_flg = 1;
		double dgr;
		double dec;
		double sec;

		// Input is packed ddd.mmss, and digits after the fourth decimal are fractional seconds.
		// Example: 30.1530 gives 30 + 15/60 + 30/3600 ≈ 30.258333. Negative values are converted
		// by magnitude and the sign is restored.
		if (DMS < 0) {
			minus_flg = -1;
			DMS = Math.abs(DMS);
		}

		/*** 度(°) ***/
		dgr = Math.floor(DMS);
		// DMS x 100, rounded clear of floating-point error so that whole minutes stay whole
		double dms100 = Math.round(DMS * 1e8) / 1e6;
		/*** 分(') ***/
		dec = Math.floor(dms100 - dgr * 100) / 60;
		/*** 秒(") ***/
		sec = (dms100 - Math.floor(dms100)) * 100 / 3600;
		// dms100 holds the minutes in its integer part and seconds/100 in its fraction, which is
		// why the seconds are scaled by 100/3600.
		dec = dgr + dec + sec;

		/*** 符号を戻す ***/
		if (minus_flg < 0) {
			dec = dec * minus_flg;
		}
		return dec;

	}

	/*** 10進数を60進数に変換 ***/
	public static Double Change10to60(Double deg) throws Exception {

		int minus_flg = 1;
		int dgr, minutes;
		int sec;
		Double dmsValue = 0.0;

		if (deg < 0) {
			minus_flg = -1; /** マイナス符号保存 **/
			deg = Math.abs(deg);
		}

		/*** 度(°) ***/
		dgr = (int) Math.floor(deg);
		/*** 分(') ***/
		minutes = (int) Math.floor((deg - (int) Math.floor(deg)) * 60);
		/*** 秒(") ***/
		sec = 0;
		// Seconds are rounded, so they may reach 60 and carry into minutes, which may carry into
		// degrees. Example: 30.258333 gives 15 minutes and 29.9999 s, rounded to 30, packed as
		// "30.1530" and parsed to 30.153.
		sec = (int) Math.round((((deg - (int) Math.floor(deg)) * 60) - minutes) * 60);

		if (sec >= 60) {
			minutes = minutes + 1;
			sec = sec - 60;
		}
		if (minutes >= 60) {
			dgr = dgr + 1;
			minutes = minutes - 60;
		}

		String strdms = "";
		strdms = String.valueOf(dgr);
		String minStr = "0";
		String secStr = "0";

		if (minutes >= 0 && minutes < 10) {minStr = "0" + String.valueOf(minutes);} 
		else if (minutes >= 10) {minStr = String.valueOf(minutes);}	

		if (sec >= 0 && sec < 10) {secStr = "0" + String.valueOf(sec);} 
		else if (sec >= 10) {secStr = String.valueOf(sec);}

		// Minutes and seconds are zero-padded to two digits each so the decimal part reads mmss.
		strdms = strdms + "." + minStr + secStr;

		dmsValue = Double.parseDouble(strdms);

		if (minus_flg < 0) {
			dmsValue = dmsValue * minus_flg;
		}

		return dmsValue;

	}

	public static String Change10toDHB(Double deg) throws Exception {

		int minus_flg = 1;
		int dgr, minutes;
		int sec;

		if (deg < 0) {
			minus_flg = -1;/** マイナス符号保存 **/
			deg = Math.abs(deg);
		}

		/*** 度(°) ***/
		dgr = (int) Math.floor(deg);
		/*** 分(') ***/
		minutes = (int) Math.floor((deg - (int) Math.floor(deg)) * 60);
		/*** 秒(") ***/
		sec = 0;
		sec = (int) Math.round((((deg - (int) Math.floor(deg)) * 60) - minutes) * 60);

		if (sec >= 60) {
			minutes = minutes + 1;
			sec = sec - 60;
		}
		if (minutes >= 60) {
			dgr = dgr + 1;
			minutes = minutes - 60;
		}

		String strdms = "";
		strdms = String.valueOf(dgr) + "°";
		String minStr = "0";
		String secStr = "0";

		if ((minutes >= 0) && (minutes < 10)) {
			minStr = "0" + String.valueOf(minutes);
		} else if (minutes >= 10) {
			minStr = String.valueOf(minutes);
		}

		if ((sec >= 0) && (sec < 10)) {
			secStr = "0" + String.valueOf(sec);
		} else if (sec >= 10) {
			secStr = String.valueOf(sec);
		}
		// Same split and carry as Change10to60, but rendered as text with degree, prime and
		// double-prime marks, e.g. 30.258333 → "30°15′30″", with a leading "-" for negatives.
		strdms = strdms + minStr + "′" + secStr + "″";

		if (minus_flg < 0) {
			strdms = "-" + strdms;
		}

		return strdms;

	}

	public static String dbl2DecimalStr4(Double snum) {
		
		String strdata;
		
		try {
			// Same four-decimal US-symbol format as Str2DecimalString; a failure to format gives
			// "0.0000".
			DecimalFormat fmtd = new DecimalFormat("##########0.0000", DecimalFormatSymbols.getInstance(Locale.US));
			strdata = fmtd.format(snum);
		} catch (Exception e) {
			strdata = "0.0000";
		}
		return strdata;
	}

	public static String flt2DecimalStr6(Float snum) {
		
		String strdata;
		
		try {
			// Six decimals; a failure to format gives "0.000000".
			DecimalFormat fmtd = new DecimalFormat("######0.000000", DecimalFormatSymbols.getInstance(Locale.US));
			strdata = fmtd.format(snum);
		} catch (Exception e) {
			strdata = "0.000000";
		}
		return strdata;
	}
	
	public static String dbl2DecimalStr8(Double snum) {
		
		String strdata;
		
		try {
			// Eight decimals; a failure to format gives "0.00000000".
			DecimalFormat fmtd = new DecimalFormat("######0.00000000", DecimalFormatSymbols.getInstance(Locale.US));
			strdata = fmtd.format(snum);
		} catch (Exception e) {
			strdata = "0.00000000";
		}
		return strdata;
	}

	public static String getPtnamePls(String ptname) {

		int rtno = -1;

		// The downward scan leaves rtno at the leftmost index whose whole suffix parses as a
		// positive int, which is where the trailing number starts. Example: "P12" gives rtno 1,
		// prefix "P" and "P13"; "ABC" has no number and gives "ABC1"; "7" gives "8".
		for (int i = ptname.length() - 1; i >= 0; i--) {
			if (isNumber(ptname, i)) {
				rtno = i;
			}
		}

		if (rtno < 0) {
			return ptname + "1";
		} else if (rtno == 0) {
			rtno = Integer.parseInt(ptname);
			rtno = rtno + 1;
			return String.valueOf(rtno);
		} else {
			String prefix = ptname.substring(0, rtno);
			// Leading zeros are lost in the increment, so "P007" becomes "P8". Suffixes too large
			// for int don't parse and don't count.
			rtno = Integer.parseInt(ptname.substring(rtno, ptname.length()));
			rtno = rtno + 1;
			return prefix + String.valueOf(rtno);
		}
	}

	public static boolean isNumber(String ptname, int st) {

		int num = 0;
		String numstr;

		try {
			// getPtnamePls passes only in-range indices, so the whole suffix from st is tested;
			// zero and negative values count as non-numbers.
			if ((ptname.length() - 1) >= st) {
				numstr = ptname.substring(st);
			} else {
				numstr = ptname.substring(st, st + 1);
			}
			num = Integer.parseInt(numstr);
			if (num > 0) {
				return true;
			} else {
				return false;
			}
		} catch (NumberFormatException nfe) {
			return false;
		}
	}

	/*** Registration ID Check **/
	public static int checkRegistID(String authkey) {
		int retID = -1;
		try {
			SharedPreferences sp = MainActivity.sp;
			String extnal_info = sp.getString("mailaddress", "");
			
			String dev_id = sp.getString("dev_id", "");
			
			// authkey must parse as an int and equal a value derived from the bytes of the stored
			// "dev_id" and "mailaddress" preferences; on a match that value is returned, otherwise
			// -1. Short or empty preference strings and a non-numeric key throw, which also gives
			// -1.
			int regID = Integer.parseInt(authkey);
			byte[] extnal_data = extnal_info.getBytes();
			byte[] dev_id_data = dev_id.getBytes();
			retID = (dev_id_data[0] + dev_id_data[1] + dev_id_data[2]) * 11 * (dev_id_data[dev_id_data.length-1] + dev_id_data[dev_id_data.length-2])+ extnal_data[0]  * 17;
			if(regID != retID){
				retID = -1;
			}
		} catch (Exception e) {
			retID = -1;
		}

		return retID;
	}

	/*** 16進数コード変換 ***/
	public static String Int2HexStr(int num) {
		String retStr = "";
		try {
			// Negative numbers give their two's-complement form, e.g. -1 → "ffffffff", while 255
			// gives "ff". The result is also printed to standard output.
			retStr = Integer.toHexString(num);
			System.out.println(retStr);
		} catch (Exception ex) {
			retStr = "";
		}
		return retStr;
	}
	
	public static double[] GetUnknownPt2(double[] pnt1, double[] pnt2, double a, double b, double dang) 
	{
		double x1 = pnt1[0];
		double y1 = pnt1[1];
		
		double x2 = pnt2[0];
		double y2 = pnt2[1];

		double[] retpnt = {0,0,0,0}; // x,y,z,成否 1 or 0
		
		// Finds a point at distance a from pnt1 and b from pnt2 by solving the triangle, keeping
		// whichever of the two mirror-image solutions better matches dang. Index 3 is 1 on success
		// and 0 on failure.
		double prm = a + b;
		/*** 点1点2間距離 ***/
		double cl = GetHlen(x1, y1, x2, y2);

		double arm = (prm + cl) / 2;

		// The sides can close only if the baseline is shorter than a + b; otherwise the failure
		// result is returned.
		if(cl < prm){
			
			double bet = Math.atan((y2 - y1) / (x2 - x1));
			
			double b1 = arm - b;
			double b2 = arm - a;
	    	double S2 = ((arm - cl) * b2* b1) / arm;
	    	// Half-angle formula: with semi-perimeter arm, S2 is the squared inradius and aa the
	    	// interior angle at pnt1. Example: pnt1 (0,0), pnt2 (10,0), a 6 and b 8 give arm 12,
	    	// S2 4 and aa = 2·atan(0.5) ≈ 0.9273.
	    	double aa = 2 * Math.atan((1 / b1) * Math.sqrt(S2));
	    	
	    	double ang_a = bet - aa;
			double ang_b = bet + aa;
			/*** ★象限補正 ***/
			if(x1 > x2){
				ang_a = ang_a - Math.PI;
				ang_b = ang_b - Math.PI;
			}
	    	
			double[] pnt_A = DirectTraverse(new double[]{x1,y1,0}, ang_a, a);
			// Clock angle at the candidate, from its bearing to pnt1 to its bearing to pnt2; in
			// the example, candidate A (3.6, −4.8) gets 3π/2 and candidate B (3.6, 4.8) gets π/2.
			double A_ang_dang = GetClockAngle(GetDirectAngle(pnt_A[0], pnt_A[1], x1, y1), GetDirectAngle(pnt_A[0], pnt_A[1], x2, y2));
			
			double[] pnt_B = DirectTraverse(new double[]{x1,y1,0}, ang_b, a);
			double B_ang_dang = GetClockAngle(GetDirectAngle(pnt_B[0], pnt_B[1], x1, y1), GetDirectAngle(pnt_B[0], pnt_B[1], x2, y2));
			
			/*** 点Aの交角を0〜πに補正して判定 ***/
			double A_ang_chk = A_ang_dang;
			if(A_ang_chk > Math.PI){
				A_ang_chk = 2 * Math.PI - A_ang_chk;
			}
			
			// A solution is accepted only when A's interior angle, folded into [0, π], lies inside
			// this fixed open range of radians.
			if(A_ang_chk > 0.483321946706122 && A_ang_chk < 2.899931680236732){
				double Bdif = dang - B_ang_dang;
				Bdif = Math.abs(Bdif);
				
				double Adif = dang - A_ang_dang;
				Adif = Math.abs(Adif);
				
				// The candidate whose clock angle is nearer dang wins; with dang π/2 the example
				// returns B as (3.6, 4.8, 0, 1).
				if(Bdif < Adif){
					retpnt[0] = pnt_B[0];
					retpnt[1] = pnt_B[1];
					retpnt[2] = pnt_B[2];
					retpnt[3] = 1;
				}else{
					retpnt[0] = pnt_A[0];
					retpnt[1] = pnt_A[1];
					retpnt[2] = pnt_A[2];
					retpnt[3] = 1;
				}
			}else{
				retpnt[0] = 0;
		    	retpnt[1] = 0;
		    	retpnt[2] = 0;
		    	retpnt[3] = 0;
			}
		}else{
			retpnt[0] = 0;
	    	retpnt[1] = 0;
	    	retpnt[2] = 0;
	    	retpnt[3] = 0;
		}		
    	return retpnt;
	}
	
	public static double[] GetUnknownPt2B(double[] pnt1, double[] pnt2, double a, double b, double dang) 
	{
		// Solves with pnt2 as the pivot by swapping the points and the distances; swapping the two
		// sightlines reverses the turn, so the clock angle is mirrored to 2π − dang.
		return GetUnknownPt2(pnt2, pnt1, b, a, Math.PI * 2 - dang);
	}
	
	public static double[] GetAverage3Pt(double[] pnt1, double[] pnt2, double[] pnt3) 
	{
		// Result is [mean x, mean y, mean z, max |dx|, max |dy|, max |dz|], each maximum taken
		// from a used point to the mean.
		double[] rtpnt = new double[6];
		rtpnt[0] = 0;
		rtpnt[1] = 0;
		rtpnt[2] = 0;
		rtpnt[3] = 0;
		rtpnt[4] = 0;
		rtpnt[5] = 0;
		
		try{
			Boolean p_1_ok_flg = false;
			Boolean p_2_ok_flg = false;
			Boolean p_3_ok_flg = false;
			
			int pcnt = 0;
			
			// A point whose three coordinates are all exactly 0 is treated as absent and left out
			// of the sum and the count.
			if(pnt1[0] != 0 || pnt1[1] != 0 || pnt1[2] != 0){
	    		pcnt += 1;
	    		p_1_ok_flg = true;
	    		rtpnt[0] += pnt1[0];
	    		rtpnt[1] += pnt1[1];
	    		rtpnt[2] += pnt1[2];
	    	}		
			if(pnt2[0] != 0 || pnt2[1] != 0 || pnt2[2] != 0){
	    		pcnt += 1;
	    		p_2_ok_flg = true;
	    		rtpnt[0] += pnt2[0];
	    		rtpnt[1] += pnt2[1];
	    		rtpnt[2] += pnt2[2];
	    	}				
			if(pnt3[0] != 0 || pnt3[1] != 0 || pnt3[2] != 0){
	    		pcnt += 1;
	    		p_3_ok_flg = true;
	    		rtpnt[0] += pnt3[0];
	    		rtpnt[1] += pnt3[1];
	    		rtpnt[2] += pnt3[2];
	    	}			
			
			DecimalFormat fmtd = new DecimalFormat("#####0.00000");
			
			// A single point comes back unchanged, since the sum equals it, with 99999 as the
			// spread markers.
			if(pcnt == 1){
	    		rtpnt[3] = 99999;
	    		rtpnt[4] = 99999;
	    		rtpnt[5] = 99999;
	    	}else if(pcnt == 2 && (fmtd.format(pnt1[0]).equals(fmtd.format(pnt2[0])) && fmtd.format(pnt1[1]).equals(fmtd.format(pnt2[1])) && fmtd.format(pnt1[2]).equals(fmtd.format(pnt2[2])))){
	    		/** 同じなんであきらめる**/
	    		rtpnt[0] = rtpnt[0] / pcnt;
	    		// Two points equal to five decimals are averaged but given 99999 spread markers;
	    		// this comparison is between pnt1 and pnt2.
	    		rtpnt[1] = rtpnt[1] / pcnt;
	    		rtpnt[2] = rtpnt[2] / pcnt;

	    		rtpnt[3] = 99999;
	    		rtpnt[4] = 99999;
	    		rtpnt[5] = 99999;
	    		
	    	}else if(pcnt == 0){
	    		rtpnt[0] = 0;
	    		rtpnt[1] = 0;
	    		rtpnt[2] = 0;
	    		// No points, or any exception in the block, gives zeros with −999 markers.
	    		rtpnt[3] = -999;
	    		rtpnt[4] = -999;
	    		rtpnt[5] = -999;
	    	}else{
	    		rtpnt[0] = rtpnt[0] / pcnt;
	    		rtpnt[1] = rtpnt[1] / pcnt;
	    		rtpnt[2] = rtpnt[2] / pcnt;
	    		
	    		// Example: x values 1, 2 and 3 average to 2 and give a spread of 1 at index 3.
	    		double lenH = 0;
	    		if(p_1_ok_flg == true){
	    			lenH = Math.abs(rtpnt[0] - pnt1[0]);
	    		}
	    		if(p_2_ok_flg == true){
	    			lenH = Math.max(lenH, Math.abs(rtpnt[0] - pnt2[0]));
	    		}
	    		if(p_3_ok_flg == true){
	    			lenH = Math.max(lenH, Math.abs(rtpnt[0] - pnt3[0]));
	    		}
	    		rtpnt[3] = lenH;	    		

	    		double lenV = 0;
	    		if(p_1_ok_flg == true){
	    			lenV = Math.abs(rtpnt[1] - pnt1[1]);
	    		}
	    		if(p_2_ok_flg == true){
	    			lenV = Math.max(lenV, Math.abs(rtpnt[1] - pnt2[1]));
	    		}
	    		if(p_3_ok_flg == true){
	    			lenV = Math.max(lenV, Math.abs(rtpnt[1] - pnt3[1]));
	    		}
	    		rtpnt[4] = lenV;

	    		double lenZ = 0;
	    		if(p_1_ok_flg == true){
	    			lenZ = Math.abs(rtpnt[2] - pnt1[2]);
	    		}
	    		if(p_2_ok_flg == true){
	    			lenZ = Math.max(lenZ, Math.abs(rtpnt[2] - pnt2[2]));
	    		}
	    		if(p_3_ok_flg == true){
	    			lenZ = Math.max(lenZ, Math.abs(rtpnt[2] - pnt3[2]));
	    		}
	    		rtpnt[5] = lenZ;
	    	}		
		}catch(Exception ex){
			rtpnt[0] = 0;
    		rtpnt[1] = 0;
    		rtpnt[2] = 0;
			
    		rtpnt[3] = -999;
    		rtpnt[4] = -999;
    		rtpnt[5] = -999;
		}	
		
		return rtpnt;
	}
	
	public static double ErrorDistanceZ(double znew, double zpt) {
		return znew - zpt;
	}
	
	public static double GetClockAngle(double ang_from, double ang_to) {
		
		double zahyo_angle = 0;
		
		// Turn from ang_from to ang_to in the direction of increasing angle, in [0, 2π). Example:
		// from 3π/2 to π/2 gives 2π − π = π.
		if(ang_from > ang_to){
			zahyo_angle = 2 * Math.PI - (ang_from - ang_to);
		}else{
			zahyo_angle = ang_to - ang_from;
		}
		if(zahyo_angle >= 2 * Math.PI){
			zahyo_angle = zahyo_angle - 2 * Math.PI;
		}
		
		return zahyo_angle;
	}
	
	
	/**
	 * Column list read by ptnameGetdata; as a static initializer it is set before any static
	 * method of the class runs.
	 */
	private static String[] clm = { "_id", "ptname", "n", "e", "z",
	"info01", "info02", "info03", "info04", "info05",
	"info06","info07","info08"
	};
	
}

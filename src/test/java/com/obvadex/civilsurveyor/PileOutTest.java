package com.obvadex.civilsurveyor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import com.ftdi.j2xx.D2xxManager;
import com.ftdi.j2xx.FT_Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.time.Duration;

/** Centre PC at N 1000, E 1000, Z 5; the station 100 m west of it, the backsight due north. */
@RunWith(RobolectricTestRunner.class)
public class PileOutTest {

    @Before
    public void setUp() {
        Robolectric.buildActivity(MainActivity.class).setup();
        SQLiteDatabase db = new DBHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        String[][] pts = {{"TP", "1000", "900", "0"}, {"BS", "1100", "900", "0"}, {"PC", "1000", "1000", "5"}};
        for (String[] p : pts) {
            ContentValues cv = new ContentValues();
            cv.put("ptname", p[0]);
            cv.put("n", p[1]);
            cv.put("e", p[2]);
            cv.put("z", p[3]);
            db.insert("coordinates", null, cv);
        }
        MainActivity.sp.edit().putString("tpname", "TP").putString("bsname", "BS")
                .putString("IH", "1.500").putString("PH", "1.500").commit();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void select(Activity a, int id, int pos) {
        ((Spinner) a.findViewById(id)).setSelection(pos);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static PileOut_Activity start() {
        PileOut_Activity a = Robolectric.buildActivity(PileOut_Activity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((TextView) a.findViewById(R.id.aCmpTV_cpname)).setText("PC");
        ((TextView) a.findViewById(R.id.editText_offR)).setText("50");
        return a;
    }

    @Test
    public void pileAndCircleModesGiveTargetAndReadingOpensResult() {
        PileOut_Activity a = start();
        // Pile: the tangent points from the station, acos(50 / 100) = 60 deg round from it.
        select(a, R.id.spinnerCircleMode, 1);
        select(a, R.id.spinnerLR, 1);                            // left
        assertEquals("60°00′00″", text(a, R.id.tv_ans_Hval));
        assertEquals("86.6025", text(a, R.id.tv_ans_Dval));     // sqrt(100^2 - 50^2)
        assertEquals("5.0000", text(a, R.id.tv_ans_Vval));
        select(a, R.id.spinnerLR, 0);                            // right
        assertEquals("120°00′00″", text(a, R.id.tv_ans_Hval));
        assertEquals(1000 - 25 * Math.sqrt(3), Result_Activity.calc_pt[0], 1e-4);
        assertEquals(975, Result_Activity.calc_pt[1], 1e-4);

        // Circle: the instrument reads HA 90 deg, 20 m level; the nearest circle point is 30 m on.
        select(a, R.id.spinnerCircleMode, 0);
        D2xxManager.detachAll();
        FT_Device dev = D2xxManager.attach();
        a.findViewById(R.id.btn_ok).performClick();
        Intent in = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals("Circle_Set", in.getStringExtra("keyword"));
        iRS232C_Activity rs = Robolectric.buildActivity(iRS232C_Activity.class, in).setup().get();
        for (String reply : new String[]{"\u0006", "?+00020000m0900000+0900000d\u0003\r\n"}) {
            dev.hand(reply.getBytes(StandardCharsets.US_ASCII));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        shadowOf(a).receiveResult(in, shadowOf(rs).getResultCode(), shadowOf(rs).getResultIntent());

        Intent out = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Result_Activity.class.getName(), out.getComponent().getClassName());
        assertEquals("CircleLine", out.getStringExtra("keyword"));
        Result_Activity r = Robolectric.buildActivity(Result_Activity.class, out).setup().get();
        assertEquals(1000, Result_Activity.calc_pt[0], 1e-4);
        assertEquals(950, Result_Activity.calc_pt[1], 1e-4);
        assertEquals("30.000", text(r, R.id.tv_dir_Ddist));
        assertEquals("5.000", text(r, R.id.tv_dir_UDdist));
    }
}

package com.obvadex.civilsurveyor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import com.ftdi.j2xx.D2xxManager;
import com.ftdi.j2xx.FT_Device;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.charset.StandardCharsets;
import java.time.Duration;

/** Helpers the screen tests share: the table, fields, the input and instrument screens, dialogs. */
class TestScreens {

    /** Starts MainActivity (it sets MainActivity.sp) and takes the UserRegist_Activity it opens off the queues. */
    static Intent startMain() {
        ShadowActivity main = shadowOf(Robolectric.buildActivity(MainActivity.class).setup().get());
        main.getNextStartedActivityForResult();
        return main.getNextStartedActivity();
    }

    static SQLiteDatabase db() {
        return new DBHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
    }

    /** Puts a point into the coordinates table; column, value pairs may follow. */
    static void point(String name, Object n, Object e, Object z, String... more) {
        ContentValues cv = new ContentValues();
        cv.put("ptname", name);
        cv.put("n", String.valueOf(n));
        cv.put("e", String.valueOf(e));
        cv.put("z", String.valueOf(z));
        for (int k = 0; k < more.length; k += 2) cv.put(more[k], more[k + 1]);
        db().insert("coordinates", null, cv);
    }

    /** Station TP with backsight BS, and the instrument and pole heights. */
    static void station(String ih, String ph) {
        MainActivity.sp.edit().putString("tpname", "TP").putString("bsname", "BS")
                .putString("IH", ih).putString("PH", ph).commit();
    }

    /** {n, e, z} of a stored point, read straight from the table. */
    static double[] stored(String name) {
        Cursor c = db().rawQuery("select n, e, z from coordinates where ptname = ?", new String[]{name});
        assertTrue(name + " stored", c.moveToFirst());
        double[] p = {Double.parseDouble(c.getString(0)), Double.parseDouble(c.getString(1)),
                Double.parseDouble(c.getString(2))};
        c.close();
        return p;
    }

    static void type(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void select(Activity a, int id, int pos) {
        ((Spinner) a.findViewById(id)).setSelection(pos);
        idle();
    }

    private static long clock;

    /** A GNSS fix 2 s after the last one, so a 1000 ms update interval lets it through. */
    static void fix(double lat, double lon, double alt) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAltitude(alt);
        l.setAccuracy(2f);
        l.setElapsedRealtimeNanos(clock += 2_000_000_000L);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(l);
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The intent of the screen the parent's last click opened for a result, which must be c. */
    static Intent opened(Activity parent, Class<?> c) {
        Intent i = shadowOf(parent).getNextStartedActivityForResult().intent;
        assertEquals(c.getName(), i.getComponent().getClassName());
        return i;
    }

    /** Fills Input_Activity, opened by the parent's last click, with HA d m s, VA d m s, Hdist; presses OK. */
    static Intent typed(Activity parent, String... f) {
        Intent i = opened(parent, Input_Activity.class);
        Activity in = fill(Robolectric.buildActivity(Input_Activity.class, i).setup().get(), f);
        shadowOf(parent).receiveResult(i, shadowOf(in).getResultCode(), shadowOf(in).getResultIntent());
        return i;
    }

    static Activity fill(Activity in, String... f) {
        int[] ids = {R.id.editText_HD, R.id.editText_HM, R.id.editText_HS, R.id.editText_VD,
                R.id.editText_VM, R.id.editText_VS, R.id.editText_Hdist};
        for (int k = 0; k < ids.length; k++) type(in, ids[k], f[k]);
        in.findViewById(R.id.btn_ok).performClick();
        return in;
    }

    /** The stand-in Topcon answers the iRS232C_Activity the parent opened: SD 8 digits (mm), VA, HA dddmmss. */
    static Intent measured(Activity parent, String sd, String va, String ha) {
        Intent i = opened(parent, iRS232C_Activity.class);
        D2xxManager.detachAll();
        FT_Device dev = D2xxManager.attach();
        ActivityController<iRS232C_Activity> c = Robolectric.buildActivity(iRS232C_Activity.class, i).setup();
        for (String s : new String[]{"\u0006", "?+" + sd + "m" + va + "+" + ha + "d\u0003\r\n"}) hand(dev, s);
        assertEquals(Activity.RESULT_OK, shadowOf(c.get()).getResultCode());
        shadowOf(parent).receiveResult(i, Activity.RESULT_OK, null);
        c.destroy();
        return i;
    }

    /** The instrument sends text; the screen reads it on the main thread. */
    static void hand(FT_Device dev, String text) {
        dev.hand(text.getBytes(StandardCharsets.US_ASCII));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** Result_Activity, opened by the parent with the keyword. */
    static Result_Activity openResult(Activity parent, String keyword) {
        Intent i = opened(parent, Result_Activity.class);
        assertEquals(keyword, i.getStringExtra("keyword"));
        return Robolectric.buildActivity(Result_Activity.class, i).setup().get();
    }

    static String[] guide(Activity r) {
        return new String[]{text(r, R.id.tv_dir_FBttl), text(r, R.id.tv_dir_FBdist), text(r, R.id.tv_dir_LRttl),
                text(r, R.id.tv_dir_LRdist), text(r, R.id.tv_dir_UDttl), text(r, R.id.tv_dir_UDdist),
                text(r, R.id.tv_dir_Dttl), text(r, R.id.tv_dir_Ddist)};
    }

    static String dialog() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    static void press(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        idle();
    }
}

/*
 * Tests the point list screen pt_edit and the calc helpers it relies on. fill types one point's
 * five fields and press clicks a button and confirms, so each test drives the screen as a user
 * would. list reads the list adapter's cursor rows back into one string to compare order and
 * formatting. The remaining tests call calc directly for the point lookup cursor, next names and
 * four-decimal formatting.
 */
package com.obvadex.civilsurveyor;

import static com.obvadex.civilsurveyor.TestScreens.startMain;
import static com.obvadex.civilsurveyor.TestScreens.text;
import static com.obvadex.civilsurveyor.TestScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PointsTest {
    private pt_edit a;

    private void fill(String name, String n, String e, String z, String info) {
        // The ids and the values are paired by position, in the order name, N, E, Z, info01.
        int[] ids = {R.id.aCmpTV_ptname, R.id.editText_n, R.id.editText_e, R.id.editText_z, R.id.editText_i1};
        String[] v = {name, n, e, z, info};
        for (int i = 0; i < ids.length; i++) type(a, ids[i], v[i]);
    }

    private void press(int id) {
        a.findViewById(id).performClick();
        // Each button used with press opens a confirmation, and the positive answer carries out
        // the action.
        TestScreens.press(DialogInterface.BUTTON_POSITIVE);
    }

    /** The list, newest first, one "name n e z info01" line per row. */
    private String list() {
        ListView lv = a.findViewById(R.id.listView);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            Cursor c = (Cursor) lv.getAdapter().getItem(i);
            // Columns 1 to 5 are joined with spaces and each row ends in ';', so an empty info01
            // leaves a trailing space before ';'.
            b.append(c.getString(1)).append(' ').append(c.getString(2)).append(' ').append(c.getString(3))
                    .append(' ').append(c.getString(4)).append(' ').append(c.getString(5)).append(';');
        }
        return b.toString();
    }

    @Test
    public void updateEditDeleteAndDeleteAllFollowTheList() {
        startMain();
        a = Robolectric.buildActivity(pt_edit.class).setup().get();
        ListView lv = a.findViewById(R.id.listView);

        fill("P1", "100.5", "200", "-3.25", "peg");
        press(R.id.btn_update);
        fill("P2", "1", "2", "3", "");
        press(R.id.btn_update);
        // Values come back at four decimals and newest first, so P2 is listed before P1.
        assertEquals("P2 1.0000 2.0000 3.0000 ;P1 100.5000 200.0000 -3.2500 peg;", list());

        // Saving an existing name replaces its row in place, so P1 stays second and only N and
        // info01 change.
        fill("P1", "101", "200", "-3.25", "nail");          // same name: update after confirmation
        press(R.id.btn_update);
        assertEquals("P2 1.0000 2.0000 3.0000 ;P1 101.0000 200.0000 -3.2500 nail;", list());

        a.findViewById(R.id.btn_edit).performClick();
        // Position 1 is P1, because the list is newest first.
        shadowOf(lv).performItemClick(1);
        assertEquals("P1", text(a, R.id.aCmpTV_ptname));
        assertEquals("101.0000", text(a, R.id.editText_n));
        assertEquals("200.0000", text(a, R.id.editText_e));
        assertEquals("-3.2500", text(a, R.id.editText_z));
        assertEquals("nail", text(a, R.id.editText_i1));
        assertEquals("[P1]" + a.getString(R.string.list_title_nowedit), text(a, R.id.textView3));

        a.findViewById(R.id.btn_del).performClick();
        // Position 0 is P2, so deleting it leaves only P1, and the title goes back to list_title.
        shadowOf(lv).performItemClick(0);
        TestScreens.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("P1 101.0000 200.0000 -3.2500 nail;", list());
        assertEquals(a.getString(R.string.list_title), text(a, R.id.textView3));

        // Delete-all also asks first; after confirming, the list is empty.
        press(R.id.btn_alldel);
        assertEquals("", list());
    }

    @Test
    public void pointsSaveAndDeleteAfterLeavingTheScreenAndComingBack() {
        startMain();
        ActivityController<pt_edit> c = Robolectric.buildActivity(pt_edit.class).setup();
        a = c.get();
        // A full pause, stop, restart and resume comes before any use, and both saving and
        // deleting must still work after it.
        c.pause().stop().restart().resume();
        fill("P1", "1", "2", "3", "");
        press(R.id.btn_update);
        assertEquals("P1 1.0000 2.0000 3.0000 ;", list());
        a.findViewById(R.id.btn_del).performClick();
        shadowOf((ListView) a.findViewById(R.id.listView)).performItemClick(0);
        TestScreens.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("", list());
    }

    @Test
    public void pointLookupClosesItsCursor() {
        startMain();
        TestScreens.point("P1", "1.0000", "2.0000", "3.0000");
        List<Cursor> opened = new ArrayList<>();
        // A second handle on the same database file uses a cursor factory that records each cursor
        // it makes. This lets the test check that ptnameGetdata opens exactly one cursor and
        // closes it.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(TestScreens.db().getPath(), (d, driver, table, query) -> {
            Cursor k = new SQLiteCursor(driver, table, query);
            opened.add(k);
            return k;
        }, SQLiteDatabase.OPEN_READWRITE);
        assertEquals("2.0000", calc.ptnameGetdata("P1", db)[1]);
        assertEquals(1, opened.size());
        assertTrue(opened.get(0).isClosed());
        db.close();
    }

    @Test
    public void nextPointNameRaisesTrailingNumber() {
        // Trailing digits are raised by one and may grow in width (P9 to P10). A name with no
        // trailing digit gets 1 appended. Digits before a letter are kept (1A2 to 1A3), and in
        // "P-1" only the 1 is raised.
        String[][] cases = {{"P1", "P2"}, {"P9", "P10"}, {"A10", "A11"}, {"12", "13"}, {"10", "11"},
                {"B", "B1"}, {"1A2", "1A3"}, {"P-1", "P-2"}};
        for (String[] c : cases) assertEquals(c[0], c[1], calc.getPtnamePls(c[0]));
    }

    @Test
    public void coordinatesKeepFourDecimals() {
        // Rounding is half away at the fifth decimal (2.00006 to 2.0001). Surrounding spaces and
        // exponent form are accepted. Unreadable, empty and null input all give 0.0000.
        String[][] cases = {{"12.3", "12.3000"}, {"-0.5", "-0.5000"}, {"1234567.89", "1234567.8900"},
                {"2.00004", "2.0000"}, {"2.00006", "2.0001"}, {" 5 ", "5.0000"}, {"1e3", "1000.0000"},
                {"abc", "0.0000"}, {"", "0.0000"}, {null, "0.0000"}};
        for (String[] c : cases) assertEquals(c[0], c[1], calc.Str2DecimalString(c[0]));
    }
}

/*
 * Robolectric tests of File_rw's CSV export and import, run through the document picker with the
 * screen's static database. setUp stores two points. pick drives a button, the picker result and
 * the confirming dialog in that order. table() renders the coordinates table by name for
 * comparison before and after a load. The tests cover both file layouts, whole-table replacement
 * on import, failed loads leaving the table intact, and the field rules of fileIO.LoadCsvFile.
 */
package com.obvadex.civilsurveyor;

import static com.obvadex.civilsurveyor.TestScreens.dialog;
import static com.obvadex.civilsurveyor.TestScreens.point;
import static com.obvadex.civilsurveyor.TestScreens.press;
import static com.obvadex.civilsurveyor.TestScreens.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CsvFilesTest {
    /**
     * Each test gets fresh files under a folder that is deleted afterwards.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private File_rw a;
    private SQLiteDatabase db;
    /**
     * Exported lines end with the platform separator, so the expected text is built with it.
     */
    private static final String NL = System.lineSeparator();

    @Before
    public void setUp() {
        startMain();
        a = Robolectric.buildActivity(File_rw.class).setup().get();
        db = File_rw.db;
        // The arguments after z are name and value pairs, so only info01 and info08 are set. "a b"
        // exports as "ab", with the space removed.
        point("P1", "1.0000", "2.0000", "3.0000", "info01", "a b", "info08", "end");
        point("P2", "10.5000", "20.0000", "-1.0000");
    }

    /** Presses a button, answers the document picker with the file and confirms. */
    private String pick(int button, String action, File f) {
        a.findViewById(button).performClick();
        // The click starts the picker for a result. Its intent is captured so that the chosen
        // file's URI can be delivered back to it.
        ShadowActivity.IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(action, req.intent.getAction());
        Uri uri = Uri.fromFile(f);
        shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK, new Intent().setData(uri));
        // The dialog text is read before OK is pressed, because pressing it dismisses the dialog.
        String msg = dialog();
        press(DialogInterface.BUTTON_POSITIVE);
        return msg;
    }

    private String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    /** The table sorted by name: "name n e z info01..info08" per row. */
    private String table() {
        // Ordering by name makes the comparison independent of insertion order. NULL columns
        // render as empty strings.
        Cursor c = db.rawQuery("select ptname,n,e,z,info01,info02,info03,info04,info05,info06,info07,info08"
                + " from coordinates order by ptname", null);
        StringBuilder b = new StringBuilder();
        while (c.moveToNext()) {
            // There are twelve columns: commas separate them and ";" ends each row.
            for (int i = 0; i < 12; i++) b.append(c.isNull(i) ? "" : c.getString(i)).append(i < 11 ? "," : ";");
        }
        c.close();
        return b.toString();
    }

    @Test
    public void exportWritesEveryRowInBothLayouts() throws Exception {
        File f1 = tmp.newFile("one.csv");
        String msg = pick(R.id.btn_save, Intent.ACTION_CREATE_DOCUMENT, f1);
        assertTrue(msg, msg.contains(f1.getPath()));
        // The first layout is the name followed by eleven fields. Rows come out as P2, then P1.
        assertEquals("P2,10.5000,20.0000,-1.0000,,,,,,,," + NL
                + "P1,1.0000,2.0000,3.0000,ab,,,,,,,end" + NL, read(f1));
        assertEquals(f1.getPath() + " Saved.", ShadowToast.getTextOfLatestToast());

        File f2 = tmp.newFile("two.csv");
        pick(R.id.btn_save2, Intent.ACTION_CREATE_DOCUMENT, f2);
        // The second layout prefixes each row with a counter starting at 1.
        assertEquals("1,P2,10.5000,20.0000,-1.0000,,,,,,,," + NL
                + "2,P1,1.0000,2.0000,3.0000,ab,,,,,,,end" + NL, read(f2));
    }

    @Test
    public void importReplacesTableInBothLayouts() throws Exception {
        File f1 = tmp.newFile("one.csv");
        // In the first layout, " 8 " is trimmed, an empty easting is stored as 0.0, a row with
        // only three fields is dropped, and the later Q1 row overwrites the earlier one.
        Files.write(f1.toPath(), ("Q1,5,6,7,i1,,,,,,,i8\nQ2, 8 ,,9\nshort,1,2\nQ1,50,60,70,x\n")
                .getBytes(StandardCharsets.UTF_8));
        pick(R.id.btn_load, Intent.ACTION_OPEN_DOCUMENT, f1);
        // P1 and P2 are gone, so a load from the button replaces the whole table.
        assertEquals("Q1,50.0000,60.0000,70.0000,x,,,,,,,;Q2,8.0000,0.0,9.0000,,,,,,,,;", table());
        assertEquals(f1.getPath() + " Loaded.", ShadowToast.getTextOfLatestToast());

        File f2 = tmp.newFile("two.csv");
        // In the second layout the counter is skipped, so "2,R2,4,5" lacks z and is dropped. The
        // last R1 row wins.
        Files.write(f2.toPath(), ("1,R1,1,2,3\n2,R2,4,5\n3,R3,7,8,9,a,b,c,d,e,f,g,h\n4,R1,-1,-2,-3,k\n")
                .getBytes(StandardCharsets.UTF_8));
        pick(R.id.btn_load2, Intent.ACTION_OPEN_DOCUMENT, f2);
        assertEquals("R1,-1.0000,-2.0000,-3.0000,k,,,,,,,;R3,7.0000,8.0000,9.0000,a,b,c,d,e,f,g,h;", table());
    }

    /** A file gone before OK, then one whose reading breaks off after its first line. */
    @Test
    public void failedLoadKeepsThePointsAndSaysSo() throws Exception {
        String points = table();
        // The file is never created, so opening it fails. The table stays as it was, and the toast
        // reports the failure.
        pick(R.id.btn_load, Intent.ACTION_OPEN_DOCUMENT, new File(tmp.getRoot(), "gone.csv"));
        assertEquals(points, table());
        assertEquals(a.getString(R.string.fileIO_load_failed), ShadowToast.getTextOfLatestToast());

        File f = tmp.newFile("cut.csv");
        // This stream yields one good line and then throws, so a load that breaks partway must not
        // touch the existing points.
        shadowOf(a.getContentResolver()).registerInputStream(Uri.fromFile(f), new SequenceInputStream(
                new ByteArrayInputStream("Q1,5,6,7\n".getBytes()), new InputStream() {
                    @Override public int read() throws IOException { throw new IOException("card removed"); }
                }));
        pick(R.id.btn_load, Intent.ACTION_OPEN_DOCUMENT, f);
        assertEquals(points, table());
    }

    @Test
    public void loadKeepsFieldRulesAndUpsertsByExactName() throws Exception {
        // Spaces inside the name are removed, so " P 3 " becomes P3. A non-numeric "x" becomes
        // 0.0000 and an empty z becomes 0.0.
        String csv = " P 3 ,1,x,\nP1,7,8,9,,,,,,,,z\nP10,4,5,6\n";
        assertEquals(1, fileIO.LoadCsvFile(a, new ByteArrayInputStream(csv.getBytes()), db, 1));
        assertEquals(1, fileIO.LoadCsvFile(a, new ByteArrayInputStream("9,P4,1,1,1\n".getBytes()), db, 3));
        // Called directly, LoadCsvFile merges instead of replacing: P2 survives, P1 is updated in
        // place, and P10 is added as a separate row.
        assertEquals("P1,7.0000,8.0000,9.0000,,,,,,,,z;P10,4.0000,5.0000,6.0000,,,,,,,,;"
                + "P2,10.5000,20.0000,-1.0000,,,,,,,,;P3,1.0000,0.0000,0.0,,,,,,,,;", table());
    }
}

/*
 * Robolectric tests for the user registration screen, which the main screen's unregistered start
 * opens after a fixed secure Android ID has been set. One test presses send with empty fields and
 * expects three error toasts and no launch. It then fills the fields and checks the mail intent's
 * body lines and the saved preferences. The other test shows the hidden registration number field
 * and checks that a wrong number keeps the screen open.
 */
package com.obvadex.civilsurveyor;

import static com.obvadex.civilsurveyor.TestScreens.startMain;
import static com.obvadex.civilsurveyor.TestScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;
import android.view.View;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserRegistTest {
    private UserRegist_Activity a;

    @Before
    public void setUp() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "dev0123456789");
        // the unregistered start goes on to this screen
        a = Robolectric.buildActivity(UserRegist_Activity.class, startMain()).setup().get();
    }

    @Test
    public void sendChecksEveryFieldThenMailsUserData() {
        // a mail app that takes mailto:
        IntentFilter f = new IntentFilter(Intent.ACTION_SENDTO);
        f.addDataScheme("mailto");
        f.addCategory(Intent.CATEGORY_DEFAULT);
        ComponentName mailer = new ComponentName("org.example.mail", "org.example.mail.Compose");
        // The fake composer is added as an activity and given the filter, so a SENDTO mailto
        // intent has a handler.
        shadowOf(a.getPackageManager()).addActivityIfNotPresent(mailer);
        shadowOf(a.getPackageManager()).addIntentFilterForActivity(mailer, f);

        a.findViewById(R.id.btn_send).performClick();
        // Toast text must match exactly: the error string, a line separator, "Error in ", then the
        // field label ("2.Mail" has no period).
        String bad = a.getString(R.string.msg_send_error) + System.lineSeparator() + "Error in ";
        assertTrue(ShadowToast.showedToast(bad + "1.UserName."));
        assertTrue(ShadowToast.showedToast(bad + "2.Mail"));
        assertTrue(ShadowToast.showedToast(bad + "3.Region."));
        // Nothing launches while any field fails.
        assertNull(shadowOf(a).getNextStartedActivity());

        type(a, R.id.ed_username, "Ann Lee");
        type(a, R.id.ed_mail_address, "ann@example.org");
        ((Spinner) a.findViewById(R.id.spn_region)).setSelection(3);
        a.findViewById(R.id.btn_send).performClick();
        Intent mail = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        String[] lines = mail.getStringExtra(Intent.EXTRA_TEXT).split(System.lineSeparator());
        assertEquals("Ann Lee", lines[3]);
        assertEquals("ann@example.org", lines[4]);
        assertEquals("Europe", lines[5]);
        assertEquals("dev0123456789", lines[6]);
        assertEquals("dev0123456789", MainActivity.sp.getString("dev_id", ""));
        assertEquals(3, MainActivity.sp.getInt("region", 0));
    }

    @Test
    public void wrongRegistrationNumberKeepsUserOnScreen() {
        assertEquals(View.INVISIBLE, a.findViewById(R.id.ed_regi_no).getVisibility());
        // Pressing regist reveals both the registration title and its field.
        a.findViewById(R.id.btn_regist).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.ttl_regi_no).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.ed_regi_no).getVisibility());

        // A wrong number neither starts another screen nor finishes this one.
        type(a, R.id.ed_regi_no, "123");
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(a.isFinishing());
    }
}

/*
 * Checks a first start of MainActivity: with the static preferences cleared, the activity must
 * create MainActivity.sp, start UserRegist_Activity and finish itself.
 */
package com.obvadex.civilsurveyor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void unregisteredStartSetsPreferencesAndOpensRegistration() {
        // Clearing the static field proves the activity sets it on its own, not through a value
        // left over from another test.
        MainActivity.sp = null;
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();

        assertNotNull(MainActivity.sp);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserRegist_Activity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}

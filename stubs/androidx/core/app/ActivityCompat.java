/*
 * Stand-in for androidx.core's ActivityCompat, which no reachable registry serves:
 * only the members the app calls, each handing on to the framework's own call.
 */
package androidx.core.app;

import android.app.Activity;

import androidx.core.content.ContextCompat;

public class ActivityCompat extends ContextCompat {

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}

/*
 * Stand-in for androidx.appcompat's AppCompatActivity, which no reachable registry serves:
 * a plain framework Activity, so that the app's screens run on the framework's own action bar.
 */
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}

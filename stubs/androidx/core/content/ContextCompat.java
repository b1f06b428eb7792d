/*
 * Stand-in for androidx.core's ContextCompat, which no reachable registry serves:
 * only the members the app calls, each handing on to the framework's own call.
 */
package androidx.core.content;

import android.content.Context;

public class ContextCompat {

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }

    public static int getColor(Context context, int id) {
        return context.getColor(id);
    }
}

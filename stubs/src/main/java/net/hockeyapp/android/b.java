// Stand-in for HockeyApp (not served by any registry here): the obfuscated crash manager `b`, as
// the app calls it. It does nothing; the listener may be of any type.
package net.hockeyapp.android;

import android.app.Activity;

public class b {
    /** register for crash reports */
    public static void a(Activity activity, String appId, Object listener) {
    }
}

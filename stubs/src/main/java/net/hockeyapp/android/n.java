// Stand-in for HockeyApp (not served by any registry here): the obfuscated update manager `n`,
// as the app calls it. It does nothing.
package net.hockeyapp.android;

import android.app.Activity;

public class n {
    /** register for update checks */
    public static void a(Activity activity, String appId) {
    }
}

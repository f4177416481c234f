package com.valredor.rider;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * The store button of the "please upgrade" dialog: opens this app's store page, then finishes the
 * screen when the dialog was shown with finishOnClose.
 */
public class OpenPlayStoreListener implements DialogInterface.OnClickListener {
    private final Activity activity;
    private final boolean finish;

    public OpenPlayStoreListener(Activity activity, boolean finish) {
        this.activity = activity;
        this.finish = finish;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent store = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + activity.getPackageName()));
        // Like the other external links, the store page keeps no history entry.
        store.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        activity.startActivity(store);
        if (finish) {
            activity.finish();
        }
    }
}

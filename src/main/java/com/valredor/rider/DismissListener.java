package com.valredor.rider;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * The OK button of a message dialog: closes it, and finishes the screen when the dialog was shown
 * with finishOnClose.
 */
public class DismissListener implements DialogInterface.OnClickListener {
    private final boolean finish;
    private final Activity activity;

    public DismissListener(boolean finish, Activity activity) {
        this.finish = finish;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (finish) {
            activity.finish();
        }
    }
}

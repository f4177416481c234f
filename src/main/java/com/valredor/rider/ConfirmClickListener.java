package com.valredor.rider;

import android.content.DialogInterface;

/**
 * Positive button of a confirmation dialog: runs the action, if there is one.
 */
public class ConfirmClickListener implements DialogInterface.OnClickListener {
    private final BaseActivity activity;
    private final ConfirmAction action;

    public ConfirmClickListener(BaseActivity activity, ConfirmAction action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (action != null) {
            action.onConfirm(activity);
        }
    }
}

/*
 * Forwards a dialog button click to the YesNoAction it was built with.
 */
package com.valredor.rider;

import android.content.DialogInterface;

/**
 * The "yes" button of a yes/no dialog.
 */
public class YesClickListener implements DialogInterface.OnClickListener {
    private final YesNoAction action;

    public YesClickListener(YesNoAction action) {
        this.action = action;
    }

    /**
     * The which argument is ignored, so attach this only to the "yes" button.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        action.onYes();
    }
}

package com.valredor.rider;

import android.content.DialogInterface;

/**
 * The "no" button of a yes/no dialog: closes it and does nothing else.
 */
public class NoClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}

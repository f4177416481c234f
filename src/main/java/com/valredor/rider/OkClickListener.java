package com.valredor.rider;

import android.content.DialogInterface;

/**
 * The "okay" button of an info dialog: closes it.
 */
public class OkClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}

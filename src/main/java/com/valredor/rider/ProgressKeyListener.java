package com.valredor.rider;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * BACK on the shared progress dialog hides it through Valredor, so the app no longer counts it as
 * showing.
 */
public class ProgressKeyListener implements DialogInterface.OnKeyListener {
    private final Valredor app;

    public ProgressKeyListener(Valredor app) {
        this.app = app;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return false;
        }
        if (event.getAction() == KeyEvent.ACTION_UP) {
            app.hideProgress();
        }
        return true;
    }
}

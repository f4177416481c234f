package com.valredor.rider;

import android.content.Intent;
import android.net.Uri;

/**
 * "Call Now" in the disability notice: dials the operator's service line.
 */
public class DisabilityListener implements ConfirmAction {
    private final HomeActivity activity;

    public DisabilityListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm(BaseActivity confirmed) {
        activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:15555550123")));
    }
}

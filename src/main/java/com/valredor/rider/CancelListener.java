package com.valredor.rider;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Cancel in two dialogs: the negative button of the upgrade dialog, which closes it and finishes
 * the screen when asked to, and the "yes" of the payment screen's cancel-booking question, which
 * releases the booking and leaves the screen.
 */
public class CancelListener implements DialogInterface.OnClickListener, YesNoAction {
    private final boolean finish;
    private final Activity activity;
    private final PaymentActivity payment;

    public CancelListener(boolean finish, Activity activity) {
        this.finish = finish;
        this.activity = activity;
        this.payment = null;
    }

    public CancelListener(PaymentActivity payment) {
        this.finish = false;
        this.activity = payment;
        this.payment = payment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (finish) {
            activity.finish();
        }
    }

    @Override
    public void onYes() {
        payment.clearBookingAndExit();
    }
}

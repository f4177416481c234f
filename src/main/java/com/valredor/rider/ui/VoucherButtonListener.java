package com.valredor.rider.ui;

import android.app.Activity;
import android.view.View;

import com.valredor.rider.R;
import com.valredor.rider.Valredor;

/**
 * The button shown in place of "change" on a journey paid with vouchers explains why it can't be
 * changed here.
 */
public class VoucherButtonListener implements View.OnClickListener {
  private final JourneyView journeyView;

  public VoucherButtonListener(JourneyView journeyView) {
    this.journeyView = journeyView;
  }

  @Override
  public void onClick(View v) {
    Activity activity = (Activity) journeyView.getContext();
    Valredor.showMessageDialog(activity, activity.getString(R.string.voucher_change_notice), null, false);
  }
}

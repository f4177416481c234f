package com.valredor.rider.ui;

import android.view.View;

/**
 * A tap anywhere on an upgrade row checks or unchecks its radio button, while it is enabled.
 */
public class UpgradeClickListener implements View.OnClickListener {
  private final UpgradeView upgradeView;

  public UpgradeClickListener(UpgradeView upgradeView) {
    this.upgradeView = upgradeView;
  }

  @Override
  public void onClick(View v) {
    if (upgradeView.radioButton.isEnabled()) {
      upgradeView.radioButton.setChecked(!upgradeView.radioButton.isChecked());
    }
  }
}

package com.valredor.rider.ui;

import android.widget.CompoundButton;

/**
 * Told when an UpgradeView's radio button is checked or unchecked; the button's tag is the
 * Accommodation.
 */
public interface UpgradeSelectionListener extends CompoundButton.OnCheckedChangeListener {
}

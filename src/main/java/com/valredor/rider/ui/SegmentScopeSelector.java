package com.valredor.rider.ui;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes radio buttons in separate containers act as one group: checking one unchecks the others,
 * and a tap on a container checks its button.
 */
public class SegmentScopeSelector implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
  private final List<RadioButton> buttons = new ArrayList<RadioButton>();
  private final List<View> containers = new ArrayList<View>();

  public final void addOption(RadioButton button, View container) {
    buttons.add(button);
    containers.add(container);
    button.setOnCheckedChangeListener(this);
    container.setOnClickListener(this);
  }

  /** The checked button, or null. */
  public final RadioButton getSelected() {
    for (RadioButton button : buttons) {
      if (button.isChecked()) {
        return button;
      }
    }
    return null;
  }

  @Override
  public void onClick(View container) {
    buttons.get(containers.indexOf(container)).setChecked(true);
  }

  @Override
  public void onCheckedChanged(CompoundButton button, boolean isChecked) {
    if (isChecked) {
      for (RadioButton other : buttons) {
        if (other != button) {
          other.setChecked(false);
        }
      }
    }
  }
}

package com.valredor.rider.ui;

import android.view.View;
import android.widget.EditText;

/**
 * The search box's clear button empties the search text.
 */
public class ClearClickListener implements View.OnClickListener {
  private final EditText editText;

  public ClearClickListener(StationSearchBox searchBox, EditText editText) {
    this.editText = editText;
  }

  @Override
  public void onClick(View v) {
    editText.setText("");
  }
}

package com.valredor.rider.ui;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Passes every change of the search text to the search box's listener.
 */
public class SearchTextWatcher implements TextWatcher {
  private final StationSearchBox searchBox;

  public SearchTextWatcher(StationSearchBox searchBox) {
    this.searchBox = searchBox;
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
  }

  @Override
  public void afterTextChanged(Editable s) {
    searchBox.notifyListener(s);
  }
}

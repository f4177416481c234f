package com.valredor.rider.ui;

import android.text.Editable;

/**
 * Passes every change of the search text to the search box's listener.
 */
public class SearchTextWatcher extends AfterTextWatcher {
  private final StationSearchBox searchBox;

  public SearchTextWatcher(StationSearchBox searchBox) {
    this.searchBox = searchBox;
  }

  @Override
  public void afterTextChanged(Editable s) {
    searchBox.notifyListener(s);
  }
}

/*
 * Handles the keyboard action of the station search field: a search action or an enter key passes
 * the field's text to the search box's listener and closes the keyboard.
 */
package com.valredor.rider.ui;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

/**
 * The keyboard's search (or enter) key searches for the text and hides the keyboard.
 */
public class SearchEditorActionListener implements TextView.OnEditorActionListener {
  private final StationSearchBox searchBox;

  public SearchEditorActionListener(StationSearchBox searchBox) {
    this.searchBox = searchBox;
  }

  @Override
  public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    // Any other action counts only when it comes with an enter key event, and returning false
    // leaves it to the field.
    if (actionId != EditorInfo.IME_ACTION_SEARCH && (event == null || event.getKeyCode() != KeyEvent.KEYCODE_ENTER)) {
      return false;
    }
    searchBox.notifyListener(v.getText());
    InputMethodManager keyboard = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    keyboard.hideSoftInputFromWindow(v.getWindowToken(), 0);
    return true;
  }
}

package com.valredor.rider.ui;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * Once an eTicket page is first laid out, stretches its ticket background to the page's height
 * so the background fills the page, then stops listening.
 */
public class LayoutReadyListener implements ViewTreeObserver.OnGlobalLayoutListener {
  private final ETicketView page;
  private final View background;

  public LayoutReadyListener(ETicketView page, View background, ViewTreeObserver observer) {
    this.page = page;
    this.background = background;
  }

  @Override
  public void onGlobalLayout() {
    // The observer the listener was added to is merged into the window's once attached, so the
    // current one is asked.
    background.getViewTreeObserver().removeGlobalOnLayoutListener(this);
    if (background.getHeight() < page.getHeight()) {
      ViewGroup.LayoutParams params = background.getLayoutParams();
      params.height = page.getHeight();
      background.setLayoutParams(params);
    }
  }
}

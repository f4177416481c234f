/*
 * Shows and hides a progress bar over an itinerary update layout; the content views it reveals are
 * listed in contentViewIds.
 */
package com.valredor.rider.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.valredor.rider.R;

public class ItineraryUpdate extends BaseRelativeLayout {
  int[] contentViewIds = { R.id.show_promo_button, R.id.price_breakdown, R.id.delivery_option_list, R.id.ticket_option_title };

  public ItineraryUpdate(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public final void showLoading() {
    findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
  }

  public final void hideLoading() {
    // An id missing from the inflated layout yields null and is skipped, so the list may name
    // optional views.
    for (int viewId : contentViewIds) {
      View view = findViewById(viewId);
      if (view != null) {
        view.setVisibility(View.VISIBLE);
      }
    }
    findViewById(R.id.progress_bar).setVisibility(View.GONE);

  }
}

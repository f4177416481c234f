package com.valredor.rider.ui;

import android.view.View;
import android.widget.Toast;

/**
 * Debug builds only: a long press on a teaser's icon shows the reservation number.
 */
public class TeaserLongClickListener implements View.OnLongClickListener {
  private final TripTeaser teaser;
  private final String pnr;

  public TeaserLongClickListener(TripTeaser teaser, String pnr) {
    this.teaser = teaser;
    this.pnr = pnr;
  }

  @Override
  public boolean onLongClick(View v) {
    Toast.makeText(teaser.getContext(), "RES# " + pnr, Toast.LENGTH_LONG).show();
    return true;
  }
}

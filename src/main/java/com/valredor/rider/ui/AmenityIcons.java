package com.valredor.rider.ui;

import android.view.View;
import android.widget.ImageView;

/**
 * The amenity icons of one segment row or card.
 */
public class AmenityIcons {
  public ImageView accessible, checkedBaggage, cafeCar, loungeCar, noCheckedBaggage, quietCar, wifi, diningCar;
  public View upgrades;
}

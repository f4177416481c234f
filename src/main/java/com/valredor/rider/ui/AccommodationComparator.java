package com.valredor.rider.ui;

import com.valredor.rider.model.Accommodation;

import java.util.Comparator;

/**
 * Orders an eTicket's accommodations by name, then the larger count first.
 */
public class AccommodationComparator implements Comparator<Accommodation> {
  public AccommodationComparator(ETicketView page) {
  }

  @Override
  public int compare(Accommodation a, Accommodation b) {
    int byName = a.name.compareTo(b.name);
    return byName != 0 ? byName : b.count - a.count;
  }
}

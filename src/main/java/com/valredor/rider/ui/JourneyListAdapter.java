package com.valredor.rider.ui;

import android.app.Activity;

import com.valredor.rider.db.Station;
import com.valredor.rider.model.Journey;
import com.valredor.rider.model.Segment;

import java.util.ArrayList;
import java.util.List;

/**
 * Train status rows, one per journey: the journey's segment that leaves the searched station
 * (departures) or reaches it (arrivals).
 */
public class JourneyListAdapter extends SegmentListAdapter {
  public static final int MODE_DEPARTURE = 0;
  public static final int MODE_ARRIVAL = 1;

  public JourneyListAdapter(Activity activity, List<Journey> journeys, int mode, String origin) {
    super(activity, segmentsAt(activity, journeys, mode, origin), origin);
    connected = false;
  }

  /**
   * For each journey the segment at the station; without one, its first segment for departures
   * and its last for arrivals.
   */
  private static List<Segment> segmentsAt(Activity activity, List<Journey> journeys, int mode, String station) {
    List<Segment> rows = new ArrayList<Segment>();
    for (Journey journey : journeys) {
      Segment row = mode == MODE_DEPARTURE ? journey.getFirstSegment() : journey.getLastSegment();
      for (Segment segment : journey.segments) {
        Station stop = mode == MODE_DEPARTURE ? segment.getOriginStation(activity) : segment.getDestinationStation(activity);
        if (stop != null && stop.code.equals(station)) {
          row = segment;
          break;
        }
      }
      rows.add(row);
    }
    return rows;
  }
}

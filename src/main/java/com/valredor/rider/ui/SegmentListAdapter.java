/*
 * Adapts a list of segments to train status rows. getView inflates itinerary_segment_row_layout
 * for each row it cannot recycle, caches the row's views in a SegmentHolder tag, has
 * HeaderBinder.bindSegment fill them, and then writes the segment's status text. The connected
 * flag decides whether each row is bound as part of one run or as a lone first segment.
 */
package com.valredor.rider.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valredor.rider.R;
import com.valredor.rider.model.Segment;

import java.util.List;

/**
 * Train status rows, one itinerary_segment_row_layout per segment, in order, linked into one run.
 * A tap on a row's station opens the station.
 */
public class SegmentListAdapter extends BaseAdapter {
  private final Activity activity;
  /**
   * The list is raw and each item is cast in getItem, so every element has to be a Segment or
   * getView throws ClassCastException.
   */
  private final List segments;
  /** False when each row stands alone, so rows are not drawn as connected. */
  boolean connected = true;

  /** Origin is the station code the search started from. */
  public SegmentListAdapter(Activity activity, List segments, String origin) {
    this.activity = activity;
    this.segments = segments;
  }

  @Override
  public int getCount() {
    return segments.size();
  }

  @Override
  public Segment getItem(int position) {
    return (Segment) segments.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View row = convertView;
    if (row == null) {
      row = activity.getLayoutInflater().inflate(R.layout.itinerary_segment_row_layout, parent, false);
      // The holder is built only when a row is inflated, and recycled rows reuse its tag, so every
      // id that newHolder reads must exist in the row layout.
      row.setTag(newHolder(row));
      // Status rows can't be upgraded.
      row.findViewById(R.id.upgrade_button).setVisibility(View.GONE);
    }
    // With connected false, each row is bound as index 0 of 1, so bindRow hides the origin's
    // incoming line icon. For example, position 3 of 5 shows that icon only when connected is
    // true.
    HeaderBinder.bindSegment(activity, (SegmentHolder) row.getTag(), null, getItem(position),
        connected ? position : 0, connected ? getCount() : 1);
    // The train's status at this segment, e.g. "On time" or "5 minutes late".
    ((TextView) row.findViewById(R.id.departure_actual)).setText(getItem(position).statusText);
    return row;
  }

  private static SegmentHolder newHolder(View row) {
    SegmentHolder holder = new SegmentHolder();
    holder.overview = row.findViewById(R.id.overview);
    holder.routeContainer = (RouteContainer) row.findViewById(R.id.route_container);
    holder.upgradeButton = (Button) row.findViewById(R.id.upgrade_button);
    holder.arrivalDay = (RobotoTextView) row.findViewById(R.id.arrival_scheduled_day);
    holder.arrivalTime = (RobotoTextView) row.findViewById(R.id.arrival_scheduled_time);
    holder.departureDay = (RobotoTextView) row.findViewById(R.id.departure_scheduled_day);
    holder.departureTime = (RobotoTextView) row.findViewById(R.id.departure_scheduled_time);
    holder.origin = (StationView) row.findViewById(R.id.origin_block);
    // The station views' status icons are looked up in the row and set on them here, because
    // bindRow reads origin.cityIcon.
    holder.origin.cityIcon = (ImageView) row.findViewById(R.id.origin_status_top);
    holder.origin.nameIcon = (ImageView) row.findViewById(R.id.origin_status_bottom);
    holder.segment = (StationView) row.findViewById(R.id.segment_block);
    holder.segment.cityIcon = (ImageView) row.findViewById(R.id.segment_status_top);
    holder.segment.nameIcon = (ImageView) row.findViewById(R.id.segment_status_bottom);
    holder.destination = (StationView) row.findViewById(R.id.destination_block);
    holder.destination.cityIcon = (ImageView) row.findViewById(R.id.destination_status_top);
    holder.amenities = new AmenityIcons();
    holder.amenities.upgrades = row.findViewById(R.id.upgrades);
    return holder;
  }
}

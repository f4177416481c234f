package com.valredor.rider.ui;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valredor.rider.R;
import com.valredor.rider.db.Station;
import com.valredor.rider.db.StationContentProvider;
import com.valredor.rider.model.FareQuery;
import com.valredor.rider.model.Journey;
import com.valredor.rider.model.Segment;
import com.valredor.rider.util.DateFormatter;
import com.valredor.rider.util.DateUtils;

/**
 * Fills route headers (a search's stations) and segment rows and cards (times, stations, route).
 */
public final class HeaderBinder {
  private HeaderBinder() {
  }

  /** Fills a route header with the query's stations, keeping the layout's title. */
  public static void bind(Activity activity, View header, FareQuery query) {
    bind(activity, null, header, query, false);
  }

  /** Fills a route header with a title and the query's stations. */
  public static void bind(Activity activity, String label, View header, FareQuery query) {
    bind(activity, label, header, query, false);
  }

  /**
   * Fills a route header: the label (when given) as route_title, the query's origin as
   * route_header_from_* and its destination as route_header_to_*, swapped for the return leg. A
   * station missing from the query (a train number search has none) leaves its fields empty.
   */
  public static void bind(Activity activity, String label, View header, FareQuery query, boolean legReturn) {
    Station from = findStation(activity, legReturn ? query.destination : query.origin);
    Station to = findStation(activity, legReturn ? query.origin : query.destination);
    if (label != null) {
      ((TextView) header.findViewById(R.id.route_title)).setText(label);
    }
    setStation(header, R.id.route_header_from_city, R.id.route_header_from_station, from);
    setStation(header, R.id.route_header_to_city, R.id.route_header_to_station, to);
    StringBuilder description = new StringBuilder(label == null ? "Trip" : label);
    if (from != null) {
      description.append(" from ").append(from.getDisplayName());
    }
    if (to != null) {
      description.append(" to ").append(to.getDisplayName());
    }
    header.setContentDescription(description);
  }

  private static Station findStation(Context context, String code) {
    return code == null ? null : StationContentProvider.getStationSummary(context, code);
  }

  private static void setStation(View header, int cityId, int stationId, Station station) {
    ((TextView) header.findViewById(cityId)).setText(station == null ? null : station.getCity());
    ((TextView) header.findViewById(stationId)).setText(station == null ? null : station.name);
  }

  /**
   * Fills a journey card for the segment at index of count segments; see bindSegment. The card
   * also shows the segment's duration and, for a canceled segment, a message.
   */
  public static void bind(Context context, SegmentViews views, Journey journey, Segment segment, int index, int count) {
    bindRow(context, segment, index, views.overview, views.routeContainer, views.departureScheduledDay,
        views.departureScheduledTime, views.arrivalScheduledDay, views.arrivalScheduledTime, views.originBlock,
        views.destinationBlock, views.amenityIcons);
    if (segment.departureDate != null && segment.arrivalDate != null) {
      long minutes = (segment.arrivalDate.getTime() - segment.departureDate.getTime()) / 60000;
      views.duration.showTextOrHide(minutes / 60 + "h " + minutes % 60 + "m");
    } else {
      views.duration.hide();
    }
    views.cardMessage.showTextOrHide(segment.isCancelled() ? "This segment has been canceled" : null);
  }

  /**
   * Fills a segment row for the segment at index of count segments: route name, departure and
   * arrival times (days too when arrival falls on another day), origin and destination stations,
   * the upgrade marker. The line into the origin is shown only for a connecting segment.
   */
  public static void bindSegment(Context context, SegmentHolder holder, Journey journey, Segment segment, int index,
      int count) {
    bindRow(context, segment, index, holder.overview, holder.routeContainer, holder.departureDay, holder.departureTime,
        holder.arrivalDay, holder.arrivalTime, holder.origin, holder.destination, holder.amenities);
  }

  private static void bindRow(Context context, Segment segment, int index, View overview, RouteContainer route,
      RobotoTextView departureDay, RobotoTextView departureTime, RobotoTextView arrivalDay, RobotoTextView arrivalTime,
      StationView origin, StationView destination, AmenityIcons amenities) {
    route.setRouteName(segment.getRouteName(true));
    departureTime.showTextOrHide(DateFormatter.formatTime(segment.departureDate));
    arrivalTime.showTextOrHide(DateFormatter.formatTime(segment.arrivalDate));
    boolean overnight = segment.departureDate != null && segment.arrivalDate != null
        && !DateUtils.isSameDay(segment.departureDate, segment.arrivalDate);
    departureDay.showTextOrHide(overnight ? DateFormatter.formatDay(segment.departureDate) : null);
    arrivalDay.showTextOrHide(overnight ? DateFormatter.formatDay(segment.arrivalDate) : null);

    Station from = segment.getOriginStation(context);
    Station to = segment.getDestinationStation(context);
    if (from != null) {
      origin.bindStation(segment, from);
    }
    if (to != null) {
      destination.bindStation(segment, to);
    }
    setVisible(origin.cityIcon, index > 0);
    amenities.upgrades.setVisibility(segment.isUpgradable() ? View.VISIBLE : View.GONE);

    overview.setContentDescription(segment.getRouteName(true) + " from " + (from == null ? "" : from.getDisplayName())
        + " at " + DateFormatter.formatTime(segment.departureDate) + " to " + (to == null ? "" : to.getDisplayName())
        + " at " + DateFormatter.formatTime(segment.arrivalDate));
  }

  private static void setVisible(ImageView view, boolean visible) {
    if (view != null) {
      view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }
  }
}

/*
 * Builds a vertical list for one journey: a header row first, then one row per segment when
 * expanded. setJourney must run first, since it stores the journey and flags, rebuilds the header
 * and works out whether changes are allowed. A non-collapsible journey is expanded at once. A
 * collapsible one starts collapsed, and its header gets a click listener. setExpanded and
 * toggleExpanded rely on the header staying child 0 and on the journey already being set.
 */
package com.valredor.rider.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valredor.rider.Valredor;
import com.valredor.rider.R;
import com.valredor.rider.util.DateFormatter;
import com.valredor.rider.model.Accommodation;
import com.valredor.rider.model.Journey;
import com.valredor.rider.model.Segment;

public class JourneyView extends LinearLayout {

  /**
   * Combined permission from setJourney. It is true only when the caller allows changes, the
   * journey is modifiable and no vouchers were used; it gates the change and upgrade buttons.
   */
  private boolean canModify;
  private Journey journey;
  /**
   * Set through setExpanded; toggleExpanded flips it, so it must match the rows currently shown.
   */
  private boolean expanded = false;
  private boolean collapsible = false;

  public JourneyView(Context context) {
    super(context);
    this.setOrientation(VERTICAL);
  }

  public JourneyView(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.setOrientation(VERTICAL);
  }

  public JourneyView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    this.setOrientation(VERTICAL);
  }

  public final void toggleExpanded() {
    setExpanded(!expanded);
  }

  /**
   * Rebuilds everything below the header. Expanded shows the journey summary as the subtitle plus
   * one row per segment. Collapsed shows the departure date and hides nothing but the rows. The
   * change button's visibility is then set from the new state.
   */
  private void setExpanded(boolean isExpanded) {
    View view;

    expanded = isExpanded;

    // Remove any existing segments
    while ((view = this.getChildAt(1)) != null) {
      // getChildAt(1) leaves child 0, the header, alone. It returns null once only the header is
      // left, which ends the loop, so calling this again never stacks duplicate rows.
      this.removeView(view);
    }

    // Looked up through this view, so it finds the subtitle inside the header that setJourney
    // added.
    TextView subtitle = (TextView) findViewById(R.id.subtitle);

    // Option #1: We are expanded. Add each segment
    if (isExpanded) {
      subtitle.setText("(" + journey.getSummary() + ")");
      for (int i = 0; i < journey.segments.size(); i++) {
        Segment segment = journey.segments.get(i);

        // Inflated without a parent and then appended, so segment rows follow the header in the
        // journey's segment order.
        SegmentRowView segmentRowView = (SegmentRowView) inflate(getContext(), R.layout.itinerary_segment_row_layout, null);
        this.addView(segmentRowView);

        // Prepare the holder
        SegmentHolder segmentHolder = new SegmentHolder();
        segmentHolder.overview = segmentRowView.findViewById(R.id.overview);
        segmentHolder.routeContainer = (RouteContainer) segmentRowView.findViewById(R.id.route_container);
        segmentHolder.upgradeButton = (Button) segmentRowView.findViewById(R.id.upgrade_button);
        segmentHolder.arrivalDay = (RobotoTextView) segmentRowView.findViewById(R.id.arrival_scheduled_day);
        segmentHolder.arrivalTime = (RobotoTextView) segmentRowView.findViewById(R.id.arrival_scheduled_time);

        // status icon container origin
        segmentHolder.origin = (StationView) segmentRowView.findViewById(R.id.origin_block);
        segmentHolder.origin.cityIcon = (ImageView) segmentRowView.findViewById(R.id.origin_status_top);
        segmentHolder.origin.nameIcon = (ImageView) segmentRowView.findViewById(R.id.origin_status_bottom);

        // status icon container trip
        segmentHolder.segment = (StationView) segmentRowView.findViewById(R.id.segment_block);
        segmentHolder.segment.cityIcon = (ImageView) segmentRowView.findViewById(R.id.segment_status_top);
        segmentHolder.segment.nameIcon = (ImageView) segmentRowView.findViewById(R.id.segment_status_bottom);

        // status icon container destination
        segmentHolder.destination = (StationView) segmentRowView.findViewById(R.id.destination_block);
        segmentHolder.destination.cityIcon = (ImageView) segmentRowView.findViewById(R.id.destination_status_top);
        segmentHolder.departureDay = (RobotoTextView) segmentRowView.findViewById(R.id.departure_scheduled_day);
        segmentHolder.departureTime = (RobotoTextView) segmentRowView.findViewById(R.id.departure_scheduled_time);

        // amenity icons
        segmentHolder.amenities = new AmenityIcons();
        segmentHolder.amenities.accessible = (ImageView) segmentRowView.findViewById(R.id.accessible);
        segmentHolder.amenities.checkedBaggage = (ImageView) segmentRowView.findViewById(R.id.checked_baggage);
        segmentHolder.amenities.cafeCar = (ImageView) segmentRowView.findViewById(R.id.cafe_car);
        segmentHolder.amenities.loungeCar = (ImageView) segmentRowView.findViewById(R.id.lounge_car);
        segmentHolder.amenities.noCheckedBaggage = (ImageView) segmentRowView.findViewById(R.id.no_checked_baggage);
        segmentHolder.amenities.quietCar = (ImageView) segmentRowView.findViewById(R.id.quiet_car);
        segmentHolder.amenities.wifi = (ImageView) segmentRowView.findViewById(R.id.wifi);
        segmentHolder.amenities.diningCar = (ImageView) segmentRowView.findViewById(R.id.dining_car);
        segmentHolder.amenities.upgrades = segmentRowView.findViewById(R.id.upgrades);

        // Receives the segment's position and the total segment count along with the holder,
        // journey and segment.
        HeaderBinder.bindSegment(getContext(), segmentHolder, journey, segment, i, journey.segments.size());

        // Show an upgrade button
        boolean showUpgradeButton = !collapsible && canModify;

        // Read for every row, so each segment must have an accommodation.
        Accommodation accommodation = segment.getAccommodation();

        // what class icons
        RobotoTextView fareClass = (RobotoTextView) segmentRowView.findViewById(R.id.fare_class);
        // Builds count, space and name, with an "s" when count is above 1. For example, 2 and
        // "Coach Seat" give "2 Coach Seats", while 1 gives "1 Coach Seat".
        StringBuilder fareClassText = new StringBuilder(accommodation.count + " ");
        fareClassText.append(accommodation.name);

        if (accommodation.count > 1) {
          fareClassText.append("s");
        }

        fareClass.showTextOrHide(fareClassText.toString());

        // Show the class icon only when the accommodation has one
        ImageView fareClassIcon = (ImageView) segmentRowView.findViewById(R.id.fare_class_icon);
        // The accommodation code goes into the icon's tag; visibility then follows showIcon alone.
        fareClassIcon.setTag(accommodation.code);

        if (accommodation.showIcon) {
          fareClassIcon.setVisibility(View.VISIBLE);
        } else {
          fareClassIcon.setVisibility(View.GONE);
        }

        // Only segments that can be upgraded get the button
        showUpgradeButton = segment.isUpgradable() && showUpgradeButton;
        Button upgradeButton = (Button) segmentRowView.findViewById(R.id.upgrade_button);

        // Shown only when the journey is not collapsible, canModify holds and the segment is
        // upgradable. Otherwise it is GONE; when shown, the segment is its tag, and its visibility
        // stays as the layout sets it.
        if (showUpgradeButton) {
          upgradeButton.setTag(segment);
        } else {
          upgradeButton.setVisibility(View.GONE);
        }
      }
    } else {
      subtitle.setText(DateFormatter.formatDate(journey.getDepartureDate()));
    }

    // Hide the change button if we're expanded
    findViewById(R.id.button).setVisibility(isExpanded ? View.GONE : View.VISIBLE);
  }

  /**
   * Order matters here. canModify is worked out first, the old views are cleared, the fields are
   * stored, and the header is added before any call to setExpanded, because that call needs the
   * journey and finds the subtitle and button through this view.
   */
  public final void setJourney(Journey journey, boolean canModify, boolean isRoundTrip, boolean hasVouchers, boolean collapsible) {
    // Cannot modify if the journey can't be modified!
    this.canModify = canModify && journey.modifiable && !hasVouchers;

    View header;
    // Clears the header and any segment rows from an earlier call, so the header added below
    // becomes child 0 again.
    this.removeAllViewsInLayout();

    this.journey = journey;
    this.collapsible = collapsible;

    Valredor.logger.debug("Setting Journey: " + journey + " (can modify: " + journey.modifiable + " = " + this.canModify + ", hasVouchers = " + hasVouchers + ")");

    // Add the header
    header = inflate(getContext(), R.layout.journey_header, null);
    TextView title = (TextView) header.findViewById(R.id.title);

    // If we have vouchers, show the voucher button
    if (hasVouchers) {
      View change = header.findViewById(R.id.change_button);

      change.setVisibility(View.GONE);

      // Show a voucher button
      Button voucherButton = (Button) header.findViewById(R.id.voucher_button);
      voucherButton.setVisibility(View.VISIBLE);

      // Converts dp to pixels, with +0.5f rounding to the nearest pixel. For example, 10 dp at
      // density 1.5 becomes (int) 15.5 = 15, and at density 2.0 it becomes 20.
      int padLeft = (int) (10 * getResources().getDisplayMetrics().density + 0.5f);
      int padTop = (int) (5 * getResources().getDisplayMetrics().density + 0.5f);

      ((RelativeLayout.LayoutParams) title.getLayoutParams()).setMargins(padLeft, padTop, 0, 0);
      voucherButton.setOnClickListener(new VoucherButtonListener(this));
    } else if (!collapsible && this.canModify) {
      // Vouchers take precedence over the change button. With no vouchers, the change button stays
      // only if the journey is not collapsible and canModify holds, and then the journey is its
      // tag.
      header.findViewById(R.id.change_button).setTag(journey);
    } else {
      // If we can't change, hide the "change" button
      header.findViewById(R.id.change_button).setVisibility(View.GONE);
    }

    // Add the header
    this.addView(header);

    // Set the title text
    if (isRoundTrip) {
      // isReturn is consulted only for round trips; a one-way journey always gets the one-way
      // title.
      if (journey.isReturn) {
        title.setText(R.string.round_trip_return);
      } else {
        title.setText(R.string.round_trip_departure);
      }
    } else {
      title.setText(R.string.one_way_departure);
    }

    // Set the subtitle
    if (findViewById(R.id.subtitle) != null) {
      ((TextView) header.findViewById(R.id.subtitle)).setText(DateFormatter.formatDate(journey.getDepartureDate()));
    }

    // A collapsible journey is left collapsed, showing only the header with its date subtitle,
    // until the header is clicked.
    if (collapsible) {
      // This header view toggles between collapsed/expanded
      header.setOnClickListener(new HeaderToggleListener(this));
    } else {
      setExpanded(true);
    }
  }
}

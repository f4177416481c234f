/*
 * Builds a vertical stack with one header followed by one card per journey segment. setJourney
 * clears the stack, works out whether the journey may be changed, sets up the header and then
 * calls populateCards. populateCards inflates each card, gathers its child views into a
 * SegmentViews holder for HeaderBinder, and fills in the fare class and upgrade button. The
 * journey and modifiable fields carry state from setJourney into populateCards, so setJourney has
 * to run first.
 */
package com.valredor.rider.ui.journey;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.valredor.rider.Valredor;
import com.valredor.rider.R;
import com.valredor.rider.model.Accommodation;
import com.valredor.rider.model.Journey;
import com.valredor.rider.model.Segment;
import com.valredor.rider.ui.AmenityIcons;
import com.valredor.rider.ui.HeaderBinder;
import com.valredor.rider.ui.RobotoTextView;
import com.valredor.rider.ui.RouteContainer;
import com.valredor.rider.ui.SegmentViews;
import com.valredor.rider.ui.StationView;

public class JourneyCardStack extends LinearLayout {

    /**
     * Set by setJourney and read by populateCards; null until the first setJourney call.
     */
    private Journey journey;
    private boolean modifiable;

    public JourneyCardStack(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(LinearLayout.VERTICAL);
    }

    public JourneyCardStack(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
    }

    public JourneyCardStack(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
    }

    public final void setJourney(Journey journey, String changeDate, boolean canModify, boolean hasVouchers, boolean hasETicket) {
        // Clears every child, header included, so repeated calls rebuild the stack rather than
        // append to it.
        removeAllViewsInLayout();
        // With canModify and journey.modifiable both true but hasVouchers true, this is false, so
        // the header shows the not-modifiable notice instead of the change button.
        this.modifiable = canModify && journey.modifiable && !hasVouchers;
        this.journey = journey;

        Valredor.logger.debug("Setting Journey: " + journey + " (can modify: " + journey.modifiable + " = " + modifiable + ", hasVouchers = " + hasVouchers + ")");

        // Inflated without a parent, so the layout attributes on its root are not applied and
        // addView gives it default LinearLayout params.
        JourneyCardStackHeader header = (JourneyCardStackHeader) inflate(getContext(), R.layout.journey_card_header, null);
        // Tags the change button with the journey so code handling its clicks can get it back from
        // the view.
        header.findViewById(R.id.change_button).setTag(journey);
        header.applyTicketOptions(modifiable, hasETicket);
        header.setChangeLabel(changeDate);
        // The header becomes child 0, which populateCards relies on to keep it.
        addView(header);

        populateCards();
    }

    private void populateCards() {
        // Removes every child after index 0, leaving only the header; re-reading index 1 after
        // each removal walks the shrinking list until nothing is left.
        View child = getChildAt(1);

        while (child != null) {
            removeView(child);

            child = getChildAt(1);
        }

        // Cards are added in segment order, so the card for segment i ends up as child i + 1,
        // after the header.
        for (int index = 0; index < journey.segments.size(); index++) {

            Segment segment = journey.segments.get(index);

            JourneyCard card = (JourneyCard) inflate(getContext(), R.layout.journey_card_segment, null);
            addView(card);

            // Cache view references
            SegmentViews views = new SegmentViews();
            views.overview = card.findViewById(R.id.overview);
            views.card = card.findViewById(R.id.card);
            views.cardBody = (RelativeLayout) card.findViewById(R.id.card_body);
            views.cardMessage = (RobotoTextView) card.findViewById(R.id.card_message);
            views.routeContainer = (RouteContainer) card.findViewById(R.id.route_container);
            views.upgradeButton = (Button) card.findViewById(R.id.upgrade_button);

            views.arrivalScheduledDay = (RobotoTextView) card.findViewById(R.id.arrival_scheduled_day);
            views.arrivalScheduledTime = (RobotoTextView) card.findViewById(R.id.arrival_scheduled_time);
            views.duration = (RobotoTextView) card.findViewById(R.id.duration);

            views.originBlock = (StationView) card.findViewById(R.id.origin_block);
            views.originBlock.cityIcon = (ImageView) card.findViewById(R.id.origin_status_top);
            views.originBlock.nameIcon = (ImageView) card.findViewById(R.id.origin_status_bottom);
            views.segmentBlock = (StationView) card.findViewById(R.id.segment_block);
            views.segmentBlock.cityIcon = (ImageView) card.findViewById(R.id.segment_status_top);
            views.segmentBlock.nameIcon = (ImageView) card.findViewById(R.id.segment_status_bottom);
            views.destinationBlock = (StationView) card.findViewById(R.id.destination_block);
            views.destinationBlock.cityIcon = (ImageView) card.findViewById(R.id.destination_status_top);

            views.departureScheduledDay = (RobotoTextView) card.findViewById(R.id.departure_scheduled_day);
            views.departureScheduledTime = (RobotoTextView) card.findViewById(R.id.departure_scheduled_time);

            views.amenityIcons = new AmenityIcons();
            views.amenityIcons.accessible = (ImageView) card.findViewById(R.id.accessible);
            views.amenityIcons.checkedBaggage = (ImageView) card.findViewById(R.id.checked_baggage);
            views.amenityIcons.cafeCar = (ImageView) card.findViewById(R.id.cafe_car);
            views.amenityIcons.loungeCar = (ImageView) card.findViewById(R.id.lounge_car);
            views.amenityIcons.noCheckedBaggage = (ImageView) card.findViewById(R.id.no_checked_baggage);
            views.amenityIcons.quietCar = (ImageView) card.findViewById(R.id.quiet_car);
            views.amenityIcons.wifi = (ImageView) card.findViewById(R.id.wifi);
            views.amenityIcons.diningCar = (ImageView) card.findViewById(R.id.dining_car);
            views.amenityIcons.upgrades = card.findViewById(R.id.upgrades);

            // The segment index and segment count are passed along with the views; for a
            // three-segment journey the calls get 0, 1 and 2 with a count of 3.
            HeaderBinder.bind(getContext(), views, journey, segment, index, journey.segments.size());

            Accommodation accommodation = segment.getAccommodation();

            RobotoTextView fareClassView = (RobotoTextView) card.findViewById(R.id.fare_class);

            // Only a count above 1 adds a plural s: count 1 with name Seat gives 1 Seat, count 2
            // gives 2 Seats, and count 0 stays 0 Seat.
            StringBuilder fareClassBuilder = new StringBuilder(accommodation.count + " " + accommodation.name);
            if (accommodation.count > 1) fareClassBuilder.append("s");

            // The markup is kept apart from the plain text so the content description below can
            // reuse the text without the image tag.
            StringBuilder fareClassHTMLBuilder = new StringBuilder();
            if (accommodation.hasInfo) {
                // Valredor.displayHelper is passed below as the image getter that loads this icon.
                fareClassHTMLBuilder.append("<img src='info.png'>  ");
                // Tag and clickable state are set only when info exists, so the info tag is only
                // reachable from fare classes that show the icon.
                fareClassView.setTag(accommodation.infoTag);
                fareClassView.setClickable(true);
            }

            // The null third argument means no custom tag handler is used for the HTML.
            fareClassView.setText(Html.fromHtml(fareClassHTMLBuilder.append(fareClassBuilder.toString()).toString(), Valredor.displayHelper, null));
            // Uses the plain text, without the image markup; the tap hint only where there is info.
            fareClassView.setContentDescription(fareClassBuilder.toString() + (accommodation.hasInfo ? ". Tap for description." : ""));

            boolean isUpgradeable = segment.isUpgradable();
            Button upgradeButton = (Button) card.findViewById(R.id.upgrade_button);
            // Upgradable segments keep the button and carry the segment as its tag; others get
            // GONE, so the button takes no space in the card.
            if (isUpgradeable) {
                upgradeButton.setTag(segment);
            } else {
                upgradeButton.setVisibility(View.GONE);
            }
        }
    }
}

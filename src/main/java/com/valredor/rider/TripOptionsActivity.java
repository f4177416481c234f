/*
 * Shows the fare options for one leg of the shared itinerary kept by Valredor, and moves the
 * booking on after a choice. The LegReturn extra decides whether the return or the departure
 * journey is shown. onCreate sets up the results fragment and the price footer. onResume gives the
 * journey to the fragment and decides whether the footer is enabled, and a LookupJourneyResponse
 * broadcast swaps in a new journey and enables the footer. selectJourney opens a confirm dialog,
 * and continueBooking picks the next screen.
 */
package com.valredor.rider;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.Button;

import com.actionbarsherlock.view.MenuItem;
import com.valredor.rider.model.Itinerary;
import com.valredor.rider.model.Journey;
import com.valredor.rider.ui.PriceFooter;
import com.valredor.rider.util.AnalyticsHelper;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

public class TripOptionsActivity extends BaseActivity {

    /**
     * Reused by its tag after recreation. onResume and handleBroadcast rely on onCreate having set
     * it.
     */
    private TripOptionsFragment resultsFragment;

    static void selectJourney(TripOptionsActivity activity) {
        Valredor.showConfirmDialog(activity, new SelectionConfirmedListener(activity));
    }

    // Moves on to the next booking screen for the current itinerary.
    static void continueBooking(TripOptionsActivity activity) {
        // The order of the checks matters. A modification returns to the existing modify screen,
        // brought to the front rather than recreated. A round trip still on its outbound leg goes
        // on to fare results with LegReturn true. Anything else, such as a one-way trip or the
        // return leg, clears the fare code and shows the itinerary.
        Itinerary itinerary = Valredor.getItinerary();
        boolean legReturn = activity.getIntent().getBooleanExtra("LegReturn", false);
        if (itinerary.isModifying()) {
            ValredorIntent intent = new ValredorIntent("com.valredor.rider.ShowModifyItinerary");
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            activity.startActivity(intent);
        } else if (itinerary.isRoundTrip() && !legReturn) {
            ValredorIntent intent = new ValredorIntent("com.valredor.rider.ShowFareResults");
            intent.putExtra("LegReturn", true);
            activity.startActivity(intent);
        } else {
            itinerary.setFareCode(null);
            activity.startActivity(new ValredorIntent("com.valredor.rider.ShowItinerary"));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.trip_options);
        setContentView(R.layout.trip_options);

        // Setup runs only when requireItinerary returns false.
        if (!requireItinerary()) {
            Itinerary itinerary = Valredor.getItinerary();

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // After a recreation the restored fragment is reused rather than covered by a new one.
            resultsFragment = (TripOptionsFragment) getSupportFragmentManager().findFragmentByTag("tripOptionsResults");
            if (resultsFragment == null) {
                resultsFragment = new TripOptionsFragment();
                transaction.add(R.id.layout_body, resultsFragment, "tripOptionsResults");
            }
            transaction.commit();

            PriceFooter footer = (PriceFooter) findViewById(R.id.price_container);

            // With a confirmed price, the estimated label and price are hidden from the start.
            if(itinerary.hasConfirmedPrice() ){
                footer.hideEstimatedPrice();
                footer.hideEstimatedLabel();
            }

            footer.setButton(R.string.select, new SelectJourneyListener(this));
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        if (!requireItinerary()) {
            Itinerary itinerary = Valredor.getItinerary();
            boolean legReturn = getIntent().getBooleanExtra("LegReturn", false);

            Journey journey = null;
            if (legReturn){
                journey = itinerary.getReturnJourney();
            } else {
                journey = itinerary.getDepartureJourney();
            }
            resultsFragment.setJourney(journey);

            // Fare details stay on for a one-way trip. On a round trip they stay on only for the
            // return leg, and only when the departure journey needs train booking. Example: a
            // round trip on its outbound leg gives false; its return leg after a train-booking
            // departure gives true.
            boolean showFareDetails = true;
            if (itinerary.isRoundTrip()) {
                if (!(legReturn && itinerary.getDepartureJourney().requiresTrainBooking()))
                    showFareDetails = false;
            }

            // In that train-booking case the select button is relabelled, sized to 7 times the
            // scaled density in pixels, greyed and disabled.
            if (journey.requiresTrainBooking() && showFareDetails){
                Button button = (Button) findViewById(R.id.select_button);
                button.setText(R.string.book_with_train);
                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);
                button.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(7 * metrics.scaledDensity) );
                button.setTextColor(getResources().getColor(R.color.font_lightestgrey));
                button.setEnabled(false);
            }

            updatePriceFooter();


            // The footer is enabled only for an upgradable journey that is not in the
            // train-booking case above.
            if (journey.upgradable){
                if (journey.requiresTrainBooking() && showFareDetails){
                    updateFooter(false);
                } else {
                    updateFooter(true);
                }
            } else {
                updateFooter(false);
            }
        }
    }

    /**
     * Only fills in the estimate when the price is unconfirmed. It never hides it; hiding is left
     * to onCreate and updateFooter.
     */
    public final void updatePriceFooter(){
        Itinerary itinerary = Valredor.getItinerary();

        PriceFooter footer = (PriceFooter) findViewById(R.id.price_container);

        if (!itinerary.hasConfirmedPrice()){
            footer.setEstimatedLabel(R.string.estimated_price);
            footer.setEstimatedPrice(itinerary.getEstimatedPrice());
        }

    }

    /**
     * Asks for confirmation first; CancelBookingListener receives the answer.
     */
    public void onCancel(MenuItem item){
        Valredor.showYesNoDialog(
                this,
                getString(R.string.cancel_booking_title),
                getString(R.string.cancel_booking_message),
                new CancelBookingListener(this));
    }

    @Override
    public final int getMenuResId() {
        return R.menu.cancel;
    }

    private void updateFooter(boolean enabled) {
        PriceFooter footer = (PriceFooter) findViewById(R.id.price_container);

        footer.setEnabled(enabled);
        // Disabling hides the estimate. Enabling shows it again only while the price is
        // unconfirmed.
        if (!enabled){
            footer.hideEstimatedLabel();
            footer.hideEstimatedPrice();
        } else {
            if (!Valredor.getItinerary().hasConfirmedPrice()) {
                footer.showEstimatedLabel();
                footer.showEstimatedPrice();
            }
        }
    }

    @Override
    protected final void handleBroadcast(Context context, Intent intent) {
        if ("com.valredor.rider.LookupJourneyResponse".equals(intent.getAction())){
            // A null payload is ignored. Otherwise an analytics event with category "Purchase" and
            // action "tripOptions" records the journey's tracking label and option count. Then the
            // fragment gets the new journey, and the footer is enabled and refreshed.
            Journey journey = (Journey) requireData(intent);
            if (journey != null){
                EasyTracker tracker = EasyTracker.getInstance(this);

                MapBuilder t = MapBuilder.createEvent("Purchase", "tripOptions", null, null);
                AnalyticsHelper.addJourneyInfo(t, journey.getTrackingLabel(), journey.options.size());
                tracker.send(t.build());

                resultsFragment.setJourney(journey);
                updateFooter(true);
                updatePriceFooter();
            }
        } else if ("com.valredor.rider.LookupJourneyFailed".equals(intent.getAction())){
            Valredor.showResourceDialog(this, R.string.error_title, R.string.lookup_journey_failed, true);
        }
    }

    @Override
    protected final String[] getBroadcastActions() {
        return new String[] {
                "com.valredor.rider.LookupJourneyResponse",
                "com.valredor.rider.LookupJourneyFailed"
        };
    }
}

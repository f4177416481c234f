package com.valredor.rider;

import com.valredor.rider.model.Itinerary;

/**
 * "Yes" to cancelling a booking in progress: a reservation already held for it is released, the
 * itinerary is dropped and the user goes home.
 */
public class CancelBookingListener implements YesNoAction {
    private final BaseActivity activity;

    public CancelBookingListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onYes() {
        Itinerary itinerary = Valredor.getItinerary();
        if (itinerary != null && itinerary.getPnrNumber() != null) {
            ((Valredor) activity.getApplication()).cancelItinerary(itinerary);
        }
        Valredor.clearItinerary();
        activity.goHome(true);
    }
}

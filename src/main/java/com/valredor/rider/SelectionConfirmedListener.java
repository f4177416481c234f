package com.valredor.rider;

/**
 * The confirmed choice of a journey in the trip options: the booking goes on.
 */
public class SelectionConfirmedListener implements ConfirmAction {
    private final TripOptionsActivity activity;

    public SelectionConfirmedListener(TripOptionsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm(BaseActivity confirmed) {
        TripOptionsActivity.continueBooking(activity);
    }
}

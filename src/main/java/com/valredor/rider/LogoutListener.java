package com.valredor.rider;

/**
 * After logging out from the home screen: the account buttons and trips box change back.
 */
public class LogoutListener implements ConfirmAction {
    private final HomeActivity activity;

    public LogoutListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm(BaseActivity confirmed) {
        activity.refreshHomeButtons();
    }
}

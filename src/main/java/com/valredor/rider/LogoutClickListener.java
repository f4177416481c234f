package com.valredor.rider;

/**
 * Confirmed logout: ends the session, refreshes the login and logout menu items, then runs the
 * screen's own follow-up action, if any.
 */
public class LogoutClickListener implements ConfirmAction {
    private final BaseActivity activity;
    private final ConfirmAction action;

    public LogoutClickListener(BaseActivity activity, ConfirmAction action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void onConfirm(BaseActivity confirmed) {
        ((Valredor) activity.getApplication()).logout();
        activity.invalidateOptionsMenu();
        if (action != null) {
            action.onConfirm(activity);
        }
    }
}

package com.valredor.rider;

/**
 * Action run after the user confirms a dialog from Valredor.showConfirmDialog or
 * Valredor.showLogoutConfirmDialog.
 */
public interface ConfirmAction {
    /**
     * Called once the positive button has been pressed.
     */
    void onConfirm(BaseActivity activity);
}

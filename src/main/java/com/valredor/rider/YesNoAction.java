package com.valredor.rider;

/**
 * Action run when the user answers "yes" in a dialog from Valredor.showYesNoDialog. "No" only
 * closes the dialog.
 */
public interface YesNoAction {
    /**
     * Called once the "yes" button has been pressed.
     */
    void onYes();
}

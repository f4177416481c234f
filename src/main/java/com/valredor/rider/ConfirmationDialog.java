/*
 * Layout and button label live only in the fragment arguments, so a dialog the fragment manager
 * recreates rebuilds the same view, and each answer hands the host that same Bundle.
 */
package com.valredor.rider;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.ContextThemeWrapper;
import android.view.View;

import com.valredor.rider.ui.ValredorDialogBuilder;

/**
 * Dialog showing a layout that the host screen fills in onPrepareDialog. Its one button calls the
 * host's onConfirmPositive; cancelling it calls BaseActivity.onConfirmNegative. Both get the
 * arguments, whose "layout" tells the host which dialog answers.
 */
public class ConfirmationDialog extends DialogFragment implements DialogInterface.OnClickListener {

    /**
     * onCreateDialog reads both ints from getArguments(), so a dialog must be made here, not with
     * the bare constructor.
     */
    public static DialogFragment newInstance(int layoutRes, int positiveLabelRes) {
        Bundle args = new Bundle();
        args.putInt("layout", layoutRes);
        args.putInt("positiveLabel", positiveLabelRes);

        ConfirmationDialog dialog = new ConfirmationDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The cast requires the host to be a BaseActivity.
        BaseActivity activity = (BaseActivity) getActivity();
        View view = activity.getLayoutInflater().inflate(getArguments().getInt("layout"), null);
        // The host fills the view before the builder takes it, so the dialog opens already
        // populated.
        activity.onPrepareDialog(getArguments(), view);

        ValredorDialogBuilder builder = new ValredorDialogBuilder(
                new ContextThemeWrapper(activity, R.style.ValredorDialogTheme));
        builder.setView(view);
        builder.setPositiveButton(getArguments().getInt("positiveLabel"), this);
        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ((BaseActivity) getActivity()).onConfirmPositive(getArguments());
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The static onConfirmNegative gets no arguments, unlike the positive path.
        super.onCancel(dialog);
        BaseActivity.onConfirmNegative();
    }
}

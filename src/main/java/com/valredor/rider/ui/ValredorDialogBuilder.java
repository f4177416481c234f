package com.valredor.rider.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.widget.TextView;

/**
 * The app's alert dialog builder. Its message can carry clickable phone numbers.
 */
public class ValredorDialogBuilder extends AlertDialog.Builder implements DialogInterface.OnShowListener {
  private CharSequence message;
  /** The shown message follows taps on its links. */
  boolean followLinks;

  public ValredorDialogBuilder(Context context) {
    super(context);
  }

  @Override
  public ValredorDialogBuilder setMessage(CharSequence message) {
    this.message = message;
    super.setMessage(message);
    return this;
  }

  /** Same as setMessage. */
  public ValredorDialogBuilder setMessageText(String message) {
    return setMessage(message);
  }

  /** Turns the phone numbers of the message set before into links that dial them. */
  public ValredorDialogBuilder linkPhoneNumbers() {
    SpannableString text = new SpannableString(message);
    Linkify.addLinks(text, Linkify.PHONE_NUMBERS);
    followLinks = true;
    return setMessage(text);
  }

  @Override
  public AlertDialog create() {
    AlertDialog dialog = super.create();
    if (followLinks) {
      dialog.setOnShowListener(this);
    }
    return dialog;
  }

  /** The message view exists once shown; it is made to follow taps on links. */
  @Override
  public void onShow(DialogInterface dialog) {
    TextView messageView = (TextView) ((AlertDialog) dialog).findViewById(android.R.id.message);
    messageView.setMovementMethod(LinkMovementMethod.getInstance());
    styleMessage(messageView);
  }

  /** Lets subclasses style the shown message. */
  void styleMessage(TextView messageView) {
  }
}

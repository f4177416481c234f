/*
 * Collects a title, title colour and link colour through chained setters, and applies them only
 * when the dialog is built. create wraps the stored title in a colour span before the superclass
 * builds the dialog, and styleMessage recolours the message's links.
 */
package com.valredor.rider.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

import com.valredor.rider.R;

/**
 * Builder of information dialogs: a coloured title, a message whose links are coloured and can be
 * followed, and an optional view below it.
 */
public class InfoDialogBuilder extends ValredorDialogBuilder {
  private CharSequence title;
  private String titleColor;
  private String linkColor;

  public InfoDialogBuilder(Activity activity) {
    super(new ContextThemeWrapper(activity, R.style.ValredorDialogTheme));
  }

  @Override
  public InfoDialogBuilder setTitle(CharSequence title) {
    this.title = title;
    super.setTitle(title);
    return this;
  }

  /** The title's colour, e.g. "#ff4192be". */
  public InfoDialogBuilder setTitleColor(String color) {
    titleColor = color;
    return this;
  }

  /** The colour of the message's links. */
  public InfoDialogBuilder setLinkColor(String color) {
    linkColor = color;
    return this;
  }

  @Override
  public ValredorDialogBuilder setMessage(CharSequence message) {
    followLinks = true;
    return super.setMessage(message);
  }

  public InfoDialogBuilder setCustomView(View view) {
    setView(view);
    return this;
  }

  @Override
  public AlertDialog create() {
    // The title is recoloured only when both the title and its colour are set. Color.parseColor
    // throws IllegalArgumentException for a string it cannot parse, such as one without the
    // leading #.
    if (title != null && titleColor != null) {
      SpannableString colored = new SpannableString(title);
      colored.setSpan(new ForegroundColorSpan(Color.parseColor(titleColor)), 0, colored.length(),
          Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      // The coloured copy replaces the plain title set earlier, so it has to be set before
      // super.create builds the dialog.
      super.setTitle(colored);
    }
    return super.create();
  }

  @Override
  void styleMessage(TextView messageView) {
    // Without a link colour, the theme's link colour stays.
    if (linkColor != null) {
      messageView.setLinkTextColor(Color.parseColor(linkColor));
    }
  }
}

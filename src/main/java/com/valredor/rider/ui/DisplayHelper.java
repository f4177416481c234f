package com.valredor.rider.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads the images of HTML text (e.g. {@code <img src='info.png'>}) from the app's assets.
 */
public class DisplayHelper implements Html.ImageGetter {
  private final Context context;

  public DisplayHelper(Context context) {
    this.context = context;
  }

  /** The asset named by src at its own size, or null (Html then shows a placeholder). */
  @Override
  public Drawable getDrawable(String source) {
    try {
      InputStream in = context.getAssets().open(source);
      try {
        Drawable image = Drawable.createFromStream(in, source);
        image.setBounds(0, 0, image.getIntrinsicWidth(), image.getIntrinsicHeight());
        return image;
      } finally {
        in.close();
      }
    } catch (IOException e) {
      return null;
    }
  }
}

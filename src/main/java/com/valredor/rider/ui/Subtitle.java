/*
 * Puts text into the R.id.title RobotoTextView, hiding that view when the text is null or blank.
 */
package com.valredor.rider.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.valredor.rider.R;

public class Subtitle extends BaseLinearLayout {
	public Subtitle(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public final void setSubtitleText(String text) {
		RobotoTextView title = (RobotoTextView) findViewById(R.id.title);
		title.showTextOrHide(text);
	}
}

/*
 * Extends TextView so that every typeface request is swapped for the app's regular or bold font.
 * It also adds helpers that set text, colour and visibility in one call. showTextOrHide holds the
 * shared visibility rule, and showColoredText builds on it.
 */
package com.valredor.rider.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.valredor.rider.Valredor;

/**
 * Basic wrapper around the built in {@link android.widget.TextView} that overrides the typeface to
 * use the app's regular and bold fonts.
 *
 */
public class RobotoTextView extends TextView {

	public RobotoTextView(Context context) {
		super(context);
	}

	public RobotoTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RobotoTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Both arguments are resource ids. The view is always made visible, even when the string
	 * resource is empty.
	 */
	public final void showTextInColor(int text, int color) {
		setTextColor(getContext().getResources().getColor(color));
		setVisibility(View.VISIBLE);
		setText(text);
	}

	public final void showColoredText(String text, int color) {
		setTextColor(getContext().getResources().getColor(color));
		showTextOrHide(text);
	}

	/**
	 * Null keeps the previous text but still hides the view. Whitespace-only text is set and then
	 * hidden, so "  " ends up GONE.
	 */
	public final void showTextOrHide(String text) {
		if (text != null) {
			super.setText(text);
		}
		if (text == null || text.trim().length() <= 0) {
			setVisibility(View.GONE);
		} else {
			setVisibility(View.VISIBLE);
		}
	}

	public final void hide() {
		setVisibility(View.GONE);
	}

	/**
	 * The passed typeface is ignored and only the style decides. BOLD gives Valredor.fontBold; any
	 * other style, BOLD_ITALIC included, gives fontRegular.
	 */
	@Override
	public void setTypeface(Typeface paramTypeface, int style) {
		if (style == Typeface.BOLD) {
			setTypeface(Valredor.fontBold);
		} else {
			setTypeface(Valredor.fontRegular);
		}
	}

	public final void showTextResource(int text) {
		setVisibility(View.VISIBLE);
		setText(text);
	}
}

package com.elratro.numberpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Picks a whole number in a range with a "+" button above the value and a "-" button below it.
 * The views are built here, so a layout only names the widget.
 */
public class NumberPicker extends LinearLayout implements View.OnClickListener {
	private final Button increment;
	private final TextView valueView;
	private final Button decrement;
	private int min;
	private int max;
	private int current;

	public NumberPicker(Context context) {
		this(context, null);
	}

	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		increment = new Button(context);
		increment.setText("+");
		increment.setOnClickListener(this);
		valueView = new TextView(context);
		valueView.setGravity(Gravity.CENTER);
		valueView.setTextSize(24);
		decrement = new Button(context);
		decrement.setText("-");
		decrement.setOnClickListener(this);
		addView(increment);
		addView(valueView);
		addView(decrement);
		updateView();
	}

	/**
	 * Sets the lowest and highest value; the current value is moved into the range.
	 */
	public void setRange(int min, int max) {
		this.min = min;
		this.max = max;
		setCurrent(current);
	}

	/**
	 * Sets the value, kept within the range.
	 */
	public void setCurrent(int value) {
		current = Math.max(min, Math.min(max, value));
		updateView();
	}

	public int getCurrent() {
		return current;
	}

	/**
	 * Shows the value; a button that would leave the range is disabled.
	 */
	public void updateView() {
		valueView.setText(String.valueOf(current));
		increment.setEnabled(current < max);
		decrement.setEnabled(current > min);
	}

	@Override
	public void onClick(View button) {
		setCurrent(current + (button == increment ? 1 : -1));
	}
}

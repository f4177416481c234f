/*
 * A counter view for one passenger type. The passenger_count TextView's text is the count read
 * back by getCount; setCount clamps each new value to minCount..maxCount, colours it by whether it
 * is above zero and notifies the listener. setRange reapplies the clamp to the current value.
 */
package com.valredor.rider;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class PassengerPicker extends RelativeLayout {
	
	private PassengerCountListener listener;
	
	private int minCount = 0;
	private int maxCount = 8;
	private int count = 0;
	private int initialMax = 8;

	public PassengerPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public final void setListener(PassengerCountListener listener) {
		this.listener = listener;
	}

	public final void setPassengerType(int resid, String shortName) {
		String text = getContext().getString(resid);
		((TextView) findViewById(R.id.fare_passenger_type)).setText(text);
		// The tag carries the short type name so callers can identify which picker changed.
		setTag(shortName);
	}
	
	public final int getCount() {
		return Integer.parseInt(((TextView) findViewById(R.id.passenger_count)).getText().toString());
	}

	public final void increment() {
		setCount(getCount() + 1);
	}

	public final void decrement() {
		setCount(getCount() - 1);
	}

	
	public final void setCount(int count) {
		// Clamped to the range. Example: with max 8, setCount(10) shows 8; with min 0,
		// decrementing at 0 stays 0. The listener fires even when the value does not change.
		count = Math.min(count, maxCount);
		count = Math.max(count, minCount);
		
		TextView t = (TextView) findViewById(R.id.passenger_count);
		t.setText(String.valueOf(count));
		
		int colorResource = count > 0 ? R.color.font_blue : R.color.font_lightgrey;
		int color = getResources().getColor(colorResource);
		t.setTextColor(color);
		
		if (listener != null) {
			listener.onCountChanged();
		}
	}

	public final void setRange(int min, int max)	{
		minCount = min;
		maxCount = max;
		// Reapplies the clamp to the shown count. Example: narrowing to 1..4 while showing 6
		// changes it to 4.
		setCount(getCount());
	}
	
	@Override
	public String toString() {
		return "[ "+minCount+" < "+getCount()+" < "+maxCount+" ]";
	}
}

/*
 * Stores an integer setting picked from a bounded range in a dialog. The constructor reads the
 * minimum, maximum and default from XML attributes. When the dialog view is bound, the picker gets
 * that range and the saved value, and the positive button writes the picker's value back under the
 * preference key.
 */
package com.elratro.numberpicker;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;

public class NumberPickerPreference extends DialogPreference {
	private int minValue;
	private int maxValue;
	private int defaultValue;
	private NumberPicker picker;

	public NumberPickerPreference(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);

		if (attrs != null) {
			TypedArray prefAttr = context.obtainStyledAttributes(attrs,
					R.styleable.numberpicker);

			// Attributes left out of the XML fall back to a 0 to 200 range with a default of 0.
			this.minValue = prefAttr.getInteger(R.styleable.numberpicker_minValue, 0);
			this.maxValue = prefAttr.getInteger(R.styleable.numberpicker_maxValue, 200);
			this.defaultValue = prefAttr.getInteger(R.styleable.numberpicker_defaultValue, 0);
			prefAttr.recycle();

			this.setDialogLayoutResource(R.layout.pref_number_picker);
		}
	}
	public NumberPickerPreference(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.dialogPreferenceStyle);
	}

	@Override
	protected void onBindDialogView(View v) {
		super.onBindDialogView(v);

		this.picker = (NumberPicker) v.findViewById(R.id.pref_num_picker);
		picker.setRange(this.minValue, this.maxValue);
		// Until something has been saved under the key, the default read from XML is shown
		// instead.
		picker.setCurrent(getSharedPreferences().getInt(getKey(), this.defaultValue));
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		// Only the positive button saves; any other button leaves the stored value as it was.
		case DialogInterface.BUTTON_POSITIVE:
			int value = picker.getCurrent();

			getEditor().putInt(getKey(), value).commit();
			// Called after the commit so the preference refreshes whatever it displays from the
			// new value.
			notifyChanged();

			break;

		default:
			break;
		}
	}
}

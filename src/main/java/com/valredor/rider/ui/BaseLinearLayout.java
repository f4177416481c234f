/*
 * A LinearLayout base for form sections. It builds one FormHelper on first request and reuses it
 * afterwards. Its validate accepts anything, so subclasses override it to add real checks.
 */
package com.valredor.rider.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.valredor.rider.Validatable;
import com.valredor.rider.exception.ValidationException;

public class BaseLinearLayout extends LinearLayout implements Validatable {

	private FormHelper viewHelper;

	public BaseLinearLayout(Context context) {
		super(context);
	}

	public BaseLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaseLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public final FormHelper getViewHelper() {
		if (viewHelper == null) {
			viewHelper = new FormHelper(this);
		}
		return viewHelper;
	}

	@Override
	public void validate() throws ValidationException {
	}

}

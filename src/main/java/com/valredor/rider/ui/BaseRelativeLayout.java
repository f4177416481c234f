/*
 * A RelativeLayout base for form sections. It lazily builds a single FormHelper and returns the
 * same one on every later call. Its validate accepts anything until a subclass overrides it.
 */
package com.valredor.rider.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.valredor.rider.Validatable;
import com.valredor.rider.exception.ValidationException;

public class BaseRelativeLayout extends RelativeLayout implements Validatable {

	private FormHelper viewHelper;

	public BaseRelativeLayout(Context context) {
		super(context);
	}

	public BaseRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaseRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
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

/*
 * EditText that replaces any requested typeface with the app's own regular or bold font and can
 * re-apply its current text.
 */
package com.valredor.rider.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

import com.valredor.rider.Valredor;

public class RobotoEditText extends EditText
{

	//--------------------------------------------------------------------------
	//  Constructor
	//--------------------------------------------------------------------------

	public RobotoEditText(Context context, AttributeSet attributeSet, int defStyle)
	{
		super(context, attributeSet, defStyle);
	}

	//------------------------------------------------------------------------
	//  Constructor
	//------------------------------------------------------------------------

	public RobotoEditText(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	//------------------------------------------------------------------------
	//  setTypeface
	//------------------------------------------------------------------------

	@Override
	public void setTypeface(Typeface tf, int style)
	{
		// The passed typeface is ignored, and only a style exactly equal to BOLD picks the bold
		// font, so BOLD_ITALIC and ITALIC fall back to regular.
		if (style == Typeface.BOLD)
			setTypeface(Valredor.fontBold);
		else
			setTypeface(Valredor.fontRegular);
	}

	//------------------------------------------------------------------------
	//  reapplyText
	//------------------------------------------------------------------------

	public final void reapplyText()
	{
		// Passes the current text back through setText, so text listeners and layout run again
		// without changing the content.
		setText(getText());
	}
}

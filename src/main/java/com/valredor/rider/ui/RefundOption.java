/*
 * Adds nothing to its base layout except the constructor that layout inflation calls.
 */
package com.valredor.rider.ui;

import android.content.Context;
import android.util.AttributeSet;

public class RefundOption extends BaseRelativeLayout
{

	public RefundOption(Context context, AttributeSet attri)
	{
		super(context, attri);
	}
}

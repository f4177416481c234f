/*
 * Footer holding a select button and an optional estimated label and price. setButton assigns the
 * button's text and click handler and enables it. The overridden setEnabled applies the enabled
 * state and a matching text color to that button.
 */
package com.valredor.rider.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.valredor.rider.Valredor;
import com.valredor.rider.R;

import java.math.BigDecimal;

public class PriceFooter extends BaseRelativeLayout
{
	public PriceFooter(Context context, AttributeSet attri)
	{
		super(context, attri);
	}

	//--------------------------------------------------------------------------
	//  setButton
	//--------------------------------------------------------------------------

	public final void setButton(int resId, View.OnClickListener listener)
	{
		Button button = (Button) findViewById(R.id.select_button);
		button.setText(resId);
		button.setOnClickListener(listener);

		// This goes through the override below, so the button text also turns white.
		setEnabled(true);
	}

	//--------------------------------------------------------------------------
	//  setEstimatedLabel
	//--------------------------------------------------------------------------

	public final void setEstimatedLabel(int sid)
	{
		// Takes a string resource id and makes the label visible, undoing hideEstimatedLabel.
		RobotoTextView rtv = (RobotoTextView)findViewById(R.id.estimated_label);
		rtv.setText(sid);
		rtv.setVisibility(VISIBLE);
	}

	//--------------------------------------------------------------------------
	//  setEstimatedPrice
	//--------------------------------------------------------------------------

	public final void setEstimatedPrice(BigDecimal price)
	{
		RobotoTextView rtv = (RobotoTextView)findViewById(R.id.estimated_price);
		// Shown first, so that showTextOrHide can still hide it for an empty price.
		rtv.setVisibility(VISIBLE);
		rtv.showTextOrHide(Valredor.formatCurrency(price));
	}

	/**
	 * The hide and show methods below change visibility only and leave the text as it was set.
	 */
	public final void hideEstimatedLabel()
	{
		findViewById(R.id.estimated_label).setVisibility(GONE);
	}

	public final void showEstimatedLabel()
	{
		findViewById(R.id.estimated_label).setVisibility(VISIBLE);
	}

	public final void hideEstimatedPrice()
	{
		findViewById(R.id.estimated_price).setVisibility(GONE);
	}

	public final void showEstimatedPrice()
	{
		findViewById(R.id.estimated_price).setVisibility(VISIBLE);
	}

	/**
	 * Only the select button's enabled state and text color are changed here; every caller of
	 * setEnabled, setButton included, gets the same color rule.
	 */
	@Override
	public void setEnabled(boolean enabled)
	{
		Button selectButton = (Button) findViewById(R.id.select_button);
		selectButton.setEnabled(enabled);

		if (enabled)
			selectButton.setTextColor(getResources().getColor(R.color.font_white));
		else
			selectButton.setTextColor(getResources().getColor(R.color.font_lightestgrey));
	}
}

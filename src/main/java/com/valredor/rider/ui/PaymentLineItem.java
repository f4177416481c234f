package com.valredor.rider.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valredor.rider.Valredor;
import com.valredor.rider.R;

import java.math.BigDecimal;

/**
 * A label/amount row that hides itself when its amount is zero. Views are looked up in
 * onFinishInflate, so the setters work only after inflation.
 */
public class PaymentLineItem extends BaseRelativeLayout
{
	private TextView labelView;
	private TextView amountView;
	private ImageView iconView;

	public PaymentLineItem(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();

		labelView = (TextView)findViewById(R.id.payment_line_label);
		amountView = (TextView)findViewById(R.id.payment_line_amount);
		iconView = (ImageView)findViewById(R.id.payment_line_icon);
	}

	public final void setAppearance(int labelStyle, int amountStyle)
	{
		labelView.setTextAppearance(getContext(), labelStyle);
		amountView.setTextAppearance(getContext(), amountStyle);
	}

	public final void setIconTag(int tag)
	{
		// The icon appears only once a tag is set. The tag is a string resource id for the info
		// text.
		iconView.setVisibility(View.VISIBLE);
		iconView.setTag(tag);
	}

	public final void setLabel(String label)
	{
		labelView.setText(label);
	}

	//--------------------------------------------------------------------------
	//  setAmount
	//--------------------------------------------------------------------------

	/**
	 * Sets the line item amount to the provided one, or its inverse.
	 *
	 * @param amount Amount to set
	 * @param invert If true, change the sign
	 * @return true if the line item is to be displayed, else false
	 */
	public final boolean setAmount(BigDecimal amount, boolean invert)
	{
		boolean visible = false;

		if (invert)
		{
			// Flips the sign, e.g. 25.00 becomes -25.00. Zero stays zero, so an inverted zero is
			// still hidden.
			amount = amount.multiply(new BigDecimal(-1));
			visible = setAmount(amount);
		}
		else
		{
			visible = setAmount(amount);
		}

		return visible;
	}

	/**
	 * Sets the amount of this line.
	 *
	 * @param amount Amount to set
	 * @return true if the line item should be displayed, false if hidden
	 */
	public final boolean setAmount(BigDecimal amount)
	{
		boolean result = false;

		// compareTo ignores scale, so 0 and 0.00 both hide the row. equals would treat them as
		// different.
		if (amount.compareTo(BigDecimal.ZERO) == 0)
		{
			setVisibility(View.GONE);
		}
		else
		{
			setVisibility(View.VISIBLE);
			amountView.setText(Valredor.formatCurrency(amount));
			result = true;
		}

		return result;
	}

	//--------------------------------------------------------------------------
	//  setNoCharge
	//--------------------------------------------------------------------------

	public final void setNoCharge()
	{
		// Only the text changes here. The caller decides visibility.
		amountView.setText("No Charge");
	}
}

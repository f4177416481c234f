/*
 * Binds one row of a price breakdown, made of a description, a quantity written as "x" plus a
 * count, and an amount. The row can come from a fare item, a surcharge or discount, a delivery
 * charge, or a bare label with a count. Each bind method writes into the same three text views,
 * and PriceBreakdownSection inflates a fresh row for every bind.
 */
package com.valredor.rider.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.valredor.rider.Valredor;
import com.valredor.rider.R;
import com.valredor.rider.model.Accommodation;
import com.valredor.rider.model.DeliveryOption;
import com.valredor.rider.model.FareItem;

import java.math.BigDecimal;

public class PriceBreakdownItem extends BaseRelativeLayout
{

	public PriceBreakdownItem(Context context, AttributeSet attri)
	{
		super(context, attri);
	}

	//--------------------------------------------------------------------------
	//  bindFareItem
	//--------------------------------------------------------------------------

	public final void bindFareItem(FareItem fareItem)
	{
		setTextById(R.id.price_description, fareItem.getDescription());
		setTextById(R.id.price_qty, "x" + fareItem.quantity);

		// An adjusted amount takes precedence over the base amount. For example, an adjusted value
		// of null with an amount of 25 shows 25, while an adjusted value of 0 hides the amount
		// even if the base amount is positive.
		BigDecimal amount = (fareItem.adjustedAmount != null) ? fareItem.adjustedAmount : fareItem.amount;

		// compareTo returns 1 only for a strictly positive amount, so null, zero and negative
		// amounts are not shown. INVISIBLE keeps the cell's space so the row's layout does not
		// shift.
		if (amount != null && amount.compareTo(BigDecimal.ZERO) == 1)
		{
			setTextById(R.id.price_amount, Valredor.formatCurrency(amount));
		}
		else
		{
			findViewById(R.id.price_amount).setVisibility(INVISIBLE);
		}
	}

	//--------------------------------------------------------------------------
	// bindAdjustment
	//--------------------------------------------------------------------------

	public final void bindAdjustment(Accommodation adjustment)
	{
		setTextById(R.id.price_description, adjustment.description);
		setTextById(R.id.price_qty, "x" + adjustment.count);

		// A missing amount leaves the cell invisible rather than gone, as for fares.
		if (adjustment.hasAmount())
		{
			setTextById(R.id.price_amount, Valredor.formatCurrency(adjustment.getAmount()));
		}
		else
		{
			findViewById(R.id.price_amount).setVisibility(INVISIBLE);
		}
	}

	//--------------------------------------------------------------------------
	//  bindOtherCharge
	//--------------------------------------------------------------------------

	public final void bindOtherCharge(DeliveryOption charge, boolean removeCharges)
	{
		setTextById(R.id.price_description, charge.description);

		BigDecimal feeAmount = charge.amount;

		// With removeCharges the fee is shown negated, so 15 becomes -15; the quantity is always
		// one.
		if (removeCharges)
			feeAmount = feeAmount.negate();

		setTextById(R.id.price_amount, Valredor.formatCurrency(feeAmount));
		setTextById(R.id.price_qty, "x1");

	}

	//--------------------------------------------------------------------------
	//  setTextById
	//--------------------------------------------------------------------------

	private void setTextById(int id, String text)
	{
		((TextView)findViewById(id)).setText(text);
	}

	//--------------------------------------------------------------------------
	//  bindLabeledQuantity
	//--------------------------------------------------------------------------

	public final void bindLabeledQuantity(String label, int count)
	{
		setTextById(R.id.price_description, label);
		setTextById(R.id.price_qty, "x" + count);
		// Passing null clears any amount text, leaving the row as a label and count only.
		setTextById(R.id.price_amount, null);
	}
}

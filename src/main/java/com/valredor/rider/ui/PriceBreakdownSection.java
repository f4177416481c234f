/*
 * Builds a titled list of PriceBreakdownItem rows inside the breakdown_prices container. The rows
 * come either from a journey's fares, infants, surcharges and discounts or from a single delivery
 * charge. Each populate method clears the container first, inflates one row per entry and binds
 * the newest child, then sets the section's own visibility. Until one of them runs, the section
 * stays hidden.
 */
package com.valredor.rider.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valredor.rider.R;
import com.valredor.rider.model.Accommodation;
import com.valredor.rider.model.DeliveryOption;
import com.valredor.rider.model.FareItem;
import com.valredor.rider.model.Journey;

public class PriceBreakdownSection extends BaseLinearLayout
{

	public PriceBreakdownSection(Context context, AttributeSet attri)
	{
		super(context, attri);

		// The section is hidden from construction, so it appears only once populate or a positive
		// populateOtherCharges shows it.
		setVisibility(GONE);
	}

	//--------------------------------------------------------------------------
	//  populate
	//--------------------------------------------------------------------------

	public final void populate(String title, Journey journey, int infantCount)
	{
		LinearLayout breakdownContainer = (LinearLayout) findViewById(R.id.breakdown_prices);
		// Clearing first lets the same section be populated again without duplicating rows.
		breakdownContainer.removeAllViews();

		TextView titleView = ((TextView) findViewById(R.id.title));
		titleView.setText(title.toUpperCase());

		// Fares
		if (journey.fareItems != null)
		{
			for (FareItem fare : journey.fareItems)
			{
				// inflate attaches the new row to the container, so the row just created is read
				// back as the container's last child.
				inflate(getContext(), R.layout.price_breakdown_item, breakdownContainer);
				PriceBreakdownItem item = (PriceBreakdownItem)
					breakdownContainer.getChildAt(breakdownContainer.getChildCount() - 1);

				item.bindFareItem(fare);
			}
		}

		// Infants
		if (infantCount > 0)
		{
			// Infants get a single count-only row after the fares, added only when the count is
			// positive.
			inflate(getContext(), R.layout.price_breakdown_item, breakdownContainer);
			((PriceBreakdownItem)
				breakdownContainer.getChildAt(breakdownContainer.getChildCount() - 1))
				.bindLabeledQuantity("Infant", infantCount);
		}

		// A spacer separates fares from adjustments when either adjustment list exists, even an
		// empty one; surcharges are then listed before discounts.
		if (journey.discounts != null || journey.surcharges != null)
		{
			View.inflate(getContext(), R.layout.buffer, breakdownContainer);
		}

		// Adjustments: surcharges
		if (journey.surcharges != null)
		{
			for (Accommodation surcharge : journey.surcharges)
			{
				View.inflate(getContext(), R.layout.price_breakdown_item, breakdownContainer);
				((PriceBreakdownItem)
					breakdownContainer.getChildAt(breakdownContainer.getChildCount() - 1))
					.bindAdjustment(surcharge);
			}
		}

		// Adjustments: discounts
		if (journey.discounts != null)
		{
			for (Accommodation discount : journey.discounts)
			{
				View.inflate(getContext(), R.layout.price_breakdown_item, breakdownContainer);
				((PriceBreakdownItem)
					breakdownContainer.getChildAt(breakdownContainer.getChildCount() - 1))
					.bindAdjustment(discount);
			}
		}

		// populate always makes the section visible, even when it added no rows.
		setVisibility(VISIBLE);
	}

	//--------------------------------------------------------------------------
	//  populateOtherCharges
	//--------------------------------------------------------------------------

	public final void populateOtherCharges(DeliveryOption deliveryOption, boolean removeCharges)
	{
		LinearLayout breakdownContainer = (LinearLayout) findViewById(R.id.breakdown_prices);
		breakdownContainer.removeAllViews();

		TextView titleView = ((TextView) findViewById(R.id.title));

		String otherChargesLabel = getResources().getString(R.string.other_charges);
		titleView.setText(otherChargesLabel);

		// intValue truncates toward zero, so only a charge of at least one whole unit is shown;
		// 0.50 gives 0 and hides the section.
		if (deliveryOption != null && deliveryOption.amount.intValue() > 0)
		{
			inflate(getContext(), R.layout.price_breakdown_item, breakdownContainer);
			PriceBreakdownItem item = (PriceBreakdownItem)
				breakdownContainer.getChildAt(breakdownContainer.getChildCount() - 1);

			item.bindOtherCharge(deliveryOption, removeCharges);

			setVisibility(VISIBLE);
		}
		else
		{
			setVisibility(GONE);
		}
	}
}

/*
 * Shows an order's price summary. For a changed booking it binds the nested PaymentSummaryView and
 * an optional refundable/non-refundable split, then fills departure, return and other-charge
 * sections and a total line. bindOrder must run before toggleDetails, since it stores collapsible
 * as expanded, and only an expanded breakdown lets toggleDetails hide or show the detail area.
 * Detail sections are PriceBreakdownSection views, which stay hidden until populated, so a section
 * not populated here stays out of view.
 */
package com.valredor.rider.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.valredor.rider.Valredor;
import com.valredor.rider.R;
import com.valredor.rider.model.Booking;
import com.valredor.rider.model.DeliveryOption;
import com.valredor.rider.model.Journey;
import com.valredor.rider.model.Order;

import java.math.BigDecimal;

public class PriceBreakdown extends BaseRelativeLayout
{
	/* A PriceBreakdown can be both expanded and collapsed.
	 * When set to expanded the section will display the "Final Price",
	 * additionally including any changes the price might have gone through
	 * since the original purchase.
	 */
	private boolean expanded = false;
	/**
	 * These rows hold the refundable and non-refundable parts and are filled only when showFinal
	 * is set and the booking has a refund breakdown.
	 */
	private PaymentLineItem refundableItem;
	private PaymentLineItem nonRefundableItem;

	//--------------------------------------------------------------------------
	//  Constructor
	//--------------------------------------------------------------------------

	public PriceBreakdown(Context context, AttributeSet attri)
	{
		super(context, attri);
	}

	//--------------------------------------------------------------------------
	//  onFinishInflate
	//--------------------------------------------------------------------------

	@Override
	public void onFinishInflate()
	{
		// Both rows must exist in the layout; they are labelled, given info-icon tags and styled
		// once here.
		refundableItem = (PaymentLineItem)findViewById(R.id.refundable);
		nonRefundableItem = (PaymentLineItem)findViewById(R.id.non_refundable);

		refundableItem.setLabel("Refundable");
		nonRefundableItem.setLabel("Non-Refundable");

		refundableItem.setIconTag(R.string.info_refundable_amount);
		nonRefundableItem.setIconTag(R.string.info_non_refundable_amount);

		if (!isInEditMode())
		{
			refundableItem.setAppearance(R.style.Payment_Line_Grey, R.style.Payment_Line_LightestGrey);
			nonRefundableItem.setAppearance(R.style.Payment_Line_Grey, R.style.Payment_Line_LightestGrey);
		}
	}

	//--------------------------------------------------------------------------
	//  bindOrder
	//--------------------------------------------------------------------------

	public final void bindOrder(Order order, boolean collapsible, boolean showBreakdown, boolean showFinal)
	{
		// For booking change reservations, i.e. an original purchase, show that
		Booking booking = order.getOriginalBooking();
		// Only orders with an original booking get the payment summary and refund rows; other
		// orders go straight to the price label and breakdown.
		if (booking != null)
		{
			PaymentSummaryView paymentSummaryView = (PaymentSummaryView)findViewById(R.id.payment_summary);
			paymentSummaryView.bindBooking(booking, showFinal);

			if (showFinal)
			{
				if (booking.hasRefundBreakdown())
				{
					BigDecimal refundAmount = booking.getRefundableAmount();
					BigDecimal nonRefundAmount = booking.getNonRefundableAmount();
					boolean hasRefundable = false;

					// Both setAmount calls always run, and each hides its own row at zero, so the
					// refund summary block is revealed only if at least one amount is non-zero.
					hasRefundable |= refundableItem.setAmount(refundAmount);
					hasRefundable |= nonRefundableItem.setAmount(nonRefundAmount);

					if (hasRefundable)
					{
						findViewById(R.id.refund_summary).setVisibility(View.VISIBLE);
					}
				}
			}
		}

		int infantCount = order.getInfantCount();

		// The collapsible flag is kept so that toggleDetails knows whether the details may be
		// hidden and shown.
		this.expanded = collapsible;

		// A collapsible breakdown starts with its details hidden and reads "Final Price". A fixed
		// one shows the details, reads "Total Price" and hides the toggle, though the total block
		// below sets the toggle's visibility again.
		if (expanded)
		{
			findViewById(R.id.price_expanded_view).setVisibility(View.GONE);
			((TextView) findViewById(R.id.price_label)).setText("Final Price");
		}
		else
		{
			((TextView) findViewById(R.id.price_label)).setText("Total Price");
			findViewById(R.id.toggle).setVisibility(View.GONE);
			findViewById(R.id.price_expanded_view).setVisibility(View.VISIBLE);
		}

		if (showBreakdown)
		{
            // Populate departure breakdown
			Journey journey = order.getDepartureJourney();

			// The departure journey is assumed present; if it has no fare items, its section is
			// left as it was, which is hidden unless it was populated earlier.
			if (journey.fareItems != null && journey.fareItems.size() > 0)
			{
				String label = "Departure" + (order.isDepartureUpdated() ? " (UPDATED)" : "");
				((PriceBreakdownSection) findViewById(R.id.departure_breakdown)).populate(label, journey, infantCount);
			}


			// Populate return breakdown if it exists
			journey = order.getReturnJourney();

			// A return without fare items, or no return at all, hides its section.
			if (journey != null && journey.fareItems != null && journey.fareItems.size() > 0)
			{
				String label = "Return" + (order.isReturnUpdated() ? " (UPDATED)" : "");

				PriceBreakdownSection section = (PriceBreakdownSection) findViewById(R.id.return_breakdown);
				section.populate(label, journey, infantCount);
				section.setVisibility(View.VISIBLE);
			}
			else
				findViewById(R.id.return_breakdown).setVisibility(View.GONE);

			// Populate other charges
			DeliveryOption deliveryOption = order.getDeliveryOption();
			// With no delivery option, the other-charges section is left untouched.
			if (deliveryOption != null)
			{
				((PriceBreakdownSection) findViewById(R.id.other_charges)).populateOtherCharges(deliveryOption, false);
			}
		}

		// Set total price
		if (showFinal && !order.isTotalHidden())
		{
			((TextView) findViewById(R.id.price_total)).setText(Valredor.formatCurrency(order.getFinalTotal()));
			// The total, label and toggle appear only with showFinal and when the order does not
			// hide its total; the toggle also needs a collapsible breakdown.
			findViewById(R.id.price_total).setVisibility(View.VISIBLE);
			findViewById(R.id.price_label).setVisibility(View.VISIBLE);
			if (collapsible)
			{
				findViewById(R.id.toggle).setVisibility(View.VISIBLE);
			}
			else
				findViewById(R.id.toggle).setVisibility(View.GONE);
		}
		else
		{
			findViewById(R.id.price_total).setVisibility(View.GONE);
			findViewById(R.id.price_label).setVisibility(View.GONE);
			findViewById(R.id.toggle).setVisibility(View.GONE);
		}
	}

	//------------------------------------------------------------------------
	//  toggleDetails
	//------------------------------------------------------------------------

	/*
	 * Shows or collapses the expanded view depending on it's click state
	 */

	public final void toggleDetails()
	{
		// Does nothing unless the last bindOrder call passed collapsible as true.
		if (expanded)
		{
			View details = findViewById(R.id.price_expanded_view);

			// isShown also requires every ancestor to be visible, so a breakdown inside a hidden
			// parent reads as collapsed and the next call shows the details.
			if (details.isShown())
			{
				((TextView) findViewById(R.id.toggle)).setText("(click for details)");
				details.setVisibility(View.GONE);
			}
			else
			{
				((TextView) findViewById(R.id.toggle)).setText("(click to hide)");
				details.setVisibility(View.VISIBLE);
			}

			// Focus is requested on the breakdown itself after each change.
			this.requestFocus();
		}
	}

}

/*
 * Fills a column of PaymentLineItem rows that compare an original booking with what has changed
 * since: the original amount, completed travel, forfeit and non-refundable deductions, an optional
 * new purchase and a closing total. onFinishInflate looks up the rows once and fixes their labels,
 * info-icon tags and text styles. bindBooking then sets each amount, and every row hides itself
 * when its amount is zero. Whether the total row appears depends on the caller's showFinal flag,
 * on whether an itinerary is active and on whether any deduction row is showing.
 */
package com.valredor.rider.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.valredor.rider.Valredor;
import com.valredor.rider.R;
import com.valredor.rider.model.Booking;
import com.valredor.rider.model.Order;

import java.math.BigDecimal;

public class PaymentSummaryView extends BaseLinearLayout
{
	private PaymentLineItem originalItem;
	private PaymentLineItem completedItem;
	private PaymentLineItem forfeitItem;
	private PaymentLineItem nonRefundableItem;
	private PaymentLineItem newPurchaseItem;
	private PaymentLineItem totalItem;
	private View summaryLine;
	private View subItemBuffer;

	public PaymentSummaryView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	//--------------------------------------------------------------------------
	//  bindBooking
	//--------------------------------------------------------------------------

	public final void bindBooking(Booking booking, boolean showFinal)
	{
		setVisibility(View.VISIBLE);

		boolean hasSubItems = false;

		// The original amount is passed with invert set, so it is shown with its sign changed; a
		// zero amount hides the row.
		originalItem.setAmount(booking.getOriginalAmount(), true);

		Order itinerary = Valredor.getItinerary();

		// The non-short-circuit |= runs all three setAmount calls even after one returns true, so
		// hasSubItems ends true if any deduction row is showing.
		hasSubItems |= completedItem.setAmount(booking.getCompletedTravelAmount(), false);
		hasSubItems |= forfeitItem.setAmount(booking.getForfeitAmount(), false);
		hasSubItems |= nonRefundableItem.setAmount(booking.getNonRefundableFee(), false);

		// The default total is the booking's net amount with its sign flipped; it is replaced when
		// an itinerary is active.
		BigDecimal totalAmount = booking.getNetAmount().negate();

		if (itinerary != null)
		{
			// New purchase
			newPurchaseItem.setAmount(itinerary.getNewPurchaseAmount(booking.getExchangeValue()), false);
			totalAmount = itinerary.getFinalTotal();

			if (hasSubItems)
			{
				// The spacer is shown only when a new purchase follows at least one visible
				// deduction row.
				subItemBuffer.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			// No new purchase
			newPurchaseItem.setVisibility(View.GONE);

			Valredor.logger.debug("Total: " + totalAmount + " Original: " + booking.getOriginalAmount());

			// Without a new purchase, the final line is dropped when no deduction row shows or
			// when the total only restates the original. For example, an original of 120 and a net
			// amount of 120 give a total of -120, whose negation equals 120, so showFinal becomes
			// false.
			if (!hasSubItems || totalAmount.negate().compareTo(booking.getOriginalAmount()) == 0)
			{
				showFinal = false;
			}
		}

		if (showFinal)
		{
			// This replaces the "Total Charge" label set in onFinishInflate.
			totalItem.setLabel("Final Price");
			// Zero goes to setNoCharge because setAmount would hide the row for a zero amount; the
			// row is made visible again below either way.
			if (totalAmount.compareTo(BigDecimal.ZERO) == 0)
			{
				totalItem.setNoCharge();
			}
			else
			{
				totalItem.setAmount(totalAmount);
			}

			summaryLine.setVisibility(View.VISIBLE);
			totalItem.setVisibility(View.VISIBLE);
		}
		else
		{
			summaryLine.setVisibility(View.GONE);
			totalItem.setVisibility(View.GONE);
		}
	}

	//--------------------------------------------------------------------------
	//  onFinishInflate
	//--------------------------------------------------------------------------

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();

		originalItem = (PaymentLineItem)findViewById(R.id.original);
		completedItem = (PaymentLineItem)findViewById(R.id.completed);
		forfeitItem = (PaymentLineItem)findViewById(R.id.forfeit);
		nonRefundableItem = (PaymentLineItem)findViewById(R.id.non_refundable_fee);
		newPurchaseItem = (PaymentLineItem)findViewById(R.id.new_purchase);
		totalItem = (PaymentLineItem)findViewById(R.id.summary_total);
		summaryLine = findViewById(R.id.summary_line);
		subItemBuffer = findViewById(R.id.sub_item_buffer);

		// Only the original row is null-checked; the other rows are dereferenced and must exist in
		// the layout.
		if (originalItem != null)
		{
			originalItem.setLabel("Original Purchase");
		}
		completedItem.setLabel("Completed Travel");
		forfeitItem.setLabel("Forfeit Amount");
		nonRefundableItem.setLabel("Non-Refundable Fee");
		newPurchaseItem.setLabel("New Purchase");
		totalItem.setLabel("Total Charge");

		// setIconTag also makes each row's info icon visible and keeps the string resource id as
		// the icon's tag.
		completedItem.setIconTag(R.string.info_completed_travel);
		forfeitItem.setIconTag(R.string.info_forfeit_amount);
		nonRefundableItem.setIconTag(R.string.info_non_refund_fee);

		// Text styles are skipped in the layout editor's preview.
		if (!isInEditMode())
		{
			newPurchaseItem.setAppearance(R.style.Payment_Line_Header, R.style.Payment_Line_Header);
			originalItem.setAppearance(R.style.Payment_Line_Header, R.style.Payment_Line_Header);
			completedItem.setAppearance(R.style.Payment_Line_Grey, R.style.Payment_Line_Orange);
			forfeitItem.setAppearance(R.style.Payment_Line_Grey, R.style.Payment_Line_Orange);
			nonRefundableItem.setAppearance(R.style.Payment_Line_Grey, R.style.Payment_Line_Orange);
			totalItem.setAppearance(R.style.Payment_Line_Header, R.style.Payment_Line_Header);
		}
	}
}

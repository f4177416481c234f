/*
 * Shows a cancellation quote as two payment lines, refundable and non-refundable, which are
 * labelled and styled once after inflation. setQuote fills both amounts from a Booking. It reveals
 * the e-voucher refund warning when the non-refundable amount is above zero and never hides it
 * again.
 */
package com.valredor.rider.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.valredor.rider.R;
import com.valredor.rider.model.Booking;

public class CancelQuote extends BaseLinearLayout {

	private PaymentLineItem refundable;
	private PaymentLineItem nonRefundable;
	
	public CancelQuote(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		FormHelper h = getViewHelper();
		this.refundable = (PaymentLineItem) h.getView(R.id.refundable);
		this.nonRefundable = (PaymentLineItem) h.getView(R.id.non_refundable);
		this.refundable.setLabel("Refundable");
		this.nonRefundable.setLabel("Non-Refundable");
		this.refundable.setIconTag(R.string.info_refundable_amount);
		this.nonRefundable.setIconTag(R.string.info_non_refundable_amount);
		// The styles are skipped when the view is in the layout editor's edit mode.
		if (!this.isInEditMode()) {
			this.refundable.setAppearance(R.style.Payment_Line_Grey, R.style.Payment_Line_LightestGrey);
			this.nonRefundable.setAppearance(R.style.Payment_Line_Grey, R.style.Payment_Line_LightestGrey);
		}
	}

	public final void setQuote(Booking quote) {
		this.refundable.setAmount(quote.getRefundableAmount());
		this.nonRefundable.setAmount(quote.getNonRefundableAmount());
		FormHelper h = getViewHelper();
		if (quote.getNonRefundableAmount().doubleValue() > 0) {
			h.show(R.id.evoucher_refund_warning);
		}
	}


}

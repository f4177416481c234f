/*
 * Lets the rider choose between two refund options laid out as a table, with column 1 for option
 * 1, column 2 for option 2, and rows for the fee, refund total and voucher total. bindBooking
 * fills the rows; for a booking limited to one option, it collapses the other column and selects
 * the remaining option itself. selectOption records the choice, highlights the column and copies
 * that column's amounts into creditRefund and voucherRefund, which drive the payout summary.
 * selectOption reads the itinerary's first card and its email recipients, so setItinerary must run
 * before any selection, including the automatic one inside bindBooking.
 */
package com.valredor.rider.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.ToggleButton;

import com.valredor.rider.R;
import com.valredor.rider.model.Booking;
import com.valredor.rider.model.Reservation;

import java.math.BigDecimal;
import java.util.List;

public class RefundOptionMenu extends BaseLinearLayout
{
	/**
	 * 0 means nothing is chosen; 1 and 2 are the two options.
	 */
	private int selectedOption;
	private Booking booking;
	private Reservation itinerary;
	/**
	 * These are the amounts the current selection pays to the card and as a voucher. They start at
	 * zero and become null when the chosen row has no stored amount.
	 */
	BigDecimal creditRefund = new BigDecimal(0);
	BigDecimal voucherRefund = new BigDecimal(0);

	private RefundLineItem headerRow;
	private RefundLineItem refundFeeRow;
	private RefundLineItem refundTotalRow;
	private RefundLineItem voucherTotalRow;
	private TableRow buttonsRow;

	//--------------------------------------------------------------------------
	//  Constructor
	//--------------------------------------------------------------------------

	public RefundOptionMenu(Context context, AttributeSet attri)
	{
		super(context, attri);
	}

	//--------------------------------------------------------------------------
	//  onFinishInflate
	//--------------------------------------------------------------------------

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();

		TableLayout table = (TableLayout) findViewById(R.id.refund_table);
		// The label column takes the spare width, and the two amount columns may shrink when space
		// is short.
		table.setColumnStretchable(0, true);
		table.setColumnShrinkable(1, true);
		table.setColumnShrinkable(2, true);

		headerRow = (RefundLineItem)findViewById(R.id.refund_table_header);
		refundFeeRow = (RefundLineItem)findViewById(R.id.refund_table_refund_fee);
		refundTotalRow = (RefundLineItem)findViewById(R.id.refund_table_refund_total);
		voucherTotalRow = (RefundLineItem)findViewById(R.id.refund_table_voucher_total);
		buttonsRow = (TableRow)findViewById(R.id.refund_table_buttons);

		// The fee and voucher-total rows get info icons keyed by string resource ids.
		refundFeeRow.showInfoIcon(R.string.info_refund_fee);
		voucherTotalRow.showInfoIcon(R.string.info_voucher);

		if (!isInEditMode())
		{
			refundTotalRow.applyMediumBoldStyle();
			voucherTotalRow.applyMediumBoldStyle();
			((PaymentLineItem)findViewById(R.id.summary_to_credit_card)).setAppearance(R.style.Medium_Bold, R.style.Medium_Bold);
			((PaymentLineItem)findViewById(R.id.summary_to_evoucher)).setAppearance(R.style.Medium_Bold, R.style.Medium_Bold);
		}

		refundFeeRow.setLabel(R.string.refund_table_fee);
		refundTotalRow.setLabel(R.string.refund_table_total);
		voucherTotalRow.setLabel(R.string.refund_table_voucher);
	}

	public final void setItinerary(Reservation itin)
	{
		itinerary = itin;
	}

	//--------------------------------------------------------------------------
	//  Public methods
	//--------------------------------------------------------------------------

	//--------------------------------------------------------------------------
	//  isOptionTwoAvailable
	//--------------------------------------------------------------------------

	public final boolean isOptionTwoAvailable()
	{
		// True only after bindBooking, for a voucher-eligible booking, while option 2 is selected.
		return (booking != null && booking.isVoucherEligible() && selectedOption == 2);
	}

	//--------------------------------------------------------------------------
	//  hasSelection
	//--------------------------------------------------------------------------

	/**
	 * Returns true if a refund option has been selected
	 *
	 * @return boolean true if a refund option has been selected
	 */
	public final boolean hasSelection()
	{
		return (selectedOption > 0);
	}

	//--------------------------------------------------------------------------
	//  selectOption
	//--------------------------------------------------------------------------

	/**
	 * Selects the refund option corresponding to the specified number.
	 *
	 * @param opt Option to be selected
	 */

	public final void selectOption(int opt)
	{
		ToggleButton buttonOne = (ToggleButton) findViewById(R.id.refund_option_select);
		ToggleButton buttonTwo = (ToggleButton) findViewById(R.id.refund_option_select_two);

		// Any value is stored, but only 1 and 2 check a button and update the refund amounts;
		// other values uncheck both buttons and keep the previous amounts.
		selectedOption = opt;

		buttonOne.setChecked(opt == 1);
		buttonTwo.setChecked(opt == 2);

		headerRow.highlight(opt);
		refundFeeRow.highlight(opt);
		refundTotalRow.highlight(opt);
		voucherTotalRow.highlight(opt);

		// Option 1 reads each total row's credit cell and option 2 its voucher cell. For example,
		// a split voucher refund of 20 credit and 80 voucher with a credit total of 90 gives 90
		// and 20 for option 1, and 0 and 80 for option 2.
		if (opt == 1)
		{
			creditRefund = refundTotalRow.getCreditAmount();
			voucherRefund = voucherTotalRow.getCreditAmount();
		}
		else if (opt == 2)
		{
			creditRefund = refundTotalRow.getVoucherAmount();
			voucherRefund = voucherTotalRow.getVoucherAmount();
		}

		FormHelper helper = this.getViewHelper();

		// The null check covers a hidden refund-total row whose amounts were never set; the card
		// line uses the first stored card.
		if (creditRefund != null && creditRefund.doubleValue() > 0)
		{
			helper.showView(R.id.refund_summary_header);
			helper.setTextById(R.id.summary_credit_card_number, itinerary.cards.get(0).getMaskedNumber());
			helper.setAmountRow(R.id.summary_to_credit_card, R.string.refund_to_credit_card, creditRefund);
		}
		else
		{
			helper.hideView(R.id.summary_credit_card_number);
			helper.hideView(R.id.summary_to_credit_card);
		}

		List<String> emails = itinerary.getEmailRecipients();
		// The voucher line needs at least one email recipient and a positive voucher amount, and
		// only the first address is shown.
		if (emails.size() > 0 && voucherRefund != null && voucherRefund.doubleValue() > 0)
		{
			helper.showView(R.id.refund_summary_header);
			helper.setTextById(R.id.summary_evoucher_email, "The eVoucher(s) will be sent to " + emails.get(0));
			helper.setAmountRow(R.id.summary_to_evoucher, R.string.refund_to_voucher, voucherRefund);
		}
		else
		{
			helper.hideView(R.id.summary_evoucher_email);
			helper.hideView(R.id.summary_to_evoucher);
		}
	}

	//------------------------------------------------------------------------
	//  reapplySelection
	//------------------------------------------------------------------------

	public final void reapplySelection()
	{
		// Re-runs the stored selection to refresh the highlights and the summary; nothing happens
		// before a first selection.
		if (selectedOption > 0)
		{
			selectOption(selectedOption);
		}
	}

	//------------------------------------------------------------------------
	//  getCreditRefund
	//------------------------------------------------------------------------

	public final BigDecimal getCreditRefund()
	{
		return creditRefund;
	}

	//------------------------------------------------------------------------
	//  getVoucherRefund
	//------------------------------------------------------------------------

	public final BigDecimal getVoucherRefund()
	{
		return voucherRefund;
	}

	//------------------------------------------------------------------------
	//  bindBooking
	//------------------------------------------------------------------------

	public final void bindBooking(Booking payment)
	{
		booking = payment;

		TableLayout table = (TableLayout) findViewById(R.id.refund_table);

		// Option amounts

		if (!payment.hasCreditRefund())
			refundTotalRow.setVisibility(View.GONE);
		else
		{
			// Both cells of the total row get the credit total, and the split voucher case below
			// may later zero the voucher cell.
			BigDecimal creditAmount = payment.getCreditRefund().getTotal();
			refundTotalRow.setAmounts(creditAmount, creditAmount);
		}

		if (!payment.usesDefaultCreditHeader())
		{
			headerRow.setVirtualChildText(1, R.string.credit_card_header);
		}

		if (payment.showsVoucherHeader())
		{
			headerRow.setVirtualChildText(2, R.string.voucher_header);
		}

		// The fee goes in the credit column and the voucher column shows zero; without a credit
		// refund the fee is zero.
		BigDecimal fee = BigDecimal.ZERO;
		if (payment.getCreditRefund() != null)
			fee = payment.getCreditRefund().getFee();

		refundFeeRow.setAmounts(fee, BigDecimal.ZERO);

		BigDecimal voucherAmount;
		BigDecimal creditAmount;

		if (payment.getVoucherRefund() != null)
		{
			// A split voucher refund puts its credit part and voucher part in separate cells and
			// zeroes the refund total's voucher cell, so option 2 sends nothing to the card. An
			// unsplit one shows its credit amount in both cells. Without any voucher refund, the
			// row's amounts stay null.
			if (payment.getVoucherRefund().isSplit())
			{
				creditAmount = payment.getVoucherRefund().getCreditAmount();
				voucherAmount = payment.getVoucherRefund().getVoucherAmount();

				voucherTotalRow.setAmounts(creditAmount, voucherAmount);
				refundTotalRow.setVoucherAmount(BigDecimal.ZERO);
			}
			else
			{
				creditAmount = payment.getVoucherRefund().getCreditAmount();
				voucherTotalRow.setAmounts(creditAmount, creditAmount);
			}
		}

		// Option buttons
		if (payment.isCreditOnly())
		{
			// A credit-only booking hides the voucher column, selects option 1 and removes the
			// choice buttons, and a voucher-only booking does the mirror image; otherwise nothing
			// is selected until the rider chooses.
			table.setColumnCollapsed(2, true);
			selectOption(1);
			buttonsRow.setVisibility(View.GONE);
		}
		else if (payment.isVoucherOnly())
		{
			table.setColumnCollapsed(1, true);
			selectOption(2);
			buttonsRow.setVisibility(View.GONE);
		}
	}
}

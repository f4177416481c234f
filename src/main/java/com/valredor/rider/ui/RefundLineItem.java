/*
 * One row of the refund table, made of a label, a credit-column cell, a voucher-column cell and an
 * info icon. setAmounts and setVoucherAmount both display the amounts and keep them in fields.
 * RefundOptionMenu later reads those fields to decide what each refund option pays out, and calls
 * highlight to recolor the two option columns so the chosen one stands out.
 */
package com.valredor.rider.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.valredor.rider.Valredor;
import com.valredor.rider.R;

import java.math.BigDecimal;

public class RefundLineItem extends TableRow
{
	/**
	 * These fields hold the last values passed for the credit and voucher cells; both stay null
	 * until a setter runs.
	 */
	private BigDecimal creditAmount;
	private BigDecimal voucherAmount;

	//--------------------------------------------------------------------------
	//  Constructor
	//--------------------------------------------------------------------------

	public RefundLineItem(Context context, AttributeSet attri)
	{
		super(context, attri);
	}

	//--------------------------------------------------------------------------
	//  highlight
	//--------------------------------------------------------------------------

	public final void highlight(int selected)
	{
		// Option 1 marks the credit column blue and dims the voucher column, and option 2 does the
		// reverse; any other value leaves the colors unchanged.
		if (selected == 1)
		{
			setVirtualChildColor(1, getResources().getColor(R.color.font_blue));
			setVirtualChildColor(2, getResources().getColor(R.color.font_lightestgrey));
		}
		else if (selected == 2)
		{
			setVirtualChildColor(1, getResources().getColor(R.color.font_lightestgrey));
			setVirtualChildColor(2, getResources().getColor(R.color.font_blue));
		}
	}

	private void setVirtualChildColor(int index, int color)
	{
		// getVirtualChildAt counts cells as the table sees them, so indexes 1 and 2 are the two
		// option columns; an index beyond the row's cells returns null and is ignored.
		RobotoTextView tc = (RobotoTextView) getVirtualChildAt(index);
		if (tc != null)
			tc.setTextColor(color);
	}

	//--------------------------------------------------------------------------
	//  Getters and setters
	//--------------------------------------------------------------------------

	public final BigDecimal getCreditAmount()
	{
		return creditAmount;
	}

	public final BigDecimal getVoucherAmount()
	{
		return voucherAmount;
	}

	public final void setVoucherAmount(BigDecimal amount)
	{
		voucherAmount = amount;
		((TextView) findViewById(R.id.refund_item_voucher)).setText(Valredor.formatCurrency(amount));
	}

	/**
	 * The voucher cell is set first through setVoucherAmount, which also stores it. For example,
	 * setAmounts(90, 90) shows 90 in both columns.
	 */
	public final void setAmounts(BigDecimal credit, BigDecimal voucher)
	{
		setVoucherAmount(voucher);
		creditAmount = credit;
		((TextView) findViewById(R.id.refund_item_credit)).setText(Valredor.formatCurrency(credit));
	}

	//--------------------------------------------------------------------------
	//  setMediumBoldAppearance
	//--------------------------------------------------------------------------

	private void setMediumBoldAppearance(int resId)
	{
		((TextView)findViewById(resId)).setTextAppearance(getContext(),R.style.Medium_Bold);
	}

	public final void applyMediumBoldStyle()
	{
		setMediumBoldAppearance(R.id.refund_label);
		setMediumBoldAppearance(R.id.refund_item_credit);
		setMediumBoldAppearance(R.id.refund_item_voucher);
	}

	//--------------------------------------------------------------------------
	//  showInfoIcon
	//--------------------------------------------------------------------------

	public final void showInfoIcon(int info)
	{
		// The info string resource id is stored as the icon's tag.
		ImageView icon = (ImageView)findViewById(R.id.refund_info_icon);
		icon.setVisibility(VISIBLE);
		icon.setTag(info);
	}

	public final void setLabel(int sid)
	{
		((TextView)findViewById(R.id.refund_label)).setText(sid);
	}

	/**
	 * The cell at this position must be a TextView.
	 */
	public final void setVirtualChildText(int ordinal, int sid)
	{
		((TextView)getVirtualChildAt(ordinal)).setText(getResources().getString(sid));
	}
}

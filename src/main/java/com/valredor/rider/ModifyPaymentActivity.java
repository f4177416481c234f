/*
 * Runs the final step of changing an existing booking, working on the shared itinerary from
 * Valredor.getItinerary() and sending home whenever it is gone. onCreate binds the header and
 * price breakdown. Each onResume then shows either the refund-option menu or the card form,
 * depending on whether the original booking is refundable. changeTickets gates submitChanges,
 * which builds one JSON payload and starts the ChangeReservation service. The reply comes back
 * through handleBroadcast, whose success dialog carries the new reservation as JSON in its
 * arguments; onPrepareDialog reads those arguments to fill the dialog and onConfirmPositive reads
 * them to open the trip.
 */
package com.valredor.rider;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.valredor.rider.db.CardType;
import com.valredor.rider.model.Address;
import com.valredor.rider.model.Booking;
import com.valredor.rider.model.Itinerary;
import com.valredor.rider.model.CardInfo;
import com.valredor.rider.model.DeliveryOption;
import com.valredor.rider.model.JsonPayload;
import com.valredor.rider.model.Reservation;
import com.valredor.rider.model.Terms;
import com.valredor.rider.model.Voucher;
import com.valredor.rider.ui.FormHelper;
import com.valredor.rider.ui.HeaderBinder;
import com.valredor.rider.ui.ModifyPaymentDetails;
import com.valredor.rider.ui.PriceBreakdown;
import com.valredor.rider.ui.RefundOptionMenu;
import com.valredor.rider.ui.RobotoTextView;

import java.math.BigDecimal;

public class ModifyPaymentActivity extends BaseActivity
{
	/**
	 * Both views are looked up only when onCreate finds an itinerary, and are then used by
	 * onResume, changeTickets, submitChanges and onPrepareDialog.
	 */
	private RefundOptionMenu refundOptionMenu;
	private ModifyPaymentDetails paymentDetails;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Itinerary itinerary = Valredor.getItinerary();
		// Without an itinerary no layout is set and both view fields stay null.
		if (itinerary == null)
		{
			goHome(false);
		}
		else
		{
			setTitle(R.string.payment_details);
			setContentView(R.layout.modify_payment_main);

			HeaderBinder.bind(this, findViewById(R.id.header), Valredor.getItinerary().getFareQuery());
			PriceBreakdown breakdownView = (PriceBreakdown)findViewById(R.id.price_breakdown);

			breakdownView.bindOrder(itinerary, false, false, true);

			refundOptionMenu = (RefundOptionMenu)findViewById(R.id.refund_option_menu);
			paymentDetails = (ModifyPaymentDetails)findViewById(R.id.payment_details);
		}
	}

	public void togglePriceBreakdown(View view)
	{
	}

	@Override
	public void onResume()
	{
		super.onResume();

		Itinerary itinerary = Valredor.getItinerary();
		if (itinerary == null)
		{
			goHome(false);
		}
		else
		{
			FormHelper input = getFormView();

			// Refundable bookings get the refund menu; all others get the card form, prefilled
			// from the reservation's payment card.
			if (itinerary.getOriginalBooking().isRefundable())
			{
				input.hide(R.id.payment_details);
				input.show(R.id.refund_details);
				refundOptionMenu.setItinerary(itinerary.getReservation());
				refundOptionMenu.bindBooking(Valredor.getItinerary().getOriginalBooking());
				refundOptionMenu.reapplySelection();
			}
			else
			{
				CardInfo card = itinerary.getReservation().getPaymentCard();
				input.hide(R.id.refund_details);
				input.show(R.id.payment_details);
				paymentDetails.setPaymentDetails(card);
			}

			// compareTo rather than equals, because BigDecimal.equals also compares scale: 0.00
			// and 0 compare as 0 here, so either hides the card number and security code.
			if (itinerary.getAmountDue().compareTo(BigDecimal.ZERO) == 0)
			{
				input.setText(R.id.change_payment_blurb, getString(R.string.change_payment_verify_blurb));
				input.setText(R.id.payment_title, getString(R.string.confirmation_title));
				input.hide(R.id.card_number);
				input.hide(R.id.security_code);
			}

			Terms tos = Valredor.getItinerary().getTerms();
			if (tos != null)
			{
				RobotoTextView tosView = (RobotoTextView)findViewById(R.id.terms_info);
				// Blank or whitespace-only terms hide the view; when getTerms returns null, the
				// view is left as the layout set it.
				if (tos.text == null || tos.text.trim().length() <= 0)
				{
					tosView.setVisibility(View.GONE);
				}
				else
				{
					// Html.fromHtml renders the markup, and LinkMovementMethod makes its links
					// respond to taps.
					tosView.setText(Html.fromHtml(tos.text));
					tosView.setVisibility(View.VISIBLE);
					tosView.setMovementMethod(LinkMovementMethod.getInstance());
				}
			}
			
		}
	}

	@Override
	protected final void showNetworkError()
	{
		// Clears any progress shown by submitChanges before the error dialog appears.
		hideProgress();
		Valredor.showResourceDialog(this, R.string.network_error_message, R.string.network_error_message, false);
	}

	public void changeTickets(View v)
	{
		Itinerary itinerary = Valredor.getItinerary();

		// The checks run in order (terms, then the refund selection or card validation), and
		// submitChanges runs only when all of them pass.
		CompoundButton termsCheckbox = (CompoundButton)getFormView().findView(R.id.accept_terms_button);
		if (!termsCheckbox.isChecked())
		{
			Valredor.showResourceDialog(this, R.string.error_title, R.string.must_accept_terms);
		}
		else if (itinerary.getOriginalBooking().isRefundable())
		{
			if (!refundOptionMenu.hasSelection())
			{
				Valredor.showResourceDialog(this, R.string.error_title, R.string.select_refund_option);
			}
			else
			{
				submitChanges();
			}
		}
		else if (validateAll(new Validatable[] {paymentDetails}))
		{
			submitChanges();
		}
	}

	private void submitChanges()
	{
		Itinerary itinerary = Valredor.getItinerary();
		CardInfo card = itinerary.getReservation().getPaymentCard();
		JsonPayload payload = itinerary.toJsonPayload(false);
		Booking booking = itinerary.getOriginalBooking();

		// The delivery option is copied onto the booking first, because booking.toPayload() is
		// serialized into paymentSummary further down.
		booking.setDeliveryOption(itinerary.getDeliveryOption());

		BigDecimal amount = itinerary.getAmountDue();

		// There are three cases: refundable bookings record a refund choice; non-refundable
		// bookings with a non-zero amount due add a payment object; a zero amount due sends no
		// card data.
		if (booking.isRefundable())
		{
			booking.getRefundPlan().setRefundChoice(refundOptionMenu.isOptionTwoAvailable());
		}
		else if (amount.compareTo(BigDecimal.ZERO) != 0)
		{
			card.expirationDate = paymentDetails.getCardExpiry();
			card.cardNumber = paymentDetails.getCardNumber();
			card.securityCode = paymentDetails.getSecurityCode();

			// The card type is replaced by the credit-card table entry with the same code, so the
			// name written under "type" comes from that table.
			card.cardType = (CardType)Valredor.getCreditCardTable().lookup(card.cardType.getCode());

			JsonPayload cardPayload = new JsonPayload();

			cardPayload.putObject("address", card.billingAddress.toJson());
			cardPayload.putString("expirationDate", card.expirationDate);
			cardPayload.putString("name", card.name);
			cardPayload.putString("number", card.cardNumber);
			// A blank security code is left out entirely, so "  " sends no securityCode key.
			if (card.securityCode != null && card.securityCode.trim().length() > 0)
			{
				cardPayload.putString("securityCode", card.securityCode);
			}
			cardPayload.putObject("type", card.cardType.getName());

			payload.putObject("payment", cardPayload);
		}

		// totalFare and paymentSummary are added in every case.
		payload.put("totalFare", itinerary.getFareTotal().amount);
		payload.putObject("paymentSummary", booking.toPayload());

		DeliveryOption option = itinerary.getDeliveryOption();
		if (option != null)
		{
			JsonPayload jso = option.toJson();
			// A mailing address is attached only for expedited delivery, and only when the
			// itinerary has one.
			if (option.expedited)
			{
				Address address = itinerary.getMailingAddress();
				if (address != null)
				{
					jso.putObject("address", address.toJson());
				}
			}

			payload.putObject("ticketDeliveryOption", jso);
		}

		showProgress(getResources().getString(R.string.changing_reservation));

		// The reply arrives as one of the two actions returned by getBroadcastActions.
		ValredorIntent intent = new ValredorIntent("com.valredor.rider.ChangeReservation");

		intent.putExtra("json", payload.toString());

		// The request id is copied from the intent that launched this screen, and storeResponse
		// runs before startService so it happens before the service is started.
		intent.copyRequestId(getIntent());
		Valredor.storeResponse(intent, itinerary);
		startService(intent);
	}

	public void toggleRefundOption(View v)
	{
		int which = Integer.parseInt((String)v.getTag());
		refundOptionMenu.selectOption(which);
	}

	@Override
	protected final void handleBroadcast(Context context, Intent intent)
	{
		if ("com.valredor.rider.ChangeReservationResponse".equals(intent.getAction()))
		{
			hideProgress();
			// When requireData returns null nothing more happens here; the progress indicator has
			// already been hidden.
			Object o = requireData(intent);
			if (o != null)
			{
				Reservation t = (Reservation)o;
				// The reservation goes into the dialog arguments as JSON so that onPrepareDialog
				// and onConfirmPositive can rebuild it. Because the dialog is not cancelable, it
				// can only be dismissed through its buttons.
				DialogFragment dialog = ConfirmationDialog.newInstance(R.layout.modify_confirmation, R.string.view_trip);
				Bundle arguments = dialog.getArguments();
				arguments.putString("json", t.toJson().toString());
				dialog.setCancelable(false);
				showDialog(dialog);

				Valredor.logger.info("Success: " + o);
			}
		}
		else if ("com.valredor.rider.ChangeReservationFailed".equals(intent.getAction()))
		{
			hideProgress();

			// The server's message and code are shown when an "error" extra exists; otherwise a
			// generic failure message is shown.
			if (intent.hasExtra("error"))
			{
				String errorMessage = intent.getStringExtra("error");
				String errorCode = intent.getExtras().getString("errorCode");
				Valredor.showMessageDialog(this, errorMessage, errorCode, false);
			}
			else
			{
				Valredor.showResourceDialog(this, R.string.error_title, R.string.change_reservation_failed, false);
			}
		}
	}
	
	@Override
	public final void onConfirmPositive(Bundle arguments)
	{
		int layoutId = arguments.getInt("layout");

		// Only the modify confirmation dialog is handled; any other layout id is ignored.
		if (layoutId == R.layout.modify_confirmation)
		{
			JsonPayload jso = new JsonPayload(arguments.getString("json"));
			Reservation reservation = new Reservation(jso);

			// The itinerary is cleared before going home, then trip details open using the new PNR
			// and email.
			Valredor.clearItinerary();
			goHome(true);
			Intent intent = new Intent("com.valredor.rider.ShowTripDetails");
			intent.putExtra("pnrNumber", reservation.pnrNumber);
			intent.putExtra("email", reservation.getEmail());
			startActivity(intent);
		}
	}

	@Override
	public final void onPrepareDialog(Bundle arguments, View dialog)
	{
		int layoutId = arguments.getInt("layout");

		if (layoutId == R.layout.modify_confirmation)
		{
			JsonPayload jso = new JsonPayload(arguments.getString("json"));
			Reservation reservation = new Reservation(jso);

			FormHelper form = new FormHelper((ViewGroup)dialog);
			form.setText(R.id.confirmation_pnr, reservation.pnrNumber);
			StringBuilder sb = new StringBuilder();
			for (String email : reservation.getEmailRecipients())
			{
				sb.append("\n").append(email);
			}
			String emails = sb.toString().toLowerCase();
			form.setText(R.id.confirmation_email, getResources().getString(R.string.sent_confirmation_to) + emails);			

			// At most one amount is shown, chosen in this priority: the reservation's credit
			// refund, then the menu's credit refund, then the reservation's voucher refund.
			// compareTo(...) == 1 means strictly above zero.
			BigDecimal creditRefund = refundOptionMenu.getCreditRefund();

			BigDecimal creditAmount;
			// A missing creditRefund counts as zero, which moves the choice on to the next branch.
			if (reservation.creditRefund != null)
				creditAmount = reservation.creditRefund.amount;
			else
				creditAmount = BigDecimal.ZERO;
			
			if (creditAmount.compareTo(BigDecimal.ZERO) == 1)
			{
				form.setText(R.id.confirmation_total, Valredor.formatCurrency(creditAmount));
				form.setText(R.id.confirmation_card, reservation.getCardDescription());
				form.show(R.id.confirmation_total_label);

			}
			else if (creditRefund != null && creditRefund.compareTo(BigDecimal.ZERO) == 1)
			{
				form.setText(R.id.refund_total, Valredor.formatCurrency(creditRefund));
				form.setText(R.id.refund_card, reservation.getCardDescription());
				form.show(R.id.refund_total_label);
			}
			else if (reservation.voucherRefund != null && reservation.voucherRefund.amount.compareTo(BigDecimal.ZERO) == 1)
			{
				form.setText(R.id.confirmation_total, Valredor.formatCurrency(reservation.voucherRefund.amount));
				form.setText(R.id.confirmation_card, reservation.getCardDescription());
				form.show(R.id.confirmation_total_label);
			}

			BigDecimal voucherRefund = refundOptionMenu.getVoucherRefund();
			// The eVoucher section needs at least one voucher on the reservation and a positive
			// voucher refund from the menu.
			if (reservation.vouchers.size() > 0 && voucherRefund != null && voucherRefund.compareTo(BigDecimal.ZERO) == 1)
			{
				form.show(R.id.evoucher_total_label);
				form.setText(R.id.evoucher_total, Valredor.formatCurrency(refundOptionMenu.getVoucherRefund()));

				// The builder is reused. A separator that starts empty keeps the voucher list free
				// of the leading newline the email list has.
				sb.setLength(0);
				String separator = "";
				for (Voucher voucher : reservation.vouchers)
				{
					sb.append(separator).append(voucher.toString());
					separator = "\n";
				}
				form.setText(R.id.evoucher_address, "eVoucher(s) were sent to:" + emails);
				form.setText(R.id.evoucher_list, sb.toString());
			}
		}
	}

	@Override
	protected final String[] getBroadcastActions()
	{
		// These actions must match the ones tested in handleBroadcast.
		return new String[] {"com.valredor.rider.ChangeReservationResponse", "com.valredor.rider.ChangeReservationFailed"};
	}
	
	public void showFaq(View view)
	{
		ValredorIntent intent = new ValredorIntent("com.valredor.rider.ShowFAQ");
		Itinerary itin = Valredor.getItinerary();
		// Passes the current itinerary's FAQ codes to the FAQ screen.
		intent.putExtra("faqCodes", itin.getFaqCodes());
		startActivity(intent);
	}
}

/*
 * Cancellation screen for one reservation taken from the launching intent's response data.
 * onCreate binds the header and expiry pickers and, for the ShowCancelTrip action, starts a quote
 * lookup service; the quote broadcast fills the quote, payment, refund and option views and
 * reveals the form. cancelTickets requires a refund option and a match against the reservation's
 * card's last four digits and expiry, then after confirmation starts the cancel service with the
 * quote and shows progress. A successful cancel moves the trip to the account's cancelled list and
 * opens a confirmation dialog, whose arguments onPrepareDialog renders; acknowledging it sends the
 * user home.
 */
package com.valredor.rider;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.valredor.rider.model.Account;
import com.valredor.rider.model.Booking;
import com.valredor.rider.model.CancelResponse;
import com.valredor.rider.model.CancelTripRequest;
import com.valredor.rider.model.CardInfo;
import com.valredor.rider.model.FareQuery;
import com.valredor.rider.model.Reservation;
import com.valredor.rider.model.Trip;
import com.valredor.rider.model.Voucher;
import com.valredor.rider.ui.ValredorDialogBuilder;
import com.valredor.rider.ui.BillingFields;
import com.valredor.rider.ui.CancelQuote;
import com.valredor.rider.ui.FormHelper;
import com.valredor.rider.ui.HeaderBinder;
import com.valredor.rider.ui.PaymentSummaryView;
import com.valredor.rider.ui.RefundDetails;
import com.valredor.rider.ui.RefundOptionMenu;

import java.math.BigDecimal;
import java.util.ArrayList;

public class CancelTripActivity extends BaseActivity {
    private CancelQuote cancelQuote;
    private PaymentSummaryView paymentSummary;
    private RefundDetails refundDetails;
    /**
     * Set by the quote response broadcast and sent with the cancel request; null until that
     * broadcast arrives.
     */
    CancelTripRequest quoteResponse;
    RefundOptionMenu refundOptionMenu;
    /**
     * Null when the launching intent carried no data, in which case requireData has already sent
     * the user home.
     */
    private Reservation reservation;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setTitle(R.string.cancel_trip_title);
        setContentView(R.layout.cancel_trip_main);
        // The shared itinerary is cleared on entry; this screen works only from the reservation in
        // its intent.
        Valredor.clearItinerary();
        this.reservation = (Reservation) requireData(getIntent());

        // Everything below is skipped when no reservation arrived.
        if (reservation != null) {

            View headerView = findViewById(R.id.header);
            HeaderBinder.bind(this, headerView, new FareQuery(reservation));
            ((TextView)headerView.findViewById(R.id.reservation_number)).setText("RES# " + reservation.pnrNumber);

            FormHelper form = getFormView();
            BillingFields.setupExpireMonth(form);
            BillingFields.setupExpireYear(form);

            refundOptionMenu = (RefundOptionMenu) findViewById(R.id.refund_option_menu);
            refundDetails = (RefundDetails) findViewById(R.id.refund_details);
            cancelQuote = (CancelQuote) findViewById(R.id.cancel_quote_container);
            paymentSummary = (PaymentSummaryView) findViewById(R.id.payment_summary);
            // The option menu gets the reservation now and the quoted booking later in
            // handleBroadcast.
            refundOptionMenu.setItinerary(reservation);

            // Only this action requests a quote; with any other action no lookup is started here.
            if (getIntent().getAction().equals("com.valredor.rider.ShowCancelTrip")) {
                // The lookup carries the same request id as this screen's intent, plus the
                // reservation's pnr, email and phones.
                ValredorIntent lookupQuote = new ValredorIntent("com.valredor.rider.LookupCancelQuote");
                lookupQuote.copyRequestId(getIntent());
                lookupQuote.putExtra("pnrNumber", reservation.pnrNumber);
                lookupQuote.putExtra("email", reservation.getEmail());
                lookupQuote.putExtra("phones", reservation.getPhones());
                lookupQuote.putExtra("pnrNumber", reservation.pnrNumber);
                startService(lookupQuote);
            }
        }
    }

    // override default logout behaviour to clear the itinerary and go home
    // upon completion
    @Override
    public void onShowLogout(MenuItem unused) {
        // Unlike the default, a confirmed logout also clears the itinerary and returns home with
        // the reverse slide.
        Valredor.showLogoutConfirmDialog(this, new ConfirmAction() {
            @Override
            public void onConfirm(BaseActivity activity) {
                Valredor.clearItinerary();
                goHome(true);
            }
        });
    }

    public void cancelTickets(View view) {

        // Without a refund option chosen, an error is shown and no card check is made.
        if (!refundOptionMenu.hasSelection()) {
            Valredor.showResourceDialog(this, R.string.error_title, R.string.select_refund_option);
        } else {
            FormHelper ui = getFormView();
            String cardNumber = ui.getText(R.id.last_four_digits);
            int tempMonth = 0;
            String expMonth = ui.getSelection(R.id.expire_month);
            String cardExpireDate = "";
            if (expMonth != null) {
                // the month selection is zero based
                tempMonth = Integer.parseInt(expMonth) + 1;
                expMonth = "" + tempMonth;
                if (tempMonth < 10) {
                    expMonth = "0" + expMonth;
                }
                cardExpireDate = expMonth;
            }
            String expYear = ui.getSelection(R.id.expire_year);
            if (expYear != null) {
                cardExpireDate = cardExpireDate + expYear.substring(2);
            }
            // A missing card, a wrong last four digits and a wrong expiry all show the same
            // mismatch message, so the user is not told which failed.
            CardInfo cardInfo = reservation.getPaymentCard();

            if (cardInfo != null) {
                if (!(cardInfo.cardNumber != null && cardInfo.cardNumber.substring(cardInfo.cardNumber.length() - 4).equals(cardNumber))) {
                    Valredor.showResourceDialog(this, R.string.error_title, R.string.validate_credit_card_mismatch);
                } else if (!(cardInfo.expirationDate != null && cardInfo.expirationDate.equals(cardExpireDate))) {
                    Valredor.showResourceDialog(this, R.string.error_title, R.string.validate_credit_card_mismatch);
                }
                else {
                    // cancel trip confirmation dialog
                    Context contextThemeWrapper = new ContextThemeWrapper(this, R.style.ValredorDialogTheme);
                    ValredorDialogBuilder dialogBuilder = new ValredorDialogBuilder(contextThemeWrapper);
                    dialogBuilder.setMessageText(getResources().getString(R.string.cancel_trip_confirmation)).setNegativeButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ValredorIntent intent = new ValredorIntent(ValredorIntent.CANCEL_TRIP);
                            intent.copyRequestId(getIntent());

                            BigDecimal refundOption;
                            // The credit refund is sent when the menu has one; otherwise the
                            // voucher refund is sent.
                            if (refundOptionMenu.getCreditRefund() != null) {
                                refundOption = refundOptionMenu.getCreditRefund();
                            } else {
                                refundOption = refundOptionMenu.getVoucherRefund();
                            }

                            intent.putExtra("refundOption", refundOption);
                            intent.putExtra("cancelRequest", quoteResponse);
                            // The quote is sent both as an object and as JSON, whose content
                            // depends on whether refund option two is available.
                            intent.putExtra("json", quoteResponse.toJson(refundOptionMenu.isOptionTwoAvailable()));
                            Valredor.clearItinerary();
                            startService(intent);
                            // The message is kept by BaseActivity so the progress dialog returns
                            // after recreation.
                            showProgress(getResources().getString(R.string.cancel_message));
                        }
                    }).setPositiveButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog alertDialog = dialogBuilder.create();
                    // Showing a dialog for a finishing activity fails, so it is skipped then.
                    if (!isFinishing()) {
                        alertDialog.show();
                    }
                }
            } else {
                Valredor.showResourceDialog(this, R.string.error_title, R.string.validate_credit_card_mismatch);
            }
        }
    }

    public void toggleRefundOption(View view) {
        // The tapped view's tag holds the option number as a string.
        int optionNum = Integer.parseInt((String) view.getTag());
        refundOptionMenu.selectOption(optionNum);
    }

    @Override
    protected final void handleBroadcast(Context context, Intent intent) {
        if ("com.valredor.rider.LookupCancelQuoteResponse".equals(intent.getAction())) {
            // A missing quote sends the user home and skips binding; otherwise one booking feeds
            // all four views before the progress bar is swapped for the scroll view.
            quoteResponse = (CancelTripRequest) requireData(intent);
            if (quoteResponse != null) {
                final Booking itinerary = quoteResponse.booking;
                cancelQuote.setQuote(itinerary);
                paymentSummary.bindBooking(itinerary, true);
                refundDetails.bind(itinerary);
                refundOptionMenu.bindBooking(itinerary);

                FormHelper f = getFormView();
                f.hide(R.id.progress_bar);
                f.show(R.id.scrollView);
            }
        } else if ("com.valredor.rider.CancelTripResponse".equals(intent.getAction())) {
            // Progress is hidden first so it closes whether or not the response carries data.
            hideProgress();
            final CancelResponse response = (CancelResponse)requireData(intent);
            if (response != null) {

                Account account = Valredor.getSession();
                // Only a logged-in account is updated; the account is saved and the pnr removed
                // from the user store even when no matching trip is found.
                if (account != null) {
                    // move the cancelled reservation to the cancelled list
                    String pnrNumber = response.pnrNumber;
                    Trip removed = null;
                    if (account.reservations != null) {
                        // The loop breaks right after removing, so the index shift caused by the
                        // removal never affects it; the first case-insensitive pnr match is the
                        // only trip moved.
                        for (int r = 0; r < account.reservations.size(); r++) { 
                            Trip reservation = account.reservations.get(r);
                            if (reservation.pnrNumber.equalsIgnoreCase(pnrNumber)) {
                                removed = account.reservations.remove(r);
                                break;
                            }
                        }                        
                    }

                    if (removed != null) {
                        removed.canceled = true;
                        if (account.cancelledReservations == null) {
                            account.cancelledReservations = new ArrayList();
                        }
                        account.cancelledReservations.add(removed);
                    }

                    account.save();
                    Valredor.getUserStore().remove(response.pnrNumber);
                }                

                // The confirmation is built from this screen's reservation, not from the account's
                // trip entry.
                showCancelConfirmation(response, reservation);
            }
        }
        else if ("com.valredor.rider.LookupCancelQuoteFailed".equals(intent.getAction())) {
            hideProgress();

            // A server-supplied error message and code are shown when present; otherwise a generic
            // resource message is used.
            if (intent.hasExtra("error")) {
                String message = intent.getStringExtra("error");
                String code = intent.getExtras().getString("errorCode");
                Valredor.showMessageDialog(this, 
                                                                  message, 
                                                                  code,
                                                                  true);
            }
            else {
                Valredor.showResourceDialog(this, 
                                                                  R.string.error_title, 
                                                                  R.string.cancel_quote_failed_message,
                                                                  true);
            }
        }
        else if ("com.valredor.rider.CancelTripFailed".equals(intent.getAction())) {
            hideProgress();

            if (intent.hasExtra("error")) {
                String message = intent.getStringExtra("error");
                String code = intent.getExtras().getString("errorCode");
                Valredor.showMessageDialog(this, 
                                                                  message, 
                                                                  code,
                                                                  false);
            }
            else {
                Valredor.showResourceDialog(this, 
                                                                  R.string.error_title, 
                                                                  R.string.cancel_failure_message,
                                                                  false);
            }
        }
        else {
            // Any other action, including the internet-down broadcast BaseActivity registers for
            // every screen, is only logged here.
            Valredor.logger.debug(this + ".onReceive() ignoring: " + intent.getAction());
        }
    }

    private void showCancelConfirmation(CancelResponse cancelledBooking, Reservation itinerary) {
        // The layout id given here is what onConfirmPositive checks before sending the user home.
        DialogFragment dialog = ConfirmationDialog.newInstance(R.layout.cancel_confirmation, R.string.okay);
        Bundle args = dialog.getArguments();
        args.putString("json", itinerary.toJson().toString());
        args.putString("cancelCode", cancelledBooking.cancelCode);
        args.putString("pnrNumber", cancelledBooking.pnrNumber);

        // Refund amounts are stored as BigDecimal strings and parsed back in onPrepareDialog.
        if (refundOptionMenu.getCreditRefund() != null) {
            args.putString("creditAmount", refundOptionMenu.getCreditRefund().toString());
        }
        if (refundOptionMenu.getVoucherRefund() != null) {
            args.putString("voucherAmount", refundOptionMenu.getVoucherRefund().toString());
        }

        args.putString("cardInfo", itinerary.getCardDescription());

        StringBuilder vouchers = new StringBuilder();
        String sep = "";

        // Voucher texts are joined with newlines and no leading separator, so vouchers A and B
        // give "A\nB"; blank text is not stored.
        for (Voucher voucher : cancelledBooking.vouchers) {
            vouchers.append(sep).append(voucher.toString());
            sep = "\n";
        }

        if (vouchers.toString().trim().length() > 0) {
            args.putString("vouchers", vouchers.toString());
        }

        StringBuilder sendTo = new StringBuilder();

        // Each recipient is preceded by a newline, so the list starts on its own line after the
        // label it is appended to; a blank list is not stored.
        for (String to : itinerary.getEmailRecipients()) {
            sendTo.append("\n").append(to);
        }
        if (sendTo.toString().trim().length() > 0) {
            args.putString("email", sendTo.toString());
        }

        // Not cancelable, so the user must press the button, which leads to onConfirmPositive.
        dialog.setCancelable(false);
        showDialog(dialog);
    }

    // Once the cancellation confirmation is acknowledged the user goes home;
    // logged in users are then shown My Trips.
    @Override
    public final void onConfirmPositive(Bundle args) {
        // Only the cancel confirmation acts here; a logged-in user is sent home and then shown My
        // Trips on top.
        if (args.getInt("layout") == R.layout.cancel_confirmation) {
            if (Valredor.getSession() != null) {
                Valredor.clearItinerary();
                goHome(true);
                startActivity(new Intent("com.valredor.rider.ShowMyTrips"));
            } else {
                Valredor.clearItinerary();
                goHome(true);
            }
        }
    }

    @Override
    public final void onPrepareDialog(Bundle args, View view) {
        
        String code = args.getString("cancelCode");
        String pnrNumber = args.getString("pnrNumber");
        String vouchers = args.getString("vouchers");
        String voucherRefund = args.getString("voucherAmount");
        String creditRefund = args.getString("creditAmount");
        String emailTo = args.getString("email");
        String cardInfo = args.getString("cardInfo");

        // A missing amount defaults to zero, which keeps its section hidden below.
        BigDecimal voucherTotal = BigDecimal.ZERO;
        if (voucherRefund != null) {
            voucherTotal = new BigDecimal(voucherRefund);
        }

        BigDecimal creditTotal = BigDecimal.ZERO;
        if (creditRefund != null) {
            creditTotal = new BigDecimal(creditRefund);
        }

        FormHelper formHelper = new FormHelper((ViewGroup)view);
        formHelper.setText(R.id.confirmation_pnr, pnrNumber);
        formHelper.setText(R.id.cancel_ref, code);
        formHelper.setText(R.id.confirmation_email, getResources().getString(R.string.sent_confirmation_to) + (emailTo != null ? emailTo : ""));

        // The credit section and card text appear only for a positive credit amount.
        if (creditTotal != null && creditTotal.doubleValue() > 0) {
            formHelper.show(R.id.confirmation_total_label);
            formHelper.setText(R.id.confirmation_total, Valredor.formatCurrency(creditTotal));
            formHelper.setText(R.id.confirmation_card, cardInfo);
        }

        // The voucher section needs both voucher text and a positive voucher amount; the address
        // line and voucher list are filled only when recipients exist.
        if (vouchers != null && voucherTotal.doubleValue() > 0) {
            formHelper.show(R.id.evoucher_total_label);
            formHelper.setText(R.id.evoucher_total, Valredor.formatCurrency(voucherTotal));
            if (emailTo != null) {
                formHelper.setText(R.id.evoucher_address, "eVoucher(s) where sent to " + emailTo);
                formHelper.setText(R.id.evoucher_list, vouchers.toString());
            }
        }
    }

    @Override
    protected final String[] getBroadcastActions() {
        // These four actions, plus internet-down from BaseActivity, reach handleBroadcast.
        return new String[]{"com.valredor.rider.LookupCancelQuoteResponse",
                "com.valredor.rider.LookupCancelQuoteFailed",
                "com.valredor.rider.CancelTripResponse",
                "com.valredor.rider.CancelTripFailed"};
    }
}

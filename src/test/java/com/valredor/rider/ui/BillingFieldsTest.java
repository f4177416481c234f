/*
 * Inflates the real payment layout and drives the BillingDetails view through its FormHelper. It
 * checks which message each missing field gives in turn, the expiry rule, and how the chosen card
 * type changes the security code field and the payment info JSON.
 */
package com.valredor.rider.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;

import com.valredor.rider.HostRunner;
import com.valredor.rider.R;
import com.valredor.rider.exception.ValidationException;
import com.valredor.rider.model.JsonPayload;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * The card rules of the payment form (BillingDetails with BillingFields' expiry spinners and the
 * card types); the number and security code checks of each type are in RawResourceTableTest.
 */
@RunWith(HostRunner.class)
public class BillingFieldsTest {
  private final Context context = RuntimeEnvironment.getApplication();
  /**
   * JUnit builds a new instance for each test, so each test gets a freshly inflated form. Reading
   * now once keeps all of a test's month and year values at one moment.
   */
  private final BillingDetails card = (BillingDetails) LayoutInflater.from(context)
      .inflate(R.layout.payment_main, null).findViewById(R.id.billing_details);
  private final FormHelper form = card.getViewHelper();
  private final Calendar now = Calendar.getInstance();

  private void assertRejected(int message) {
    try {
      card.validate();
      fail("accepted");
    } catch (ValidationException expected) {
      assertEquals(context.getString(message), expected.getDisplayMessage(context));
    }
  }

  /**
   * Spinner selection callbacks are delivered through the main looper, so it is idled to let the
   * listeners run before the next check.
   */
  private void choose(int id, String value) {
    form.setValue(id, value);
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void fieldsAreRequiredInOrderAndAnExpiredCardIsRejected() throws ValidationException {
    String year = String.valueOf(now.get(Calendar.YEAR));
    // Required fields are checked in form order, so filling one moves the error to the next.
    assertRejected(R.string.validate_name_on_card_required);
    form.setText(R.id.name_on_card, "Ada Lovelace");
    assertRejected(R.string.valiate_card_type_required);
    choose(R.id.card_type_spinner, "VI");
    assertRejected(R.string.validate_card_number_required);
    form.setText(R.id.card_number, "4111111111111111");
    assertRejected(R.string.validate_expire_month_required);
    // Month values are zero-based like Calendar.MONTH, so the current month of this year is
    // accepted.
    choose(R.id.expire_month, String.valueOf(now.get(Calendar.MONTH)));
    assertRejected(R.string.validate_expire_year_required);
    choose(R.id.expire_year, year);
    assertRejected(R.string.validate_security_code_required);
    form.setText(R.id.security_code, "123");
    // the card is good through its expiry month
    card.validate();
    // In January there is no earlier month this year to choose, so the expired case is skipped.
    if (now.get(Calendar.MONTH) > 0) {
      choose(R.id.expire_month, String.valueOf(now.get(Calendar.MONTH) - 1));
      assertRejected(R.string.validate_card_expired);
    }
  }

  @Test
  public void cardTypeDecidesTheSecurityCodeAndThePaymentInfo() throws ValidationException {
    form.setText(R.id.name_on_card, "Ada Lovelace");
    form.setText(R.id.security_code, "123");
    // TP is a type without a security code. It is chosen after a code was typed, to show that the
    // field gets cleared. The number is padded with blanks, and month 0 of next year is a valid
    // expiry.
    choose(R.id.card_type_spinner, "TP");
    form.setText(R.id.card_number, " 100500000000008 ");
    choose(R.id.expire_month, "0");
    choose(R.id.expire_year, String.valueOf(now.get(Calendar.YEAR) + 1));
    // a type without a security code clears and hides the field and needs none
    assertEquals("", form.getText(R.id.security_code));
    assertEquals(View.GONE, form.findView(R.id.security_code).getVisibility());
    card.validate();

    JsonPayload info = card.getPaymentInfo();
    assertEquals("TP", info.getString("type"));
    assertEquals("100500000000008", info.getString("number"));
    // The expiry is sent as MMYY with a one-based month, so month 0 of a year ending in 25 gives
    // 0125. The number is sent trimmed.
    assertEquals(String.format("01%02d", (now.get(Calendar.YEAR) + 1) % 100), info.getString("expirationDate"));

    choose(R.id.card_type_spinner, "VI");
    assertEquals(View.VISIBLE, form.findView(R.id.security_code).getVisibility());
  }
}

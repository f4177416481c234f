package com.valredor.rider.ui;

import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.valredor.rider.R;
import com.valredor.rider.Valredor;
import com.valredor.rider.model.Discount;
import com.valredor.rider.model.Passenger;
import com.valredor.rider.model.StartupAttributes;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Fills the spinners shared by several forms: card expiry, passenger discounts and times of day.
 */
public final class BillingFields {
  /** Expiry years offered, starting with the current one. */
  static final int EXPIRY_YEARS = 11;

  private BillingFields() {
  }

  /**
   * Fills expire_month with a "Month" hint and "01" to "12", whose values are 0-based like
   * Calendar.MONTH ("0" to "11").
   */
  public static void setupExpiryMonths(FormHelper form) {
    HintSpinner spinner = form.getSpinner(R.id.expire_month);
    List<SpinnerOption> months = new ArrayList<SpinnerOption>();
    months.add(new HintOption(spinner, "Month"));
    for (int month = 0; month < 12; month++) {
      months.add(new SpinnerOption(String.format("%02d", month + 1), String.valueOf(month)));
    }
    spinner.setOptions(months);
  }

  /**
   * Fills expire_year with a "Year" hint and the four-digit years from this one on.
   */
  public static void setupExpiryYears(FormHelper form) {
    HintSpinner spinner = form.getSpinner(R.id.expire_year);
    List<SpinnerOption> years = new ArrayList<SpinnerOption>();
    years.add(new HintOption(spinner, "Year"));
    int year = Calendar.getInstance().get(Calendar.YEAR);
    for (int i = 0; i < EXPIRY_YEARS; i++) {
      String text = String.valueOf(year + i);
      years.add(new SpinnerOption(text, text));
    }
    spinner.setOptions(years);
  }

  /** Same as setupExpiryMonths. */
  public static void setupExpireMonth(FormHelper form) {
    setupExpiryMonths(form);
  }

  /** Same as setupExpiryYears. */
  public static void setupExpireYear(FormHelper form) {
    setupExpiryYears(form);
  }

  /** Same as setupExpiryMonths. */
  public static void populateMonths(FormHelper form) {
    setupExpiryMonths(form);
  }

  /** Same as setupExpiryYears. */
  public static void populateYears(FormHelper form) {
    setupExpiryYears(form);
  }

  /**
   * Offers the discounts of the passenger's type group (adult, child or infant) that the startup
   * answer lists, valued by discount code, and selects the current one.
   */
  public static void setupDiscountSpinner(HintSpinner spinner, Passenger passenger, Discount current, int hint,
      boolean appendHint) {
    List<SpinnerOption> options = new ArrayList<SpinnerOption>();
    Discount base = passenger.getBaseDiscount();
    boolean hasCurrent = false;
    StartupAttributes startup = Valredor.getStartupAttributes();
    if (startup != null) {
      for (Discount discount : startup.discounts) {
        if (base == null || base.typeGroup == null || base.typeGroup.equals(discount.typeGroup)) {
          options.add(new SpinnerOption(discount.label, discount.code));
          hasCurrent |= current != null && discount.code.equals(current.code);
        }
      }
    }
    // A current discount outside the list is added, so that it shows as selected.
    if (current != null && !hasCurrent) {
      options.add(new SpinnerOption(current.label, current.code));
    }
    spinner.setOptionsWithHint(hint, options, appendHint);
    if (current != null) {
      spinner.selectValue(current.code);
    }
  }

  /** Same as setupDiscountSpinner. */
  public static void populateDiscounts(HintSpinner spinner, Passenger passenger, Discount current, int hint,
      boolean appendHint) {
    setupDiscountSpinner(spinner, passenger, current, hint, appendHint);
  }

  /**
   * The times of day a fare search can start from, hourly, as new "H:mm" strings ("0:00" to
   * "23:00").
   */
  public static List getTimeOptions() {
    List<String> times = new ArrayList<String>();
    for (int hour = 0; hour < 24; hour++) {
      times.add(hour + ":00");
    }
    return times;
  }

  /**
   * Fills a train status time spinner: "Any Time" (value null) and then each hour, valued
   * "HH:mm:ss" so that day + "T" + value is a full date-time.
   */
  public static void populateTimeSpinner(Spinner spinner) {
    ArrayAdapter<SpinnerOption> adapter = new ArrayAdapter<SpinnerOption>(spinner.getContext(), R.layout.spinner_item);
    adapter.setDropDownViewResource(R.layout.spinner_dropdown);
    adapter.add(new SpinnerOption("Any Time", null));
    for (int hour = 0; hour < 24; hour++) {
      String label = (hour % 12 == 0 ? 12 : hour % 12) + ":00 " + (hour < 12 ? "AM" : "PM");
      adapter.add(new SpinnerOption(label, String.format("%02d:00:00", hour)));
    }
    spinner.setAdapter(adapter);
  }
}

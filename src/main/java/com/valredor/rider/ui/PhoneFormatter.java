package com.valredor.rider.ui;

/**
 * Phone number text: digits for the server, dashes for the screen.
 */
public final class PhoneFormatter {
  private PhoneFormatter() {
  }

  /** The digits of a number: "(555) 555-0123" gives "5555550123". */
  public static String normalize(String phone) {
    return phone.replaceAll("\\D", "");
  }

  /**
   * Groups up to ten digits as 555-555-0123 while they are typed ("5555" gives "555-5"). Longer
   * numbers are left as plain digits.
   */
  static String format(String phone) {
    String digits = normalize(phone);
    if (digits.length() <= 3 || digits.length() > 10) {
      return digits;
    }
    if (digits.length() <= 6) {
      return digits.substring(0, 3) + "-" + digits.substring(3);
    }
    return digits.substring(0, 3) + "-" + digits.substring(3, 6) + "-" + digits.substring(6);
  }
}

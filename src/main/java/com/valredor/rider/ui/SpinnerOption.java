package com.valredor.rider.ui;

/**
 * A spinner item: the label is shown (toString), the value is what forms read back.
 */
public class SpinnerOption {
  private final String label;
  private final String value;

  public SpinnerOption(CharSequence label, CharSequence value) {
    this.label = label == null ? null : label.toString();
    this.value = value == null ? null : value.toString();
  }

  /** The value, null for "no choice". */
  public String getValue() {
    return value;
  }

  @Override
  public String toString() {
    return label;
  }
}

package com.valredor.rider.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.valredor.rider.R;
import com.valredor.rider.exception.ValidationException;

import java.math.BigDecimal;

/**
 * Finds, fills and reads the views of a form below one root view. Ids are view ids; a spinner's
 * value is its selected item's value (null for the hint), any other view's value is its text.
 * Several names are kept for one operation because screens use them all.
 */
public final class FormHelper {
  private final ViewGroup root;

  public FormHelper(ViewGroup root) {
    this.root = root;
  }

  public View findView(int id) {
    return root.findViewById(id);
  }

  /** Same as findView. */
  public View findField(int id) {
    return findView(id);
  }

  /** Same as findView. */
  public View getView(int id) {
    return findView(id);
  }

  public boolean hasField(int id) {
    return findView(id) != null;
  }

  public HintSpinner getSpinner(int id) {
    return (HintSpinner) findView(id);
  }

  /** Same as getSpinner. */
  public HintSpinner getHintSpinner(int id) {
    return getSpinner(id);
  }

  public EditText getEditText(int id) {
    return (EditText) findView(id);
  }

  public TextView getTextView(int id) {
    return (TextView) findView(id);
  }

  public void show(int id) {
    findView(id).setVisibility(View.VISIBLE);
  }

  public void hide(int id) {
    findView(id).setVisibility(View.GONE);
  }

  /** Same as show. */
  public void showView(int id) {
    show(id);
  }

  /** Same as hide. */
  public void hideView(int id) {
    hide(id);
  }

  /** Shows the view when the flag is set, else removes it from the layout. */
  public void setFlag(int id, boolean visible) {
    findView(id).setVisibility(visible ? View.VISIBLE : View.GONE);
  }

  /** Sets a text view's text; null clears it. */
  public void setText(int id, CharSequence text) {
    getTextView(id).setText(text);
  }

  /** Same as setText. */
  public void setTextById(int id, String text) {
    setText(id, text);
  }

  /** Sets the text of the form's title view. */
  public void setTitle(String title) {
    setText(R.id.title, title);
  }

  public void setDrawable(int id, int drawable) {
    ((ImageView) findView(id)).setImageResource(drawable);
  }

  /** Shows a payment line with a label from resources and an amount. */
  public void setAmountRow(int rowId, int label, BigDecimal amount) {
    PaymentLineItem row = (PaymentLineItem) findView(rowId);
    row.setVisibility(View.VISIBLE);
    row.setLabel(root.getContext().getString(label));
    row.setAmount(amount);
  }

  /**
   * A spinner selects the item with the value (a String, or the code of a SpinnerOption or table
   * row); any other view shows the value's text.
   */
  public void setValue(int id, Object value) {
    View view = findView(id);
    if (view instanceof Spinner) {
      selectSpinnerValue((Spinner) view, OptionAdapter.valueOf(value));
    } else {
      ((TextView) view).setText(value == null ? null : value.toString());
    }
  }

  /** Same as setValue. */
  public void setSpinnerValue(int id, Object value) {
    setValue(id, value);
  }

  /** Same as setValue. */
  public void setSelectedValue(int id, String value) {
    setValue(id, value);
  }

  /**
   * Selects the first item with the value; the selection stays when no item has it.
   */
  public static void selectSpinnerValue(Spinner spinner, String value) {
    int position = indexOfValue(spinner.getAdapter(), value);
    if (position >= 0) {
      spinner.setSelection(position);
    }
  }

  /** Position of the first item with the value, or -1. */
  static int indexOfValue(SpinnerAdapter adapter, String value) {
    for (int i = 0; i < adapter.getCount(); i++) {
      String itemValue = OptionAdapter.valueOf(adapter.getItem(i));
      if (value == null ? itemValue == null : value.equals(itemValue)) {
        return i;
      }
    }
    return -1;
  }

  /** The selected item's value; null when nothing or the hint is selected. */
  public String getSelectedValue(int id) {
    return OptionAdapter.valueOf(((Spinner) findView(id)).getSelectedItem());
  }

  /** Same as getSelectedValue. */
  public String getSelection(int id) {
    return getSelectedValue(id);
  }

  /** Same as getSelectedValue. */
  public String getSelected(int id) {
    return getSelectedValue(id);
  }

  /** Same as getSelectedValue. */
  public String getValue(int id) {
    return getSelectedValue(id);
  }

  /** A text view's text, never null. */
  public String getText(int id) {
    CharSequence text = getTextView(id).getText();
    return text == null ? "" : text.toString();
  }

  /** Same as getText. */
  public String getInputText(int id) {
    return getText(id);
  }

  public String getTrimmedText(int id) {
    return getText(id).trim();
  }

  /** The text's digits only: "(555) 555-0123" gives "5555550123". */
  public String getDigits(int id) {
    return getText(id).replaceAll("\\D", "");
  }

  public boolean hasText(int id) {
    return getTrimmedText(id).length() > 0;
  }

  /**
   * The trimmed text, or for a spinner the selected value.
   *
   * @throws ValidationException with the message when it is empty
   */
  public String requireText(int id, int message) throws ValidationException {
    View view = findView(id);
    String value = view instanceof Spinner ? getSelectedValue(id) : getTrimmedText(id);
    if (value == null || value.length() == 0) {
      throw new ValidationException(message);
    }
    return value;
  }

  /** Same as requireText. */
  public String requireSelection(int id, int message) throws ValidationException {
    return requireText(id, message);
  }

  /** Same as requireText. */
  public String getRequiredText(int id, int message) throws ValidationException {
    return requireText(id, message);
  }

  /**
   * The required value as a number.
   *
   * @throws ValidationException with the message when it is empty or not a whole number
   */
  public int requireInt(int id, int message) throws ValidationException {
    try {
      return Integer.parseInt(requireText(id, message));
    } catch (NumberFormatException e) {
      throw new ValidationException(message);
    }
  }

  /** Same as requireInt. */
  public int getRequiredInt(int id, int message) throws ValidationException {
    return requireInt(id, message);
  }
}

/*
 * Builds a minimal form in code and checks FormHelper's plain and required reads, and the spinner
 * contents that BillingFields sets up for expiry month and year. Each spinner starts with a hint
 * item that counts as no value, so a value sits one position after its index.
 */
package com.valredor.rider.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.content.Context;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.valredor.rider.HostRunner;
import com.valredor.rider.R;
import com.valredor.rider.exception.ValidationException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.List;

/**
 * FormHelper's required-field rules and the card expiry fields of BillingFields, on a form built
 * in code: name_on_card and card_number text fields, expire_month and expire_year spinners.
 */
@RunWith(HostRunner.class)
public class FormHelperTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Rebuilt before each test, so values set in one test don't carry into the next.
     */
    private FormHelper form;

    private void add(LinearLayout root, android.view.View view, int id) {
        // The id is set before the view is added, so FormHelper's lookups by id can find it.
        view.setId(id);
        root.addView(view);
    }

    @Before
    public void buildForm() {
        LinearLayout root = new LinearLayout(context);
        add(root, new EditText(context), R.id.name_on_card);
        add(root, new EditText(context), R.id.card_number);
        add(root, new HintSpinner(context, null), R.id.expire_month);
        add(root, new HintSpinner(context, null), R.id.expire_year);
        form = new FormHelper(root);
        // Both setup methods fill the spinners through the helper, which is why the helper is
        // built first.
        BillingFields.setupExpiryMonths(form);
        BillingFields.setupExpireYear(form);
    }

    private void assertRejected(int id, int message) {
        try {
            form.requireText(id, message);
            fail("accepted " + id);
        } catch (ValidationException expected) {
            assertEquals(context.getString(message), expected.getDisplayMessage(context));
        }
    }

    @Test
    public void requiredTextIsTrimmedAndBlankIsRejected() throws ValidationException {
        // An empty field and an all-blank field both fail with the given message. The required
        // read returns trimmed text, while getText keeps the blanks.
        assertRejected(R.id.name_on_card, R.string.validate_name_on_card_required);
        form.setText(R.id.name_on_card, "   ");
        assertRejected(R.id.name_on_card, R.string.validate_name_on_card_required);
        form.setText(R.id.name_on_card, "  Ada Lovelace ");
        assertEquals("Ada Lovelace", form.getRequiredText(R.id.name_on_card, R.string.validate_name_on_card_required));
        assertEquals("  Ada Lovelace ", form.getText(R.id.name_on_card));
    }

    @Test
    public void requiredNumbersRejectTextAndTheHint() throws ValidationException {
        // requireInt rejects text containing a letter, while getDigits only drops the non-digits,
        // so 41x1 gives 411.
        form.setText(R.id.card_number, "41x1");
        try {
            form.requireInt(R.id.card_number, R.string.validate_card_number_required);
            fail("accepted 41x1");
        } catch (ValidationException expected) {
            assertEquals(context.getString(R.string.validate_card_number_required), expected.getDisplayMessage(context));
        }
        assertEquals("411", form.getDigits(R.id.card_number));
        // A spinner left on its hint counts as empty, so the required check fails.
        assertRejected(R.id.expire_month, R.string.validate_expire_month_required);
        // Value 11 is the twelfth month and is displayed as 12.
        form.setValue(R.id.expire_month, "11");
        assertEquals(11, form.getRequiredInt(R.id.expire_month, R.string.validate_expire_month_required));
        assertEquals("12", form.getSpinner(R.id.expire_month).getSelectedItem().toString());
    }

    @Test
    public void expiryMonthsAreZeroBasedAfterAHint() {
        Spinner months = form.getSpinner(R.id.expire_month);
        // Twelve months plus the hint item.
        assertEquals(13, months.getCount());
        assertNull(form.getSelectedValue(R.id.expire_month));
        for (int month = 0; month < 12; month++) {
            form.setValue(R.id.expire_month, String.valueOf(month));
            assertEquals(String.valueOf(month), form.getSelection(R.id.expire_month));
        }
        // Item text is one-based with two digits, so value 0 is shown as 01.
        assertEquals("01", months.getItemAtPosition(1).toString());
    }

    @Test
    public void expiryYearsStartThisYearWithFourDigits() {
        Spinner years = form.getSpinner(R.id.expire_year);
        // EXPIRY_YEARS entries plus the hint, with the current year among them as four-digit text.
        assertEquals(1 + BillingFields.EXPIRY_YEARS, years.getCount());
        int year = Calendar.getInstance().get(Calendar.YEAR);
        form.setValue(R.id.expire_year, String.valueOf(year));
        assertEquals(String.valueOf(year), form.getSelectedValue(R.id.expire_year));
        // an unknown year keeps the selection
        form.setValue(R.id.expire_year, "1999");
        assertEquals(String.valueOf(year), form.getSelected(R.id.expire_year));
        // Setting null clears the choice, so getValue returns null.
        form.setValue(R.id.expire_year, null);
        assertNull(form.getValue(R.id.expire_year));
    }

    @Test
    public void timeOptionsAreNewHourlyLists() {
        // Returns 24 hourly labels from 0:00 to 23:00 without a leading zero. Each call returns a
        // new list, so inserting a hint into one list doesn't change the next call's result.
        List times = BillingFields.getTimeOptions();
        assertEquals(24, times.size());
        assertEquals("0:00", times.get(0));
        assertEquals("23:00", times.get(23));
        times.add(0, "hint");
        assertEquals(24, BillingFields.getTimeOptions().size());
    }
}

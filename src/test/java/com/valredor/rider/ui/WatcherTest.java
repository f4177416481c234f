/*
 * Feeds text straight into each TextWatcher's afterTextChanged and checks the reformatted
 * Editable. One test also runs the phone watcher through a real EditText listener.
 */
package com.valredor.rider.ui;

import static org.junit.Assert.assertEquals;

import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.widget.EditText;

import com.valredor.rider.HostRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * How the watchers reformat what is typed.
 */
@RunWith(HostRunner.class)
public class WatcherTest {
    private static String typed(TextWatcher watcher, String text) {
        // A SpannableStringBuilder is a mutable Editable, so the watcher edits it in place and the
        // result is read back from it.
        Editable editable = new SpannableStringBuilder(text);
        watcher.afterTextChanged(editable);
        return editable.toString();
    }

    @Test
    public void phoneNumbersAreGroupedWhileTyped() {
        PhoneNumberWatcher watcher = new PhoneNumberWatcher();
        assertEquals("555", typed(watcher, "555"));
        assertEquals("555-5", typed(watcher, "5555"));
        // Ten digits are grouped 3-3-4 whatever punctuation was typed, while eleven digits are
        // left ungrouped.
        assertEquals("555-555-0123", typed(watcher, "(555) 5550123"));
        assertEquals("15555550123", typed(watcher, "1-555-555-0123"));
        assertEquals("5555550123", PhoneFormatter.normalize("555-555-0123"));
    }

    @Test
    public void watcherFormatsAnEditText() {
        EditText field = new EditText(RuntimeEnvironment.getApplication());
        field.addTextChangedListener(new PhoneNumberWatcher());
        field.setText("5555550123");
        assertEquals("555-555-0123", field.getText().toString());
    }

    @Test
    public void zipCodesFollowTheCountry() {
        ZipCodeWatcher watcher = new ZipCodeWatcher();
        assertEquals("12345", typed(watcher, "12345"));
        // In numeric mode a hyphen goes after five digits and the tenth digit is dropped.
        // Alphanumeric mode upper-cases the text and keeps the middle space.
        assertEquals("12345-6789", typed(watcher, "1234567890"));
        watcher.setAlphanumeric(true);
        assertEquals("K1A 0B1", typed(watcher, "k1a 0b1"));
    }

    @Test
    public void memberNumbersAndSecurityCodesKeepTheirDigits() {
        assertEquals("1234567890", typed(new MemberNumberWatcher(), "12a34567890 1"));
        // Non-digits are dropped, and the security code is cut to four digits.
        assertEquals("1234", typed(new SecurityCodeWatcher(null), "12 345"));
        assertEquals("", typed(new SecurityCodeWatcher(null), "abc"));
    }
}

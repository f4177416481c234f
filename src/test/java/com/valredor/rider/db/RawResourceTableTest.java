/*
 * Loads the card, phone-type, title, document, state and country tables from raw resources through
 * RawResourceTable, LookupTable and EntityStore. It checks lookups by code and the rules CardType
 * applies to card numbers and security codes. Entries come back untyped and are cast to the row
 * class that was passed to the table, and a null code finds nothing.
 */
package com.valredor.rider.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.valredor.rider.HostRunner;
import com.valredor.rider.R;
import com.valredor.rider.exception.ValidationException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * Lookup tables read from res/raw, and the card rules in them.
 */
@RunWith(HostRunner.class)
public class RawResourceTableTest {
    /**
     * The Robolectric application supplies the resources that every table here reads.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    private static void assertRejected(CardType card, String number, String securityCode) {
        // fail sits inside the try, so an accepted input ends the test. Its AssertionError is not
        // a ValidationException and so escapes the catch, while a real rejection is swallowed.
        try {
            card.validate(number, securityCode);
            fail(card.name + " accepted " + number + "/" + securityCode);
        } catch (ValidationException expected) {
            // rejected
        }
    }

    @Test
    public void cardTypesCheckNumbersAndSecurityCodes() throws ValidationException {
        // The class argument decides what each parsed row becomes, and the first label comes out
        // as Visa.
        RawResourceTable cards = new RawResourceTable(context, R.raw.credit_cards, CardType.class);
        assertEquals("Visa", cards.getLabels().get(0));

        CardType visa = (CardType) cards.find("VI");
        // A number written in groups of four with spaces is accepted.
        visa.validate("4111 1111 1111 1111", "123");
        // Only the last digit differs from the valid number, so the number fails its check digit.
        assertRejected(visa, "4111111111111112", "123"); // check digit
        // This number passes its check digit, but its prefix belongs to MasterCard, so Visa
        // refuses it.
        assertRejected(visa, "5555555555554444", "123"); // MasterCard prefix
        // For Visa a two-digit security code is too short.
        assertRejected(visa, "4111111111111111", "12");

        // lookup reaches the same rows by code as find does.
        CardType amex = (CardType) cards.lookup("AX");
        assertTrue(amex.requiresSecurityCode());
        amex.validateCard("341111111111111", "1234");
        // Amex wants four digits, so the three-digit code that Visa accepts is refused here.
        assertRejected(amex, "341111111111111", "123");

        ((CardType) cards.find("MC")).validate("2223003122003222", "123");

        CardType uatp = (CardType) cards.find("TP");
        // UATP has no security code, so it validates with an empty one.
        assertFalse(uatp.hasSecurityCode());
        uatp.validate("100500000000008", "");
        assertNull(cards.find(null));
    }

    @Test
    public void readsTheOtherTables() {
        // Each table is read with its own row class; "C" and "MR" are codes, and the assertions
        // read their display names.
        assertEquals("Mobile", ((PhoneType) new RawResourceTable(context, R.raw.phone_types, PhoneType.class).find("C")).getName());
        assertEquals("Mr.", ((PassengerTitle) new RawResourceTable(context, R.raw.passenger_titles, PassengerTitle.class).lookup("MR")).getDisplayName());

        RawResourceTable documents = new RawResourceTable(context, R.raw.document_types, DocumentType.class);
        DocumentType passport = (DocumentType) documents.find("P");
        // A passport needs a number, and its empty validCitizenships array means no citizenship is
        // required for it.
        assertTrue(passport.requiresNumber);
        assertEquals(0, passport.validCitizenships.length);
        // The "PC" document lists "US" as its first valid citizenship.
        assertEquals("US", ((DocumentType) documents.find("PC")).validCitizenships[0]);

        LookupTable states = new LookupTable(context, State.class);
        assertEquals("New York", states.getState("NY").getFullName());
        // The states table also holds Canadian provinces, so "ON" carries country code "CA".
        assertEquals("CA", ((State) states.find("ON")).countryCode);

        EntityStore countries = new EntityStore(context, Country.class);
        assertTrue(((Country) countries.findByCode("US")).hasPostalCode());
        // The three flags passed to getEntries narrow the countries to two entries.
        assertEquals(2, countries.getEntries(false, true, false).size());
        assertEquals(countries.getOptions().size(), countries.getAll(true, false, false).size());
    }
}

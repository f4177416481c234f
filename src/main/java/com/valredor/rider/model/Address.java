/*
 * Holds a postal address read from JSON, with state and country resolved to table entries by their
 * codes, and turns it back into JSON or into display lines. toJson writes out the codes of the
 * resolved entries rather than the text it received. toDisplayString joins the trimmed, non-blank
 * parts with their separators and then trims the result.
 */
package com.valredor.rider.model;

import com.valredor.rider.Valredor;
import com.valredor.rider.db.Country;
import com.valredor.rider.db.State;

import java.io.Serializable;

/**
 * Postal address: {"firstName", "lastName", "street1", "street2", "city", "state" (code),
 * "country" (code), "zipcode"}. toJson sends the same keys.
 */
public class Address implements Serializable {
    public String firstName;
    public String lastName;
    public String street1;
    public String street2;
    public String city;
    public State state;
    public Country country;
    public String zipcode;

    public Address() {
    }

    public Address(JsonPayload json) {
        firstName = json.getString("firstName");
        lastName = json.getString("lastName");
        street1 = json.getString("street1");
        street2 = json.getString("street2");
        city = json.getString("city");
        // The cast expects the lookup table to hold a State under the state code.
        state = (State) Valredor.getLookupTable().find(json.getString("state"));
        // Country comes from the entity store, not from the lookup table used for the state.
        country = (Country) Valredor.getEntityStore().find(json.getString("country"));
        zipcode = json.getString("zipcode");
    }

    public JsonPayload toJson() {
        return new JsonPayload().putString("firstName", firstName).putString("lastName", lastName)
            .putString("street1", street1).putString("street2", street2).putString("city", city)
            .putString("state", state == null ? null : state.getCode())
            .putString("country", country == null ? null : country.getCode())
            .putString("zipcode", zipcode);
    }

    /**
     * The lines of the address: street lines, then "City, ST 12345", then the country when it is
     * not the US.
     */
    public String toDisplayString() {
        StringBuilder sb = new StringBuilder();
        append(sb, street1, "\n");
        append(sb, street2, "\n");
        append(sb, city, ", ");
        // Example: city "Albany", state NY and zip "12207" give "Albany, NY 12207"; with no state,
        // both it and its space are skipped, giving "Albany, 12207".
        append(sb, state == null ? null : state.getCode(), " ");
        append(sb, zipcode, "\n");
        // A null country adds no line, just as the US does.
        if (country != null && !"US".equals(country.getCode())) {
            append(sb, country.getName(), "\n");
        }
        // trim removes the trailing newline or space left by the last part appended.
        return sb.toString().trim();
    }

    private static void append(StringBuilder sb, String part, String separator) {
        // A null or blank part adds nothing, not even its separator.
        if (part != null && part.trim().length() > 0) {
            sb.append(part.trim()).append(separator);
        }
    }
}

package com.valredor.rider.util;

import com.valredor.rider.db.Station;

/**
 * Spoken text for a station.
 */
public final class StationFormatter {
    private StationFormatter() {
    }

    /**
     * The display name and state, ending with a full stop, e.g. "Albany, NY. ".
     */
    public static CharSequence format(Station station) {
        StringBuilder text = new StringBuilder(station.getDisplayName());
        String state = station.getState();
        if (state != null) {
            text.append(", ").append(state);
        }
        return text.append(". ");
    }
}

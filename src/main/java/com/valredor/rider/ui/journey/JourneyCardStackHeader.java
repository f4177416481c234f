/*
 * Header for a journey card stack. It shows either a change button or a not-modifiable notice, and
 * either an e-ticket button or a paper-ticket notice; setChangeLabel and applyTicketOptions look
 * their views up by id on each call.
 */
package com.valredor.rider.ui.journey;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;

import com.valredor.rider.R;

public class JourneyCardStackHeader extends LinearLayout {

    public JourneyCardStackHeader(Context context) {
        super(context);
    }

    public JourneyCardStackHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JourneyCardStackHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public final void setChangeLabel(String label) {
        Button button = (Button) findViewById(R.id.change_button);
        // The label goes on a second line under Change; a null label would appear as the text null
        // through string concatenation.
        button.setText("Change\n" + label);
    }

    public final void applyTicketOptions(boolean modifiable, boolean hasETicket) {
        // Only allow one at a time
        if (modifiable) {
            findViewById(R.id.not_modifiable).setVisibility(GONE);
            findViewById(R.id.change_button).setVisibility(VISIBLE);
        } else {
            findViewById(R.id.not_modifiable).setVisibility(VISIBLE);
            findViewById(R.id.change_button).setVisibility(GONE);
        }

        if (hasETicket) {
            findViewById(R.id.view_eticket_button).setVisibility(VISIBLE);
            findViewById(R.id.paper_ticket_required).setVisibility(GONE);
        } else {
            findViewById(R.id.view_eticket_button).setVisibility(GONE);
            findViewById(R.id.paper_ticket_required).setVisibility(VISIBLE);
        }

        // The center line shows only when both flags are false, so it appears alongside the two
        // notices and is hidden as soon as either button is shown.
        if (modifiable || hasETicket) {
            findViewById(R.id.center_line).setVisibility(GONE);
        } else {
            findViewById(R.id.center_line).setVisibility(VISIBLE);
        }
    }
}

package com.valredor.rider;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * A bare screen for the request/reply tests: it asks for one reply action and records each reply
 * it handles with the response stored for it.
 */
public class ReplyScreen extends BaseActivity {
    static final String REQUEST = "com.valredor.rider.TestLookup";
    static final String REPLY = REQUEST + "Response";

    final List<String> actions = new ArrayList<String>();
    final List<Object> responses = new ArrayList<Object>();

    @Override
    protected String[] getBroadcastActions() {
        return new String[] { REPLY };
    }

    @Override
    protected void handleBroadcast(Context context, Intent intent) {
        actions.add(intent.getAction());
        responses.add(Valredor.getResponse(intent));
    }
}

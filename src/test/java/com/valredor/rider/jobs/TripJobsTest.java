package com.valredor.rider.jobs;

import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.EditText;

import com.valredor.rider.AppHost;
import com.valredor.rider.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TripJobsTest {
    @Test
    public void explore() throws Exception {
        AppHost.online();
        Activity home = AppHost.launch();
        Activity a;
        while ((a = AppHost.next()) != null) home = a;
        System.out.println("HOME " + home + AppHost.texts(home));
        home.findViewById(R.id.home_trip_lookup_button).performClick();
        Activity lookup = AppHost.next();
        System.out.println("LOOKUP " + lookup + AppHost.texts(lookup));
        ((EditText) lookup.findViewById(R.id.reservation_number)).setText("AAAAAA");
        ((EditText) lookup.findViewById(R.id.email)).setText("qa.tester@example.com");
        lookup.findViewById(R.id.find_trip_button).performClick();
        Activity details = AppHost.next();
        AppHost.idle();
        System.out.println("DETAILS " + details + AppHost.texts(details));
        AppHost.screenshot(details, "/tmp/trip-details.png");
    }
}

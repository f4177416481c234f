package com.valredor.rider.jobs;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.valredor.rider.AppHost;
import com.valredor.rider.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChangeCancelJobsTest {
    @Test
    public void explore() throws Exception {
        AppHost.online();
        Activity home = AppHost.launch();
        Activity a;
        while ((a = AppHost.next()) != null) home = a;
        home.findViewById(R.id.home_login_button).performClick();
        Activity login = AppHost.next();
        System.out.println("LOGIN " + login + AppHost.texts(login));
        ((EditText) login.findViewById(R.id.email)).setText("qa.tester@example.com");
        ((EditText) login.findViewById(R.id.password)).setText("rider123");
        for (View v : login.getWindow().getDecorView().getTouchables()) {
            if (v instanceof android.widget.Button && "Log in".equals(((android.widget.Button) v).getText().toString())) v.performClick();
        }
        AppHost.idle();
        Activity next = AppHost.next();
        System.out.println("AFTER LOGIN " + next + (next == null ? "" : AppHost.texts(next)));
        home.findViewById(R.id.home_my_trips_button).performClick();
        Activity trips = AppHost.next();
        System.out.println("TRIPS " + trips + AppHost.texts(trips));
        ViewGroup list = (ViewGroup) trips.findViewById(R.id.upcoming_trips);
        list.getChildAt(0).performClick();
        Activity details = AppHost.next();
        AppHost.idle();
        System.out.println("DETAILS " + details + AppHost.texts(details));
        AppHost.screenshot(details, "/tmp/change/details.png");
    }
}

package com.valredor.rider.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.valredor.rider.AppHost;
import com.valredor.rider.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TripJobsTest {
    private static void menu(Activity activity, int id) {
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        for (int i = 0; i < menu.size(); i++) System.out.println(System.currentTimeMillis() + "  item " + menu.getItem(i).getTitle() + " " + menu.getItem(i).isVisible());
        RoboMenuItem item = (RoboMenuItem) menu.findItem(id);
        item.click();
        AppHost.idle();
    }
    static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            View v = find(((ViewGroup) view).getChildAt(i), text);
            if (v != null) return v;
        }
        return null;
    }

    static Activity latest() {
        Intent newest = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) { }
        System.out.println(System.currentTimeMillis() + " T " + System.currentTimeMillis() + " starting " + newest);
        return AppHost.start(newest);
    }
    @Test
    public void explore() throws Exception {
        AppHost.online();
        AppHost.launch();
        Activity home;
        while ((home = AppHost.next()) != null) { }
        Activity details = AppHost.start(new Intent(Intent.ACTION_VIEW, Uri.parse("valredor://trip?pnr=AAAAAA&email=qa.tester@example.com")));
        System.out.println(System.currentTimeMillis() + " D0 " + details + AppHost.texts(details));
        details = latest();
        AppHost.idle();
        System.out.println(System.currentTimeMillis() + " DETAILS " + details + AppHost.texts(details));
        menu(details, R.id.menu_share);
        System.out.println(System.currentTimeMillis() + " SHARE " + shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        find(details.getWindow().getDecorView(), "View eTicket").performClick();
        Activity et = latest();
        AppHost.idle();
        System.out.println(System.currentTimeMillis() + " ET " + et + AppHost.texts(et));
        AppHost.screenshot(et, "/tmp/trip-et.png");
        menu(et, R.id.menu_calendar);
        Activity cal = latest();
        AppHost.idle();
        System.out.println(System.currentTimeMillis() + " CAL " + cal + AppHost.texts(cal));
        AppHost.screenshot(cal, "/tmp/trip-cal.png");
    }
}

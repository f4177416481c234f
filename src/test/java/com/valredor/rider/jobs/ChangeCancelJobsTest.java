package com.valredor.rider.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.valredor.rider.AppHost;
import com.valredor.rider.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChangeCancelJobsTest {
    static void click(Activity a, String text) {
        for (View v : a.getWindow().getDecorView().getTouchables()) {
            if (v instanceof Button && text.equals(((Button) v).getText().toString())) { v.performClick(); return; }
        }
        fail("no button " + text);
    }

    static void menu(Activity activity, int id) {
        org.robolectric.fakes.RoboMenu menu = new org.robolectric.fakes.RoboMenu(activity);
        activity.onCreatePanelMenu(android.view.Window.FEATURE_OPTIONS_PANEL, menu);
        activity.onPreparePanel(android.view.Window.FEATURE_OPTIONS_PANEL, null, menu);
        org.robolectric.fakes.RoboMenuItem item = (org.robolectric.fakes.RoboMenuItem) menu.findItem(id);
        assertTrue(item.isVisible());
        item.click();
        AppHost.idle();
    }

    static void pick(Spinner spinner, String text) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (text.equals(String.valueOf(spinner.getItemAtPosition(i)))) { spinner.setSelection(i); return; }
        }
        fail("no " + text);
    }

    static java.util.List<String> texts(View v) {
        java.util.List<String> out = new java.util.ArrayList<String>();
        if (v.getVisibility() != View.VISIBLE) return out;
        if (v instanceof android.widget.TextView) out.add(((android.widget.TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        return out;
    }

    static View row(Activity trips, String route) {
        ViewGroup list = (ViewGroup) trips.findViewById(R.id.upcoming_trips);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).get(0).equals(route)) return list.getChildAt(i);
        }
        throw new AssertionError("no trip " + route);
    }

    static void pickDate(Activity a, int field, int daysAhead) {
        a.findViewById(field).performClick();
        AppHost.idle();
        android.app.DatePickerDialog dialog = (android.app.DatePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        java.util.Calendar day = java.util.Calendar.getInstance();
        day.add(java.util.Calendar.DATE, daysAhead);
        dialog.updateDate(day.get(java.util.Calendar.YEAR), day.get(java.util.Calendar.MONTH), day.get(java.util.Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
    }

    static <T> T first(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            T t = first(((ViewGroup) v).getChildAt(i), type);
            if (t != null) return t;
        }
        return null;
    }

    static String dialog() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d == null ? null : shadowOf(d).getMessage().toString();
    }

    Activity trip(String route) throws Exception {
        AppHost.online();
        Activity home = AppHost.launch();
        Activity a;
        while ((a = AppHost.next()) != null) home = a;
        home.findViewById(R.id.home_login_button).performClick();
        Activity login = AppHost.next();
        ((EditText) login.findViewById(R.id.email)).setText("change.tester@example.com");
        ((EditText) login.findViewById(R.id.password)).setText("rider456");
        click(login, "Log in");
        AppHost.idle();
        home.findViewById(R.id.home_my_trips_button).performClick();
        Activity trips = AppHost.next();
        System.out.println("TRIPS " + AppHost.texts(trips));
        row(trips, route).performClick();
        Activity details = AppHost.next();
        AppHost.idle();
        return details;
    }

    @Test
    public void change() throws Exception {
        Activity details = trip("Harbor City Union Station to Northgate");
        details.findViewById(R.id.change_button).performClick();
        Activity search = AppHost.next();
        System.out.println("SEARCH " + search + AppHost.texts(search));
        pickDate(search, R.id.date_field, -3);
        click(search, "Search");
        System.out.println("PAST " + dialog());
        pickDate(search, R.id.date_field, 400);
        click(search, "Search");
        System.out.println("FUTURE " + dialog());
        pickDate(search, R.id.date_field, 6);
        click(search, "Search");
        Activity results = AppHost.next();
        AppHost.idle();
        System.out.println("RESULTS " + results + AppHost.texts(results));
        AppHost.screenshot(results, "/tmp/change/results.png");
        android.widget.ListView list = first(results.getWindow().getDecorView(), android.widget.ListView.class);
        list.performItemClick(null, 1, 1);
        Activity options = AppHost.next();
        System.out.println("OPTIONS " + options + AppHost.texts(options));
        AppHost.screenshot(options, "/tmp/change/options.png");
        click(options, "Select");
        System.out.println("SEL " + dialog());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Activity modify = AppHost.next();
        AppHost.idle();
        System.out.println("MODIFY " + modify + (modify == null ? "" : AppHost.texts(modify)));
        if (modify != null) AppHost.screenshot(modify, "/tmp/change/modify.png");
    }

    public void explore() throws Exception {
        Activity details = trip("Bayview to Riverton");
        System.out.println("DETAILS " + AppHost.texts(details));
        menu(details, R.id.menu_cancel);
        Activity cancel = AppHost.next();
        AppHost.idle();
        System.out.println("CANCEL " + cancel + AppHost.texts(cancel));
        AppHost.screenshot(cancel, "/tmp/change/cancel.png");
        click(cancel, "Cancel trip");
        System.out.println("D1 " + dialog());
        cancel.findViewById(R.id.refund_option_select_two).performClick();
        AppHost.screenshot(cancel, "/tmp/change/cancel2.png");
        ((EditText) cancel.findViewById(R.id.last_four_digits)).setText("1111");
        click(cancel, "Cancel trip");
        System.out.println("D2 " + dialog());
        ((EditText) cancel.findViewById(R.id.last_four_digits)).setText("1881");
        Spinner m = (Spinner) cancel.findViewById(R.id.expire_month);
        Spinner y = (Spinner) cancel.findViewById(R.id.expire_year);
        pick(m, "11");
        pick(y, "2029");
        click(cancel, "Cancel trip");
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("D3 " + dialog());
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.idle();
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("DONE " + (done == confirm) + " " + texts(done.getWindow().getDecorView()));
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        android.content.Intent mine = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        Activity home2 = AppHost.next();
        System.out.println("HOME2 " + AppHost.texts(home2));
        Activity after = AppHost.start(mine);
        System.out.println("AFTER " + after + AppHost.texts(after));
        ((ViewGroup) after.findViewById(R.id.upcoming_trips)).getChildAt(2).performClick();
        Activity again = AppHost.next();
        AppHost.idle();
        System.out.println("AGAIN " + again + AppHost.texts(again));
        org.robolectric.fakes.RoboMenu menu = new org.robolectric.fakes.RoboMenu(again);
        again.onCreatePanelMenu(android.view.Window.FEATURE_OPTIONS_PANEL, menu);
        again.onPreparePanel(android.view.Window.FEATURE_OPTIONS_PANEL, null, menu);
        System.out.println("CANCEL VISIBLE " + menu.findItem(R.id.menu_cancel).isVisible());
        AppHost.screenshot(again, "/tmp/change/again.png");
    }
}

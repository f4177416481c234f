package com.valredor.rider.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.valredor.rider.AppHost;
import com.valredor.rider.R;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookingJobsTest {

    /** Clicks the visible view that shows the text. */
    static void click(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        assertNotNull("no view shows " + text + " in " + AppHost.texts(activity), view);
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        AppHost.idle();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        AppHost.idle();
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static <T extends View> T first(View view, Class<T> type) {
        if (type.isInstance(view) && view.getVisibility() == View.VISIBLE) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = first(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The message of the last dialog, which is then dismissed. */
    static String message() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        dialog.dismiss();
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    /** Picks the station in the picker the field opens. */
    static void pickStation(Activity search, int field, String code) {
        click(search, field);
        Intent asked = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity picker = AppHost.start(new Intent(asked));
        AppHost.idle();
        ListView list = first(picker.getWindow().getDecorView(), ListView.class);
        System.out.println("picker list " + list + " " + (list == null ? 0 : list.getCount()));
        for (int i = 0; i < list.getCount(); i++) {
            Cursor row = (Cursor) list.getItemAtPosition(i);
            if (code.equals(row.getString(row.getColumnIndex("_id")))) {
                list.performItemClick(null, i, i);
            }
        }
        shadowOf(search).receiveResult(asked, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        AppHost.idle();
    }

    static void pickDate(Activity search, int field, int daysAhead) {
        click(search, field);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, daysAhead);
        dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
    }

    static void show(Activity a, String name) throws Exception {
        System.out.println("== " + a.getClass().getSimpleName() + " " + AppHost.texts(a));
        AppHost.screenshot(a, "/tmp/book/" + name + ".png");
    }

    @Test
    public void explore() throws Exception {
        AppHost.online();
        Activity screen = AppHost.launch();
        Activity next;
        while ((next = AppHost.next()) != null) {
            screen = next;
        }
        click(screen, "Buy tickets");
        Activity search = AppHost.next();
        click(search, "Round-Trip");
        pickStation(search, R.id.from_station, "HBC");
        pickStation(search, R.id.to_station, "SBG");
        pickDate(search, R.id.date_field, 7);
        pickDate(search, R.id.date_field_return, 9);
        search.findViewById(R.id.adults_picker).findViewById(R.id.passenger_add).performClick();
        search.findViewById(R.id.children_picker).findViewById(R.id.passenger_add).performClick();
        show(search, "search");
        click(search, "Search");
        System.out.println("MSG " + message());
        Activity results = AppHost.next();
        show(results, "results");
        ListView list = first(results.getWindow().getDecorView(), ListView.class);
        list.performItemClick(null, 0, 0);
        AppHost.idle();
        Activity options = AppHost.next();
        show(options, "options");
        click(options, "Select");
        System.out.println("MSG " + message());
        Activity results2 = AppHost.next();
        show(results2, "results2");
        list = first(results2.getWindow().getDecorView(), ListView.class);
        list.performItemClick(null, 0, 0);
        AppHost.idle();
        Activity options2 = AppHost.next();
        show(options2, "options2");
        click(options2, "Select");
        System.out.println("MSG " + message());
        Activity itinerary = AppHost.next();
        show(itinerary, "itinerary");
        System.out.println("MSG " + message());
    }
}

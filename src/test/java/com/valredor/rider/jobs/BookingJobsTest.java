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

import androidx.test.platform.app.InstrumentationRegistry;

import com.valredor.rider.AppHost;
import com.valredor.rider.R;
import com.valredor.rider.ui.FormHelper;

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

    static String all(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        String out = "";
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out += all(((ViewGroup) v).getChildAt(i));
        return out;
    }

    static Intent asked;

    /** Clicks the view, and starts the screen it asks for a result from. */
    static Activity openForResult(Activity caller, View view) {
        view.performClick();
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(caller);
        asked = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return AppHost.start(new Intent(asked));
    }

    /** Gives the finished screen's result to the screen that asked for it. */
    static void returnTo(Activity caller, Activity done) {
        shadowOf(caller).receiveResult(asked, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(caller);
        AppHost.idle();
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static void choose(Activity a, int id, String value) {
        new FormHelper((ViewGroup) a.getWindow().getDecorView()).setValue(id, value);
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
        Activity options = AppHost.next();
        show(options, "options");
        click(options, "Select");
        System.out.println("MSG " + message());
        Activity results2 = AppHost.next();
        show(results2, "results2");
        list = first(results2.getWindow().getDecorView(), ListView.class);
        list.performItemClick(null, 1, 1);
        Activity options2 = AppHost.next();
        show(options2, "options2");
        click(options2, "Select");
        System.out.println("MSG " + message());
        Activity itinerary = AppHost.next();
        show(itinerary, "itinerary");
        System.out.println("MSG " + message());
        ViewGroup passengers = (ViewGroup) itinerary.findViewById(R.id.passenger_list);
        System.out.println("passengers " + passengers.getChildCount());
        String[][] names = { { "Ada", "Rider" }, { "Bo", "Rider" }, { "Cy", "Rider" } };
        for (int i = 0; i < passengers.getChildCount(); i++) {
            Activity details = openForResult(itinerary, passengers.getChildAt(i).findViewById(R.id.passenger_field));
            show(details, "passenger" + i);
            type(details, R.id.first_name, names[i][0]);
            type(details, R.id.last_name, names[i][1]);
            if (i == 0) {
                type(details, R.id.phone, "2125550123");
                type(details, R.id.email_address, "ada@example.com");
                type(details, R.id.confirm_email_address, "ada@example.com");
            }
            click(details, "Done");
            System.out.println("MSG " + message() + " finishing " + details.isFinishing());
            returnTo(itinerary, details);
            System.out.println("MSG " + message());
        }
        show(itinerary, "itinerary2");
        click(itinerary, "Purchase");
        Activity payment = AppHost.next();
        show(payment, "payment");
        System.out.println("MSG " + message());
        type(payment, R.id.name_on_card, "Ada Rider");
        choose(payment, R.id.card_type_spinner, "VI");
        type(payment, R.id.card_number, "4111111111111111");
        choose(payment, R.id.expire_month, "11");
        choose(payment, R.id.expire_year, "2030");
        type(payment, R.id.security_code, "123");
        type(payment, R.id.street_address_1, "1 Main St");
        type(payment, R.id.city, "Harbor City");
        choose(payment, R.id.country_spinner, "US");
        choose(payment, R.id.state_spinner, "NY");
        type(payment, R.id.zipcode, "10901");
        show(payment, "payment2");
        click(payment, "Purchase");
        System.out.println("MSG " + message());
        click(payment, R.id.accept_terms_button);
        click(payment, "Purchase");
        System.out.println("MSG " + message());
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        System.out.println("dialog " + d);
        if (d instanceof AlertDialog) {
            System.out.println("confirm " + all(d.getWindow().getDecorView()));
            ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppHost.idle();
        }
        Intent started;
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity()) != null) {
            System.out.println("started " + started + " " + started.getExtras());
            shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started.getAction() != null && started.getAction().endsWith("ShowTripDetails")) break;
        }
        Intent after;
        while ((after = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            System.out.println("after " + after + " " + after.getExtras());
        }
        Activity trip = AppHost.start(started);
        show(trip, "trip");
    }
}

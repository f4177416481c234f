package com.valredor.rider.jobs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.valredor.rider.AppHost;
import com.valredor.rider.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StatusStationJobsTest {
    static View byText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = byText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static Activity tap(Activity screen, String text) {
        byText(screen.getWindow().getDecorView(), text).performClick();
        return AppHost.next();
    }

    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view) && view.isShown()) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void pick(Activity caller, int field, String code) {
        caller.findViewById(field).performClick();
        Intent request = shadowOf(caller).getNextStartedActivityForResult().intent;
        shadowOf(caller).getNextStartedActivity();
        Activity picker = AppHost.start(new Intent(request));
        ListView list = find(picker.getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < list.getCount(); i++) {
            android.database.Cursor row = (android.database.Cursor) list.getItemAtPosition(i);
            if (code.equals(row.getString(0))) {
                list.performItemClick(null, i, list.getItemIdAtPosition(i));
            }
        }
        shadowOf(caller).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    static String dialog() {
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        String t = String.valueOf(AppHost.texts(d.getWindow().getDecorView().getContext() instanceof Activity ? null : null));
        return t;
    }

    @Test
    public void scratch() throws Exception {
        AppHost.online();
        Activity home = AppHost.launch();
        for (Activity next; (next = AppHost.next()) != null; ) {
            home = next;
        }
        Activity status = tap(home, "Train status");
        status.findViewById(R.id.status_train_number_train_number);
        tap(status, "Check status");
        System.out.println("D1 " + texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
        pick(status, R.id.status_train_number_station, "HBC");
        System.out.println(AppHost.texts(status));
        tap(status, "Check status");
        System.out.println("D2 " + texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
        ((TextView) status.findViewById(R.id.status_train_number_train_number)).setText("9999");
        Activity results = tap(status, "Check status");
        System.out.println("== " + results.getClass().getSimpleName());
        System.out.println(AppHost.texts(results));
        AppHost.screenshot(results, "/tmp/results1.png");

        ((View) byText(status.getWindow().getDecorView(), "From / To").getParent()).performClick();
        AppHost.idle();
        System.out.println(AppHost.texts(status));
        tap(status, "Check status");
        System.out.println("D3 " + texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
        pick(status, R.id.status_from_to_to_station, "HBC");
        tap(status, "Check status");
        System.out.println("D4 " + texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
        pick(status, R.id.status_from_to_to_station, "NGT");
        pick(status, R.id.status_from_to_from_station, "NGT");
        tap(status, "Check status");
        System.out.println("D5 " + texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
        pick(status, R.id.status_from_to_from_station, "HBC");
        status.findViewById(R.id.tab_from_to_departure).performClick();
        System.out.println(AppHost.texts(status));
        byText(status.getWindow().getDecorView(), "Check status").performClick();
        for (Intent in; (in = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).peekNextStartedActivity()) != null; ) {
            System.out.println("STARTED " + in + " " + in.getExtras());
            results = AppHost.start(shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity());
        }
        System.out.println(results.getClass() + " " + AppHost.texts(results));
        AppHost.screenshot(results, "/tmp/results2.png");
        ListView list = results.findViewById(R.id.journey_list);
        list.performItemClick(null, 1, 1);
        Activity detail = AppHost.next();
        System.out.println(AppHost.texts(detail));
        AppHost.screenshot(detail, "/tmp/detail.png");
        ListView segs = detail.findViewById(R.id.segment_list);
        segs.getChildAt(1).findViewById(R.id.destination_block).performClick();
        Activity station = AppHost.next();
        System.out.println(station.getClass() + " " + AppHost.texts(station));
        AppHost.screenshot(station, "/tmp/station.png");
    }

    static void menu(Activity a, String title) throws Exception {
        android.view.Menu m = new org.robolectric.fakes.RoboMenu(a);
        a.onCreatePanelMenu(android.view.Window.FEATURE_OPTIONS_PANEL, m);
        for (int i = 0; i < m.size(); i++) {
            if (title.equals(String.valueOf(m.getItem(i).getTitle()))) {
                android.view.MenuItem item = m.getItem(i);
                ((org.robolectric.fakes.RoboMenuItem) item).click();
                AppHost.idle();
                return;
            }
        }
        throw new AssertionError("no menu " + title);
    }

    @Test
    public void stations() throws Exception {
        AppHost.online();
        Activity home = AppHost.launch();
        for (Activity next; (next = AppHost.next()) != null; ) {
            home = next;
        }
        Activity picker = tap(home, "Stations");
        System.out.println(AppHost.texts(picker));
        android.widget.CheckBox box = (android.widget.CheckBox) ((View) byText(picker.getWindow().getDecorView(), "Lakeside (LKS)").getParent()).findViewById(android.R.id.checkbox);
        box.performClick();
        System.out.println("TOAST " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        ((View) byText(picker.getWindow().getDecorView(), "My Stations").getParent()).performClick();
        AppHost.idle();
        AppHost.screenshot(picker, "/tmp/my.png");
        System.out.println("MY " + AppHost.texts(picker));
        ((View) byText(picker.getWindow().getDecorView(), "State / Province").getParent()).performClick();
        AppHost.idle();
        AppHost.screenshot(picker, "/tmp/state.png");
        System.out.println("STATE " + AppHost.texts(picker));
        menu(picker, "Search");
        Activity search = AppHost.next();
        System.out.println("SEARCH " + AppHost.texts(search));
        ((TextView) search.findViewById(R.id.searchEditText)).setText("brid");
        AppHost.idle();
        AppHost.screenshot(search, "/tmp/search.png");
        System.out.println("SEARCH2 " + AppHost.texts(search));
        ListView list = find(search.getWindow().getDecorView(), ListView.class);
        list.performItemClick(null, 0, 0);
        Activity st = AppHost.next();
        System.out.println("ST " + st.getClass() + AppHost.texts(st));
        search.finish();
        org.robolectric.shadows.ShadowLocationManager lm = shadowOf((android.location.LocationManager) picker.getSystemService(android.content.Context.LOCATION_SERVICE));
        android.location.Location here = new android.location.Location("gps");
        here.setLatitude(42.2);
        here.setLongitude(-72.95);
        lm.setProviderEnabled("gps", true);
        lm.setLastKnownLocation("gps", here);
        menu(picker, "Map");
        Activity map = AppHost.next();
        com.google.android.maps.MapView mv = map.findViewById(R.id.mapview);
        System.out.println("MAP " + mv.getOverlays() + " " + mv.getMapCenter());
        com.google.android.maps.ItemizedOverlay o = (com.google.android.maps.ItemizedOverlay) mv.getOverlays().get(0);
        System.out.println("MAPN " + o.size());
        menu(picker, "Clear Recents");
        ((View) byText(picker.getWindow().getDecorView(), "My Stations").getParent()).performClick();
        AppHost.idle();
        System.out.println("MY2 " + AppHost.texts(picker));
    }

    static java.util.List<String> texts(View v) {
        java.util.List<String> l = new java.util.ArrayList<String>();
        if (v instanceof TextView) l.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) l.addAll(texts(((ViewGroup) v).getChildAt(i)));
        return l;
    }
}

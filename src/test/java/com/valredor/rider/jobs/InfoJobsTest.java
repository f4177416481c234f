package com.valredor.rider.jobs;

import static com.valredor.rider.jobs.AccountJobsTest.dialogMessage;
import static com.valredor.rider.jobs.BookingJobsTest.first;
import static com.valredor.rider.jobs.BookingJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.valredor.rider.AppHost;
import com.valredor.rider.HostRunner;
import com.valredor.rider.R;
import com.valredor.rider.Valredor;
import com.valredor.rider.model.AccommodationDetails;
import com.valredor.rider.model.ApiClient;
import com.valredor.rider.model.JsonPayload;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

/**
 * Issue 17: FAQ (J27), web and info pages (J28), About (J29) and the debug settings (J30).
 */
@RunWith(HostRunner.class)
public class InfoJobsTest {

    /** J27: trip details → Ticket FAQ lists the answers of the trip's FAQ codes; one opens its page. */
    @Test
    public void faqFromTripDetailsOpensAnswer() {
        Activity lookup = open(home(), "Find a trip");
        type(lookup, R.id.reservation_number, "AAAAAA");
        type(lookup, R.id.email, "qa.tester@example.com");
        Activity faq = open(open(lookup, "Find trip"), "Ticket FAQ");
        assertTrue(AppHost.texts(faq).contains("Can I change my trip?"));

        ShadowWebView page = web(open(faq, "How far ahead can I book?"));
        assertEquals("http://localhost:" + AppHost.CONTENT_PORT
            + "/servlet/ContentServer?pagename=am/MobilePopup&cid=faq_ahead&tname=Detail", page.getLastLoadedUrl());
    }

    /**
     * J27: the payment screen's Ticket FAQ unchecks the terms and lists the fare's FAQs once each;
     * an answer opens its page. Modify payment runs the same code on the same itinerary.
     */
    @Test
    public void faqFromPaymentOpensAnswer() {
        AppHost.online();
        Activity payment = BookingJobsTest.payment();
        BookingJobsTest.click(payment, R.id.accept_terms_button);
        Activity faq = open(payment, "Ticket FAQ");
        assertFalse(((CompoundButton) payment.findViewById(R.id.accept_terms_button)).isChecked());
        List<String> shown = AppHost.texts(faq);
        assertEquals(1, Collections.frequency(shown, "Can I change my trip?"));
        assertTrue(shown.toString(), shown.contains("How do I show my eTicket?"));

        assertEquals("http://localhost:" + AppHost.CONTENT_PORT
            + "/servlet/ContentServer?pagename=am/MobilePopup&cid=faq_eticket&tname=Detail",
            web(open(faq, "How do I show my eTicket?")).getLastLoadedUrl());
    }

    /** J27: an FAQ code the content server lacks, or no content server, shows faq_error_body. */
    @Test
    public void faqErrors() {
        home();
        for (String contentHost : new String[] {"localhost:" + AppHost.CONTENT_PORT, "localhost:1"}) {
            AppHost.pointAt("localhost:" + AppHost.RIDER_PORT, contentHost);
            AppHost.start(new Intent("com.valredor.rider.ShowFAQ").putExtra("faqCodes", new String[] {"NO_SUCH_FAQ"}));
            assertEquals(Valredor.getInstance().getString(R.string.faq_error_body), dialogMessage());
        }
    }

    /**
     * J28: content pages come as JSON from the content server, accommodation details (after a fare
     * search, signed in for the default stations) as HTML on the asset base, a raw resource as data.
     * Plain URLs: J27, J29; the authenticate mode: AccountJobsTest.
     */
    @Test
    public void webPagesInEachMode() {
        Activity home = home();
        Valredor.showTermsAndConditions(home, "DOF1");
        assertTrue(web(AppHost.next()).getLastLoadDataWithBaseURL().data.contains("<h1>Terms and Conditions</h1><p>Tickets are valid"));
        Valredor.showAmenityDetails(home, "wifi");
        assertTrue(web(AppHost.next()).getLastLoadDataWithBaseURL().data.contains("Free Wi-Fi on board"));
        Valredor.showInfoPage(home, "ETK");
        assertTrue(web(AppHost.next()).getLastLoadDataWithBaseURL().data.contains("<h1>eTicket</h1>"));

        ShadowWebView raw = web(AppHost.start(new Intent("com.valredor.rider.ShowWebActivity")
            .putExtra("bodyResourceId", R.raw.status_9999)));
        assertTrue(raw.getLastLoadData().data.contains("\"trainNumber\":\"9999\""));

        Activity login = open(home, "Log in");
        type(login, R.id.email, "qa.tester@example.com");
        type(login, R.id.password, "rider123");
        open(login, "Log in");
        Activity results = open(open(home, "Buy tickets"), "Search");
        ListView trains = first(results.getWindow().getDecorView(), ListView.class);
        trains.performItemClick(trains.getChildAt(0), 0, 0);
        AppHost.idle();
        Activity options = AppHost.next();
        options.findViewById(R.id.fare_class_icon).performClick();
        ShadowWebView.LoadDataWithBaseURL seat = web(AppHost.next()).getLastLoadDataWithBaseURL();
        assertEquals("file:///android_asset/", seat.baseUrl);
        assertTrue(seat.data.contains("<img src=\"http://localhost:" + AppHost.CONTENT_PORT + "/images/coach.png\">"));

        // A room shows its own suitcase count, whatever its children's count.
        Valredor.getAccommodationIndex().add(new AccommodationDetails("ROOM",
            new JsonPayload("{\"body\":\"<p>Room</p>\",\"adults\":2,\"children\":0,\"suitcases\":3}")));
        Valredor.showAccommodationDetails(home, "ROOM");
        assertTrue(web(AppHost.next()).getLastLoadDataWithBaseURL().data.contains("suitcase.png\" >3 Suitcases"));
    }

    /** J29: About shows the version and opens its pages in the app and the social links outside. */
    @Test
    public void aboutShowsVersionAndLinks() throws Exception {
        Activity about = menu(home(), "About");
        PackageInfo info = about.getPackageManager().getPackageInfo(about.getPackageName(), 0);
        assertTrue(AppHost.texts(about).contains(info.versionName + " (" + info.versionCode + ")"));

        assertEquals("http://contactus.examplerail.example", web(open(about, "Contact us")).getLastLoadedUrl());
        assertTrue(web(open(about, "Privacy policy")).getLastLoadDataWithBaseURL().data.contains("<h1>Privacy Policy</h1>"));

        click(about.getWindow().getDecorView(), "Facebook");
        assertEquals("http://www.facebook.com/ExampleRail", shadowOf(about).getNextStartedActivity().getDataString());
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        shadowOf(about.getPackageManager()).installPackage(facebook);
        click(about.getWindow().getDecorView(), "Facebook");
        Intent view = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("fb://profile/1000000000", view.getDataString());
    }

    /**
     * J30: the debug menu opens the settings with every key the app reads and a number picker;
     * leaving the screen drops the HTTP client so the next request uses the new settings.
     */
    @Test
    public void debugSettingsFromMenu() {
        PreferenceActivity debug = (PreferenceActivity) menu(home(), "Debug settings");
        for (String key : new String[] {"endpoint", "status_endpoint", "cms_server", "http_timeout", "cache_http", "never_expire",
                "disable_pooling", "enable_gzip", "show_wire", "show_wire_verbose", "compatibility_mode", "fake_version",
                "fake_version_number", "check_for_updates", "tracker_optout", "refresh_on_login", "auto_ignore_pnrs", "ignored_pnrs",
                "auto_lookup_pnr", "last_db_upgrade", "default_login_email", "default_login_password", "default_reservation_number",
                "default_reservation_email", "card", "default_address", "default_city", "default_state", "default_zipcode",
                "default_country", "faresearch_day", "faresearch_day_return"}) {
            assertNotNull(key, debug.findPreference(key));
        }

        ListView list = debug.getListView();
        ListAdapter items = list.getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (items.getItem(i) == debug.findPreference("last_db_upgrade")) {
                list.performItemClick(null, i, 0);
            }
        }
        click(ShadowAlertDialog.getLatestDialog().getWindow().getDecorView(), "-");
        ((android.app.AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        assertEquals(4, PreferenceManager.getDefaultSharedPreferences(debug).getInt("last_db_upgrade", 0));

        ApiClient client = Valredor.getHttpClient();
        debug.onBackPressed();
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(debug);
        assertNotSame(client, Valredor.getHttpClient());
    }

    /** The home screen, reached from the launcher against the stub servers. */
    private static Activity home() {
        AppHost.online();
        AppHost.launch();
        return AppHost.next();
    }

    /** Taps the view showing the text and returns the screen the app opens, or null. */
    private static Activity open(Activity activity, String text) {
        click(activity.getWindow().getDecorView(), text);
        return AppHost.next();
    }

    /** Opens the options menu as Android does and picks the item with the title. */
    private static Activity menu(Activity activity, String title) {
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible() && title.equals(menu.getItem(i).getTitle().toString())) {
                ((RoboMenuItem) menu.getItem(i)).click();
            }
        }
        AppHost.idle();
        return AppHost.next();
    }

    private static ShadowWebView web(Activity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.web_web_view));
    }

    private static void click(View root, String text) {
        View view = find(root, text);
        assertNotNull("no " + text, view);
        view.performClick();
        AppHost.idle();
    }

    static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}

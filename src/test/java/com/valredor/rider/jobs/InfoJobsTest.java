package com.valredor.rider.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.valredor.rider.AppHost;
import com.android.internal.view.menu.MenuBuilder;
import com.android.internal.view.menu.MenuItemImpl;
import com.valredor.rider.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InfoJobsTest {

    @Test
    public void explore2() throws Exception {
        AppHost.online();
        AppHost.launch();
        Activity home = AppHost.next();
        menu(home, "About");
        Activity about = AppHost.next();
        System.out.println("ABOUT " + AppHost.texts(about));
        click(about, "Privacy policy");
        Activity web = AppHost.next();
        WebView view = (WebView) web.findViewById(R.id.web_web_view);
        System.out.println("PRIV " + (shadowOf(view).getLastLoadDataWithBaseURL() == null ? null : shadowOf(view).getLastLoadDataWithBaseURL().data) + AppHost.texts(web));
        click(about, "Facebook");
        System.out.println("FB " + shadowOf(about).getNextStartedActivity());
        click(about, "Terms of use");
        web = AppHost.next();
        System.out.println("TOU " + shadowOf((WebView) web.findViewById(R.id.web_web_view)).getLastLoadedUrl() + AppHost.texts(web));
        menu(home, "Debug settings");
        Activity debug = AppHost.next();
        System.out.println("DEBUG " + debug + " " + AppHost.texts(debug));
        click(home, "Log in");
        Activity login = AppHost.next();
        ((EditText) login.findViewById(R.id.email)).setText("qa.tester@example.com");
        ((EditText) login.findViewById(R.id.password)).setText("rider123");
        click(login, "Log in");
        System.out.println("LOGIN finished " + login.isFinishing());
        click(home, "Buy tickets");
        Activity search = AppHost.next();
        System.out.println("SEARCH " + AppHost.texts(search));
        click(search, "Search");
        Activity results = AppHost.next();
        System.out.println("RESULTS " + AppHost.texts(results));
        android.widget.ListView list = find(results.getWindow().getDecorView(), android.widget.ListView.class);
        list.performItemClick(list.getChildAt(0), 0, 0);
        AppHost.idle();
        Activity options = AppHost.next();
        System.out.println("OPTIONS " + options + AppHost.texts(options));
        View icon = options.findViewById(R.id.fare_class_icon);
        System.out.println("ICON " + icon + " " + (icon == null ? null : icon.getTag()));
        icon.performClick();
        web = AppHost.next();
        System.out.println("ACC " + web + (web == null ? null : AppHost.texts(web) + shadowOf((WebView) web.findViewById(R.id.web_web_view)).getLastLoadDataWithBaseURL().data));
        click(options, "Select");
        Activity itin = AppHost.next();
        System.out.println("ITIN " + itin + AppHost.texts(itin));
        click(itin, "Purchase");
        Activity pay = AppHost.next();
        System.out.println("PAY " + pay + (pay == null ? "" : AppHost.texts(pay)));
        click(pay, "Ticket FAQ");
        Activity faq = AppHost.next();
        System.out.println("FAQ " + faq + AppHost.texts(faq));
        com.valredor.rider.AppHost.pointAt("localhost:1", "localhost:1");
        click(pay, "Ticket FAQ");
        faq = AppHost.next();
        System.out.println("FAQ2 " + faq + AppHost.texts(faq) + org.robolectric.shadows.ShadowDialog.getLatestDialog());
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        System.out.println("DLG " + AppHost.texts(d.getOwnerActivity()) + " " + find(d.getWindow().getDecorView(), TextView.class).getText());
        long t = System.currentTimeMillis();
        android.content.Intent in = new android.content.Intent("com.valredor.rider.ShowWebActivity", android.net.Uri.parse("https://native.mobile-gateway.example/x"));
        in.putExtra("authenticate", true);
        Activity auth = AppHost.start(in);
        System.out.println("AUTH " + (System.currentTimeMillis() - t) + " " + org.robolectric.shadows.ShadowDialog.getLatestDialog());
    }

    static void menu(Activity activity, String title) {
        Menu menu = new MenuBuilder(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        for (int i = 0; i < menu.size(); i++) {
            System.out.println(" item " + menu.getItem(i).getTitle() + " " + menu.getItem(i).isVisible());
            if (title.equals(menu.getItem(i).getTitle().toString())) {
                ((MenuItemImpl) menu.getItem(i)).invoke();
            }
        }
        AppHost.idle();
    }

    static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /** Clicks the visible view showing the text. */
    static void click(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        assertTrue("no " + text, view != null);
        view.performClick();
        AppHost.idle();
    }

    private static View find(View view, String text) {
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

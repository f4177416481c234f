/*
 * Base screen that gives every subclass the same action bar handling, login-aware options menu,
 * slide transitions on launch and finish, and one place to receive local broadcasts. onCreate sets
 * the screen as resumed, calls onInitialize, then registers a single receiver for the subclass's
 * actions plus the internet-down action. While the screen is paused, incoming intents are queued
 * in pendingIntents and replayed through handleBroadcast in onResume; onDestroy unregisters the
 * receiver. A progress dialog message survives recreation through onSaveInstanceState and
 * onCreate. Missing startup attributes, response data or itinerary send the user to startup or
 * home.
 */
package com.valredor.rider;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.valredor.rider.model.Account;
import com.valredor.rider.model.AlertInfo;
import com.valredor.rider.ui.FormHelper;
import com.valredor.rider.ui.RobotoTextView;
import com.valredor.rider.exception.ValidationException;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseActivity extends SherlockFragmentActivity {
    /**
     * Parameter signature of a single View, used by showKeyboard to look up InputMethodManager
     * methods by reflection.
     */
    private static final Class[] viewParamTypes = new Class[]{View.class};
    protected Valredor app;
    /**
     * The one receiver for every registered action; null when nothing is registered, which
     * registerReceivers and unregisterReceivers use as their guard.
     */
    private BroadcastReceiver receiver;
    /**
     * Last message passed to showProgress or restored in onCreate; hideProgress does not clear it,
     * so onSaveInstanceState writes it only while the app reports the dialog as showing.
     */
    private String progressMessage;
    /**
     * Built on first use by getFormView and reused afterwards.
     */
    private FormHelper formView;
    /**
     * True from onCreate and onResume until onPause; the receiver handles a broadcast at once when
     * true and queues it when false.
     */
    boolean resumed;
    /**
     * Broadcasts that arrived while paused, in arrival order; null whenever nothing is queued.
     */
    List pendingIntents;

    @Override
    public void setTitle(int titleId) {
        // Resource titles go through setActionBarTitle so they also get up navigation and a
        // visible title.
        setActionBarTitle(getString(titleId));
    }

    /**
     * Replaces the action bar content with the two-line custom layout; each line is shown or
     * hidden by showTextOrHide, and the content description is applied to line two only when one
     * is given.
     */
    public final void setTitleLines(String line1, String line2, String contentDescription) {
        ActionBar actionBar = this.getSupportActionBar();
        actionBar.setCustomView(R.layout.two_line_actionbar);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        ((RobotoTextView)actionBar.getCustomView().findViewById(R.id.title_line_one)).showTextOrHide(line1);
        ((RobotoTextView)actionBar.getCustomView().findViewById(R.id.title_line_two)).showTextOrHide(line2);
        if (contentDescription != null) {
            actionBar.getCustomView().findViewById(R.id.title_line_two).setContentDescription(contentDescription);
        }
    }

    /**
     * Subclasses override this to inflate a different menu resource in onCreateOptionsMenu.
     */
    public int getMenuResId() {
        return R.menu.base_menu;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // After inflation, logged-out users lose the logout item, logged-in users lose the login
        // item, and dev builds reveal the debug item; a menu without one of these items skips it
        // through the null checks.
        this.getSupportMenuInflater().inflate(getMenuResId(), menu);

        Account account = Valredor.getSession();
        if (account == null) {
            MenuItem logout = menu.findItem(R.id.menu_logout);                            
            if (logout != null) {
                logout.setVisible(false);
            }
        }
        else {
            MenuItem login = menu.findItem(R.id.menu_login);                            
            if (login != null) {
                login.setVisible(false);
            }
        }
        
        if (Valredor.devBuild) {
            MenuItem debug = menu.findItem(R.id.menu_debug);                            
            if (debug != null) {
                debug.setVisible(true);
            }
        }

        return true;
    }

    protected final void openUrl(String storeUrl, boolean external) {

        Valredor.logger.debug("Store: 'google'");

        storeUrl = storeUrl.trim();
        if ("amazon".equals("google")) {

            if (storeUrl.startsWith("market://")) {
                Valredor.logger.debug("URL: '" + storeUrl + "'");
                int keyIndex = storeUrl.indexOf("id=");
                if (keyIndex >= 0) {
                    String encodedToken = storeUrl.substring(keyIndex + 3);
                    storeUrl = "http://www.amazon.com/gp/mas/dl/android?p="
                                                            + encodedToken;
                }
            }
        }
        Valredor.logger.debug("Open: " + storeUrl + " (b:" +
                                           external + ")");
        // External URLs open with ACTION_VIEW, kept out of history and cleared when the task is
        // reset; otherwise the app's own web activity action is used. Both go through the
        // overridden startActivity, so both get the forward slide.
        if (external) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(storeUrl));
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            startActivity(intent);
        } else {
            Intent intent = new Intent("com.valredor.rider.ShowWebActivity", Uri.parse(storeUrl));
            startActivity(intent);
        }
    }

    public final void setActionBarTitle(String title) {
        ActionBar actionBar = this.getSupportActionBar();
        // Clearing the show-title bit through the masked setter and then enabling up navigation
        // and the title explicitly leaves both on, whatever display options were set before.
        actionBar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_TITLE);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(title);
        // Also sets the Activity's own title so it matches the action bar.
        super.setTitle(title);
    }

    public final FormHelper getFormView() {
        if (formView == null) {
            // Wraps the window's content frame; the same helper is returned on every later call.
            formView = new FormHelper((ViewGroup)findViewById(android.R.id.content));
        }
        return formView;
    }

    /**
     * The id this screen goes by in a "fromActivity" extra: its ActivityIdProvider id, or 0 for a
     * screen without one.
     */
    public final int getActivityName() {
        return this instanceof ActivityIdProvider ? ((ActivityIdProvider) this).getActivityId() : 0;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Analytics start and stop are paired with onStart and onStop so each visible period of
        // the screen is reported.
        com.google.analytics.tracking.android.EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        com.google.analytics.tracking.android.EasyTracker.getInstance(this).activityStop(this);
    }

    @Override
    public void startActivityForResult(Intent i, int requestCode) {
        // Requests for a result get the same forward slide as plain launches.
        super.startActivityForResult(i, requestCode);
        overridePendingTransition(R.animator.in_from_right, R.animator.out_to_left);
    }

    @Override
    public void startActivity(Intent i) {
        // Every plain launch goes through launch with history kept.
        launch(i, true);
    }

    /**
     * With retainHistory false, NO_HISTORY is ORed into the existing flags, so the launched screen
     * leaves the back stack once the user moves on; either way the forward slide follows.
     */
    public final void launch(Intent i, boolean retainHistory) {
        if (retainHistory == false) {
            i.setFlags(i.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY);
        }
        super.startActivity(i);
        overridePendingTransition(R.animator.in_from_right, R.animator.out_to_left);
    }

    @Override
    public void finish() {
        super.finish();
        // Reverse slide so leaving a screen mirrors how it was entered.
        overridePendingTransition(R.animator.in_from_left, R.animator.out_to_right);
    }

    // The Activity may have been launched externally (such as from an eReceipt
    // link); builds the trip lookup parameters from the extras or the data URI.
    // Returns null unless a pnr and an email or phone are present.
    protected final Bundle buildExternalBundle(Intent i) {
        // Extras are read from i, while the URI fallback below reads the data of this Activity's
        // own intent.
        String pnr = i.getStringExtra("pnr");
        String phone = i.getStringExtra("phone");
        String email = i.getStringExtra("email");

        if (pnr == null) {
            Uri eReceipt = getIntent().getData();
            if (eReceipt != null) {
                String host = eReceipt.getHost();
                // Only trip and eticket hosts are parsed; a query value replaces the matching
                // extra only when present. Example: host eticket with pnr=ABC and phone=P yields
                // pnr ABC and phone P.
                if ("trip".equals(host) || "eticket".equals(host)) {
                    pnr = eReceipt.getQueryParameter("pnr");
                    String phoneParam = eReceipt.getQueryParameter("phone");
                    String emailParam = eReceipt.getQueryParameter("email");
                    if (phoneParam != null) {
                        phone = phoneParam;
                    }
                    if (emailParam != null) {
                        email = emailParam;
                    }
                }
            }
        }

        Valredor.logger.debug("External: " + (pnr != null));

        Bundle bundle = null;

        // A pnr alone yields null; the phone becomes a one-element array under "phones", so the
        // example above gives pnrNumber ABC and phones [P].
        if (pnr != null && (email != null || phone != null)) {
            bundle = new Bundle();
            bundle.putString("pnrNumber", pnr);
            if (email != null) {
                bundle.putString("email", email);
            }
            if (phone != null) {
                bundle.putStringArray("phones", new String[]{phone});
            }
        }
        return bundle;
    }

    public final void showDialog(DialogFragment dialog) {
        // Every dialog shown this way uses the same fragment tag.
        dialog.show(getSupportFragmentManager(), "dialog");
    }

    // callback after our confirmation dialog has been confirmed/positive
    public void onConfirmPositive(Bundle args) {
        Valredor.logger.debug("Confirmation positive click");
    }

    // callback after our confirmation dialog has been rejected/negative
    public static void onConfirmNegative() {
        // Being static, this cannot be overridden per screen, so a negative answer only logs.
        Valredor.logger.debug("Confirmation negative click");
    }

    // callback after our confirmation dialog has been prepared (before it is displayed)
    public void onPrepareDialog(Bundle args, View view) {
        Valredor.logger.debug("Preparing dialog");
    }

    // Validates all entries and displays an error dialog for the first one
    // that fails.
    public final boolean validateAll(Validatable... fields) {
        // Fields are validated in argument order and the loop stops at the first failure, so later
        // fields are not checked and only one dialog appears; no fields returns true.
        for (Validatable fld : fields) {
            try {
                fld.validate();
            } catch (ValidationException e) {
                Valredor.logger.error("Validation failure: " + e.getDisplayMessage(this), e);
                Valredor.showMessageDialog(this, e.getDisplayMessage(this), null, false);
                return false;
            }
        }

        return true;
    }

    public final void showKeyboard(final EditText editText) {

        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        // Reflectively calls InputMethodManager methods outside the public API before showing the
        // soft input. Any exception, including a missing method, is printed, and the keyboard is
        // then requested without them.
        try {

            Class cls = InputMethodManager.class;
            Method startGettingWindowFocus = cls.getMethod("startGettingWindowFocus", viewParamTypes);
            startGettingWindowFocus.invoke(imm, editText.getRootView());
            Method focusIn = cls.getMethod("focusIn", viewParamTypes);
            focusIn.invoke(imm, editText);
            imm.showSoftInput(editText, 0);
            // Focus is dropped and requested again 100 ms later through a Handler created on the
            // calling thread, after the soft input has been asked for.
            editText.clearFocus();
            new Handler().postDelayed(new Runnable() {
                @Override
                 public void run() {
                      editText.requestFocus();
                 }
                }, 100);
        } catch(Exception e) {
            e.printStackTrace();
            imm.showSoftInput(editText, 0);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up/home item is handled here; any other item returns false.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onInitialize and before any subclass onCreate code, which in
        // CancelTripActivity copies the request id from this intent.
        ValredorIntent.ensureRequestId(getIntent());
        Valredor.logger.debug(getClass().getSimpleName() + ".onCreate()");

        this.app = (Valredor) getApplication();
        // Marked resumed here so broadcasts arriving before the first onResume are handled
        // directly instead of queued.
        this.resumed = true;
        // Subclass initialization runs before the receiver is registered.
        this.onInitialize();
        registerReceivers();
        
        // After recreation, a progress dialog that was showing when state was saved is shown again
        // with its message.
        if (savedInstanceState != null) {
            String progressMessage = savedInstanceState.getString("progressMessage");
            if (progressMessage != null) {
                Valredor.logger.debug("Restoring progress dialog");
                app.showProgress(this, progressMessage);
                this.progressMessage = progressMessage;
            }
        }
    }

    /**
     * Override to perform Activity-specific initialization.
     */
    public void onInitialize() {
    }

    @Override
    protected void onResume() {

        // When startup attributes are missing, any screen but StartupActivity launches startup
        // over a cleared top and finishes; the rest of onResume still runs.
        if (this instanceof StartupActivity == false &&
                Valredor.getStartupAttributes() == null) {
            Intent startup = new Intent(this, StartupActivity.class);
            startup.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(startup);
            finish();
        }

        Valredor.logger.debug(getClass().getSimpleName() + ".onResume()");
        this.resumed = true;

        if (pendingIntents != null) {
            List list = this.pendingIntents;
            // The queue is detached before replay, and resumed is already true, so broadcasts
            // arriving during replay are handled directly rather than added to the list being
            // read.
            this.pendingIntents = null;
            for (Object o : list) {
                handleBroadcast(this, (Intent) o);
            }
        }

        // Paired with onActivityStopped in onPause.
        Valredor.onActivityResumed();

        super.onResume();
    }

    @Override
    protected void onPause() {
        Valredor.logger.debug(getClass().getSimpleName() + ".onPause()");

        this.resumed = false;
        Valredor.onActivityStopped();
        super.onPause();
    }    

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops broadcast delivery first, then detaches drawables and empties the view tree before
        // requesting garbage collection.
        unregisterReceivers();
        recycleViews(findViewById(android.R.id.content));

        Runtime.getRuntime().gc();
        System.gc();
    }

    /**
     * Depth-first: each view's background loses its callback, children are visited before their
     * parent is emptied, and a group whose removeAllViews throws, as AdapterView does, is left as
     * it is.
     */
    private void recycleViews(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++) {
                recycleViews(((ViewGroup)view).getChildAt(i));
            }

            try {
                ((ViewGroup)view).removeAllViews();
            } catch (Throwable error) {
            }
        }
    }    

    // Registers one receiver for all asynchronous response broadcasts.  Subclasses
    // return from getBroadcastActions() each action they should receive; the
    // internet-down broadcast is always registered as well.
    protected final void registerReceivers() {
        // Repeated calls register nothing more once a receiver exists.
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // LocalBroadcastManager delivers on the main thread, the same thread as
                    // onPause and onResume, so resumed and pendingIntents are read and written
                    // there.
                    if (resumed == false) {
                        if (pendingIntents == null) {
                            pendingIntents = new ArrayList();
                        }
                        pendingIntents.add(intent);
                    }
                    else {
                        handleBroadcast(context, intent);
                    }
                }
            };

            LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);

            // A null array registers only the internet-down action; each action gets its own
            // filter on the same receiver.
            String[] broadcastActions = getBroadcastActions();
            if (broadcastActions != null) {
                for (String action : broadcastActions) {
                    lbm.registerReceiver(receiver, new IntentFilter(action));
                    Valredor.logger.debug("Registering " + receiver + " for " + action);
                }
            }

            lbm.registerReceiver(receiver, new IntentFilter("com.valredor.rider.InternetDownIntent"));
        }
    }

    protected final void unregisterReceivers() {
        if (receiver != null) {
            LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
            // One call removes every filter registered for the receiver.
            lbm.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    // Subclasses return the broadcast actions they handle instead of
    // registering receivers themselves.
    protected abstract String[] getBroadcastActions();

    // Handles a broadcast received for one of the registered actions
    protected abstract void handleBroadcast(Context context, Intent intent);

    // Default handler for network failures
    protected void showNetworkError() {
        Valredor.showResourceDialog(this, R.string.network_error_message, R.string.network_error_message, true);
    }

    // Returns the response data carried by the intent; if it is missing the
    // user is sent back home.
    public final Object requireData(Intent intent) {
        // On null the user is sent home but null is still returned, so callers must check the
        // result and stop.
        Object data = Valredor.getResponse(intent);

        if (data == null) {
            Valredor.logger.debug("Missing data for " + intent + "; going home");
            goHome(false);
        }

        return data;
    }

    public final void goHome(boolean animated) {
        Valredor.logger.debug(" ****************** FORCING HOME*");
        Intent home = new Intent(this, HomeActivity.class);
        // Each call carries the current time in milliseconds; CLEAR_TOP removes screens above an
        // existing HomeActivity.
        home.putExtra("_id", System.currentTimeMillis());
        home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(home);
        // The overridden startActivity has already applied the forward slide; this call replaces
        // it with the reverse slide or with no animation.
        if (animated) {
            overridePendingTransition(R.animator.in_from_left, R.animator.out_to_right);
        }
        else {
            overridePendingTransition(0, 0);
        }
    }

    public void showAmenityDetails(View view) {
        // The view's tag must hold a String.
        Valredor.showAmenityDetails(this, (String) view.getTag());
    }

    public void showAccommodationDetails(View view) {
        Valredor.showAccommodationDetails(this, (String) view.getTag());
    }

    public void showTerms(View view) {
        Valredor.showTermsAndConditions(this, "DOF1");
    }

    public void showPrivacyPolicy(View view) {

        // Opens a fixed JSON info page under the server base URL in the app's web activity, titled
        // by a string resource.
        Intent intent = new Intent("com.valredor.rider.ShowWebActivity",
                                          Uri.parse(com.valredor.rider.model.ServerUrls.getBaseUrl(this) + "pagename=am/AM_Snippet_C/InfoPageJSON" +
                                                            "&cid=1237608325792"));
        intent.putExtra("titleResourceId", R.string.privacy_policy);
        intent.putExtra("json", true);
        startActivity(intent);
    }

    public void onShowLogin(MenuItem item) {
        Intent intent = new Intent("com.valredor.rider.ShowLogin");
        // Request code 1002 is matched in onActivityResult to rebuild the menu after login.
        startActivityForResult(intent, 1002);
    }

    public void onShowLogout(MenuItem item) {
        Valredor.showLogoutConfirmDialog(this, null);
    }

    public boolean onShowDebug(MenuItem item) {
        Intent intent = new Intent("com.valredor.rider.ShowDebugSettings");
        startActivity(intent);
        return true;
    }

    public void onRouteClicked(View view) {
        // The tag holds the alert; an untagged view does nothing, and the page title is the alert
        // title followed by " Alerts".
        AlertInfo alertInfo = (AlertInfo) view.getTag();
        if (alertInfo != null) {
            ValredorIntent intent = new ValredorIntent("com.valredor.rider.ShowWebActivity");
            intent.putExtra("title", alertInfo.title + " Alerts");
            intent.putExtra("body", alertInfo.getBody());
            startActivity(intent);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved only while the shared progress dialog shows. The message is the last one passed to
        // showProgress or restored in onCreate.
        if (app.isProgressShowing()) {
            outState.putString("progressMessage", progressMessage);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The superclass passes a fragment's request on to that fragment.
        super.onActivityResult(requestCode, resultCode, data);
        // Rebuilding the menu reruns onCreateOptionsMenu, so the login and logout items follow the
        // session after the login screen returns.
        if (requestCode == 1002) {
            invalidateOptionsMenu();
        }
    }

    public final void showProgress(String message) {
        app.showProgress(this, message);
        // Remembered so onSaveInstanceState can restore the same message.
        progressMessage = message;
    }

    public final void hideProgress() {
        app.hideProgress();
    }

    public final boolean isProgressShowing() {
        return app.isProgressShowing();
    }

    public final void hideKeyboard() {
        View currentFocus = getCurrentFocus();
        // Nothing happens when no view has focus or the focused view has no window token.
        if (currentFocus != null) {
            IBinder windowToken = currentFocus.getWindowToken();
            if (windowToken != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(windowToken, 0);
            }
        }
    }

    // Displays the string resource whose id is stored in the view's tag.
    public void showMessage(View view) {
        Valredor.logger.debug("Show " + view.getTag());
        // The tag must be an Integer string resource id.
        Valredor.showInfoPage(this, getString((Integer) view.getTag()));
    }

    // checks itinerary, goes back home if not present
    public final boolean requireItinerary() {
        // Returns true when the itinerary is missing and home has been started, so callers stop on
        // true.
        if (Valredor.getItinerary() == null) {
            Valredor.logger.debug("Itinerary required for this view, forcing user home");
            goHome(false);
            return true;
        }
        return false;
    }
}

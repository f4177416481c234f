/*
 * Runs the home screen: on each creation it discards any itinerary in progress, loads promo
 * content from the cache and asks a service to refresh it when it is missing or expired. It shows
 * two promo images and a set of buttons plus a trips pager that depend on whether a session
 * exists. Broadcast responses replace the promos or end the session, and the options menu is
 * rebuilt on resume to match the session. The remaining handlers open other screens, some only
 * when the network is available. teaserIndex carries the pager position across a recreation.
 */
package com.valredor.rider;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.valredor.rider.model.Account;
import com.valredor.rider.model.PromoAd;
import com.valredor.rider.model.PromoContent;
import com.valredor.rider.model.Trip;
import com.valredor.rider.model.Segment;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.Date;
import java.util.List;

import net.hockeyapp.android.CrashManager;

public class HomeActivity extends BaseActivity implements ActivityIdProvider {
	/**
	 * Read by refreshPromoImages and showAd through firstAd and secondAd, and replaced when an
	 * update broadcast arrives.
	 */
	private PromoContent promos;
	/** The pager position saved before a recreation, or -1. */
	private int teaserIndex = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restored before refreshHomeButtons runs, so the first pager build can reuse it.
		if (savedInstanceState != null) teaserIndex = savedInstanceState.getInt("teaserIndex", -1);

        Valredor.clearItinerary();

        GoogleAnalytics tracker =
            GoogleAnalytics.getInstance(getApplicationContext());

        if (Valredor.debugMode) {
        	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            if (prefs.getBoolean("check_for_updates", false)) {
                net.hockeyapp.android.UpdateManager.register(HomeActivity.this,
                        "YOUR_HOCKEYAPP_APP_ID");
            }
            tracker.setAppOptOut(
                    prefs.getBoolean("tracker_optout", false));
        }

        // promos is always null on a new instance, so this block runs on every creation.
        if (promos == null || promos.isExpired()) {
        	promos = PromoContent.loadCached();

        	boolean fetch = false;
        	if (promos == null) {
        		// With no cache, a new PromoContent fills the images until the fetched content
        		// arrives by broadcast.
        		promos = new PromoContent(this);
        		fetch = true;
        	} else if (promos.isExpired()) fetch = true;

        	if (fetch) {
                ValredorIntent intent = new ValredorIntent("com.valredor.rider.UpdatePromos");
                intent.copyRequestId(getIntent());
                startService(intent);
            }
        }

        View homeLayout = getLayoutInflater().inflate(R.layout.home, null, false);
        setContentView(homeLayout);
        // Runs after setContentView, because the image views only exist once the layout is set.
        refreshPromoImages();

        ActionBar bar = getSupportActionBar();
	    bar.show();
        bar.setDisplayShowTitleEnabled(false);

        refreshHomeButtons();

        // A launch carrying an "error" extra shows it at once, together with the "errorCode"
        // extra.
        String error = getIntent().getStringExtra("error");
        if (error != null) {
        	String code = getIntent().getExtras().getString("errorCode");
        	Valredor.showMessageDialog(this, error, code, false);
        }
	}

    private void refreshPromoImages() {
        ImageView ad1  = (ImageView) findViewById(R.id.home_ad1);
        ad1.setImageBitmap(promos.firstAd.image);
        ad1.setContentDescription(promos.firstAd.description);
        ImageView ad2  = (ImageView) findViewById(R.id.home_ad2);
        ad2.setImageBitmap(promos.secondAd.image);
        ad2.setContentDescription(promos.secondAd.description);
    }

    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The position is saved only when a pager with items exists; otherwise onCreate reads the
        // default -1.
        ViewPager teasers = (ViewPager) findViewById(R.id.home_trips_pager);
        if (teasers != null) {
	        TripsPagerAdapter adapter = (TripsPagerAdapter) teasers.getAdapter();
	        if (adapter != null && adapter.getCount() > 0) {
	            outState.putInt("teaserIndex", teasers.getCurrentItem());
	        }
        }
    }

	public void onResume() {
		// The saved position is used by this refresh and then cleared, so later refreshes go back
		// to the next upcoming trip.
		refreshHomeButtons();
		teaserIndex = -1;
		// Rebuilds the menu so its items match the current session.
		invalidateOptionsMenu();
		super.onResume();
		refreshPromoImages();
        if (Valredor.debugMode && !Valredor.devBuild) {
            CrashManager.register(
                    this,
                    "YOUR_HOCKEYAPP_APP_ID",
                    new AccountUpdateListener(this));
        }
	}

	/**
	 * Updates the button visibility for the footer buttons based on whether there
	 * are any trips associated with the logged-in user account (if one), and
	 * fills the trips box.
	 */
	public final void refreshHomeButtons() {
		// Leaves early when the layout is not set yet.
		if (findViewById(R.id.home_buttons) == null) return; // screen not completely loaded yet
		Account account = Valredor.getSession();
		if (account != null) {
			findViewById(R.id.home_account_button).setVisibility(View.VISIBLE);
			findViewById(R.id.home_login_button).setVisibility(View.GONE);
			findViewById(R.id.home_mytrips).setVisibility(View.VISIBLE);
			// Trips are judged from the reservations list, while the pager below shows segments.
			boolean hasTrips = hasTrips();
			findViewById(R.id.home_trip_lookup_button).setVisibility(
					hasTrips ? View.GONE : View.VISIBLE);
			findViewById(R.id.home_my_trips_button).setVisibility(
					hasTrips ? View.VISIBLE : View.GONE);

			LinearLayout myTripsBox = (LinearLayout) findViewById(R.id.home_mytrips);
			// Emptied first so that repeated refreshes don't stack pagers.
			myTripsBox.removeAllViews();

			List<Segment> segments = account.getSegments();
	        if (segments.size() == 0) {
	        	View noTrips = getLayoutInflater().inflate(R.layout.home_trips_none, null);
	        	myTripsBox.addView(noTrips);
	        } else {
	        	LinearLayout pagerLayout = (LinearLayout) getLayoutInflater().inflate(
	        			R.layout.home_trips_pager, null);
	        	ViewPager pager = (ViewPager) pagerLayout.findViewById(R.id.home_trips_pager);
	        	pager.setAdapter(new TripsPagerAdapter(getSupportFragmentManager(), segments));
	        	Date today = new Date();
	        	int segmentIndex = 0;
	            // Picks the first segment whose departure, or arrival when there is no departure,
	            // lies after now, and stays at 0 when none does: past, future, future gives index
	            // 1.
	            for (int i = 0; i < segments.size(); i++) {
	            	Segment s = segments.get(i);
	            	// prefer showing the next upcoming trip
	            	Date segDate = s.departureDate;
	            	if (segDate == null) {
	            		segDate = s.arrivalDate;
	            	} if (
	            			segDate != null
	            			&& segDate.after(today) ) {
	        			Valredor.logger.debug(segDate + " is after " + today + ", returning: " + i);
	            		segmentIndex = i;
	            		break;
	            	}
	            }
	            // A position saved before a recreation is restored instead.
	            if (teaserIndex >= 0 && teaserIndex < segments.size()) segmentIndex = teaserIndex;
	            pager.setCurrentItem(segmentIndex);

	        	myTripsBox.addView(pagerLayout);
	        }
		} else {
			findViewById(R.id.home_account_button).setVisibility(View.GONE);
			findViewById(R.id.home_login_button).setVisibility(View.VISIBLE);
			findViewById(R.id.home_mytrips).setVisibility(View.GONE);
			findViewById(R.id.home_trip_lookup_button).setVisibility(View.VISIBLE);
			findViewById(R.id.home_my_trips_button).setVisibility(View.GONE);
		}
	}

	@Override
	public final int getActivityId() {
		return R.id.home_activity;
	}


	@Override
	protected final void handleBroadcast(Context context, Intent intent) {
		// Handles the three actions listed in getBroadcastActions.
		if (intent.getAction().equals("com.valredor.rider.LoadStartupFailedIntent")) {
			Valredor.showResourceDialog(this, R.string.server_error_title, R.string.server_error_message, true);
		} else if (intent.getAction().equals("com.valredor.rider.LookupMyTripsResponse")) {
			Account account = (Account) requireData(intent);
        	// A trips lookup that yields no account ends the session.
        	if (account == null) Valredor.setSession(null);

        } else if (intent.getAction().equals("com.valredor.rider.UpdatePromosResponse")) {
        	Valredor.logger.debug("Got updated promo definition");
        	PromoContent newPromos = (PromoContent) requireData(intent);
        	// A null payload keeps the current promos.
        	if (newPromos != null) {
        		promos = newPromos;
        		refreshPromoImages();
        	}
        }
	}

	@Override
	protected final String[] getBroadcastActions() {
		return new String[] { "com.valredor.rider.UpdatePromosResponse", "com.valredor.rider.LoadStartupFailedIntent",
				"com.valredor.rider.LookupMyTripsResponse" };
	}

	@Override
	public final int getMenuResId() {
		return R.menu.home;
	}

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	super.onPrepareOptionsMenu(menu);

    	// Signed out, only login is shown among these items.
    	if (Valredor.getSession() == null) {
    		menu.findItem(R.id.menu_trip_lookup).setVisible(false);
    		menu.findItem(R.id.menu_eticket).setVisible(false);
    		menu.findItem(R.id.menu_logout).setVisible(false);
    		menu.findItem(R.id.menu_my_trips).setVisible(false);
    		menu.findItem(R.id.menu_login).setVisible(true);
    	} else {
    		// Signed in, the e-ticket item appears when any reservation has an e-ticket; trip
    		// lookup shows when trips exist and my trips when none do.
    		boolean hasEticket = (findETicketTrip() != null);
    		menu.findItem(R.id.menu_eticket).setVisible(hasEticket);
    		boolean hasTrips = hasTrips();
    		menu.findItem(R.id.menu_trip_lookup).setVisible(hasTrips);
    		menu.findItem(R.id.menu_my_trips).setVisible(!hasTrips);
    		menu.findItem(R.id.menu_logout).setVisible(true);
    		menu.findItem(R.id.menu_login).setVisible(false);
    	}
        // The debug item is only ever turned on here; outside debug mode it stays as the menu
        // resource sets it.
        if (Valredor.debugMode) {
        	menu.findItem(R.id.menu_debug).setVisible(true);
        }
        return true;
    }

    /*
	 * Some browsing menu actions.
	 */
    public boolean onAbout(MenuItem v) {
    	startActivity(new Intent("com.valredor.rider.ShowAboutValredor"));
		return true;
    }

    public boolean onTripLookup(MenuItem v) {
    	startIfOnline(new Intent("com.valredor.rider.ShowTripLookup"), false);
		return true;
    }

    public boolean onMyTrips(MenuItem v) {
    	showMyTrips(null);
        return true;
    }

    public boolean onRate(MenuItem item) {
        EasyTracker tracker
        	= EasyTracker.getInstance(Valredor.getInstance());
        // Sends an analytics event before the store page is opened for this package.
        tracker.send(MapBuilder.createEvent("Home",
    					"rateApp", null, null).build());

        // Open the app's store page
        String url = "market://details?ref=riderratingmenulink&referrer="
        		+ "utm_source=rider&utm_medium=menulink"
        		+ "&utm_campaign=rating&id=" + getPackageName();
        openUrl(url, true);
        return true;
    }

    public boolean onDisability(MenuItem v) {
    	Valredor.showConfirmDialog(this, R.string.disability_body,
    			R.string.disability_positive, new DisabilityListener(this));
    	return true;
    }

    private static boolean hasTrips() {
		Account session = Valredor.getSession();
		// True only with a session that holds at least one reservation.
		return (session != null && session.reservations.size() > 0);
    }

    private static Trip findETicketTrip() {
    	// Expects a session, since it reads the session's reservations directly; it returns the
    	// first trip with an e-ticket.
    	List<Trip> trips = Valredor.getSession().reservations;
    	if (trips != null) {
    		for(Trip r : trips) {
    			if (r.eTicket) {
    				return r;
    			}
    		}
    	}
    	return null;
    }

    public boolean onETicket(MenuItem v) {
    	Trip r = findETicketTrip();
    	if (Valredor.getSession() != null) {
	        String email = Valredor.getSession().email;
	        // Needs both an e-ticket trip and an account email; without either the click does
	        // nothing.
	        if (r != null && email != null) {
	            ValredorIntent intent = new ValredorIntent("com.valredor.rider.ShowETicket");
	            intent.putExtra("pnrNumber", r.pnrNumber);
	            intent.putExtra("email", email);
	            startActivity(intent);
	        }
    	}
        return true;
    }

    public boolean onLogin(MenuItem v) {
    	startIfOnline(new Intent("com.valredor.rider.ShowLogin"), true);
        return true;
    }

    public boolean onLogout(MenuItem v) {
    	Valredor.showLogoutConfirmDialog(this, new LogoutListener(this));
        return true;
    }

    /*
     * Workflow navigation methods
     */

    private void startIfOnline(Intent intent, boolean requireOnline) {
    	// Offline, a dialog is shown instead of the screen; the flag is passed on to launch
    	// unchanged.
    	if (Valredor.isNetworkAvailable()) {
    		launch(intent, requireOnline);
    	} else {
            Valredor.showResourceDialog(this, R.string.network_required_title,
            		R.string.network_required_message);
        }
    }


	public void showFareSearch(View v) {
    	startIfOnline(new Intent("com.valredor.rider.ShowFareSearch"), true);
    }

    public void showStations(View v) {
    	startActivity(new Intent("com.valredor.rider.ShowStationPicker"));
    }

    public void showTrainStatus(View v) {
    	startIfOnline(new Intent("com.valredor.rider.ShowStatusIntent"), true);
    }

    public void showTripLookup(View v) {
    	startIfOnline(new Intent("com.valredor.rider.ShowTripLookup"), false);
    }

    public void showMyTrips(View v) {
    	startActivity(new Intent("com.valredor.rider.ShowMyTrips"));
    }

    public void showMyAccount(View v) {
    	startActivity(new Intent("com.valredor.rider.ShowMyAccount"));
    }

    public void showLogin(View v) {
    	startIfOnline(new Intent("com.valredor.rider.ShowLogin"), true);
    }

    public void showAd(View v) {
    	PromoAd ad = null;
    	// Any view other than the first ad is taken as the second ad; a non-external ad opens with
    	// openUrl's flag set.
    	if (v.getId() == R.id.home_ad1) {
    		ad = promos.firstAd;
		} else {
			ad = promos.secondAd;
		}
    	openUrl(ad.url, !ad.external);
    }

}

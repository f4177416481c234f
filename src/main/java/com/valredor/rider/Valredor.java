package com.valredor.rider;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.valredor.rider.db.CardType;
import com.valredor.rider.db.Country;
import com.valredor.rider.db.DocumentType;
import com.valredor.rider.db.EntityStore;
import com.valredor.rider.db.LookupTable;
import com.valredor.rider.db.NotificationType;
import com.valredor.rider.db.PassengerTitle;
import com.valredor.rider.db.PhoneType;
import com.valredor.rider.db.RawResourceTable;
import com.valredor.rider.db.State;
import com.valredor.rider.db.StationFeature;
import com.valredor.rider.db.StationHeader;
import com.valredor.rider.db.UserStore;
import com.valredor.rider.logging.LogcatOutput;
import com.valredor.rider.logging.Logger;
import com.valredor.rider.model.AccommodationCache;
import com.valredor.rider.model.AccommodationDetails;
import com.valredor.rider.model.Account;
import com.valredor.rider.model.ApiClient;
import com.valredor.rider.model.FareQuery;
import com.valredor.rider.model.Itinerary;
import com.valredor.rider.model.JsonPayload;
import com.valredor.rider.model.Reservation;
import com.valredor.rider.model.ServerUrls;
import com.valredor.rider.model.StartupAttributes;
import com.valredor.rider.ui.ValredorDialogBuilder;
import com.valredor.rider.ui.DisplayHelper;
import com.valredor.rider.ui.InfoDialogBuilder;
import com.valredor.rider.ui.RobotoEditText;
import com.valredor.rider.ui.RobotoTextView;
import com.valredor.rider.util.FileUtil;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Scanner;
import java.util.regex.Pattern;

/**
 * Valredor application class.
 * This class keeps a series of shared resources and state objects.
 */
public class Valredor extends Application
{

	/**
	 * active itinerary
	 */
	private static Itinerary itinerary;

	/**
	 * pending cancel requests, keyed by reservation id
	 */
	private static LinkedHashMap cancelRequests;

	/**
	 * user session
	 */
	private static Account session;

	/**
	 * number of currently resumed activities
	 */
	public static int resumeCount = 0;


	/**
	 * application instance
	 */
	private static Valredor instance;


	public static Typeface fontRegular;
	public static Typeface fontBold;

	/**
	 * display helper
	 */
	public static DisplayHelper displayHelper;

	/**
	 * Holds the "DEV" marker when package info can't be read, until onCreate replaces it.
	 */
	public static String versionName;


	/**
	 * true if the application is debuggable
	 */
	public static boolean debugMode = false;

	/**
	 * true for dev builds
	 */
	public static boolean devBuild = false;


	/**
	 * show network traffic in debug log
	 */
	public static boolean showWire = true;

	public static boolean showWireVerbose = false;

	/**
	 * enable gzip compression in requests
	 */
	public static boolean enableGzip = true;

	/**
	 * first time up or resumed from back grounded
	 */
	public static boolean firstResume = true;

	public static final String TAG = Valredor.class.getSimpleName();


	/**
	 * cache for lookups
	 */
	private static ResponseCache responseCache;

	/**
	 * station codes
	 */
	final static Pattern stationCodePattern = Pattern.compile("[b-jl-rt-wy-zB-JL-RT-WY-Z]{1}[0-9]{3}");


	/**
	 * email for automatic login
	 */
	private static String loginEmail;

	/**
	 * password for automatic login
	 */
	private static String loginPassword;

	/**
	 * http client with an active cookie store
	 */
	static ApiClient httpClient;

	/**
	 * startup attributes
	 */
	private static StartupAttributes startupAttributes;

	/**
	 * cache for accommodations
	 */
	private static AccommodationCache accommodationIndex = new AccommodationCache();

	/**
	 * cache of info file contents
	 */
	private static HashMap infoFileCache = new HashMap();

	/**
	 * log output
	 */
	public static Logger logger = new Logger();

	/**
	 * Shared lock for creating the http client and the response cache.
	 */
	private static Object infoLock = new Object();


	public static int STATE_NONE = 0;

	public static int STATE_PENDING = 1;

	public static int STATE_LOGGED_IN = 2;

	/**
	 * login state
	 */
	private static int loginState = STATE_NONE;

	/**
	 * screen height in density independent pixels
	 */
	public static float screenHeightDp = 0f;

	/**
	 * true if maps code is present
	 */
	public static boolean hasMapsLibrary = true;


	/**
	 * credit card types
	 */
	private RawResourceTable creditCardTable;

	/**
	 * phone types
	 */
	private RawResourceTable phoneTypeTable;

	/**
	 * user titles
	 */
	private RawResourceTable passengerTitleTable;

	/**
	 * notification types
	 */
	private RawResourceTable notificationTypeTable;

	/**
	 * station features
	 */
	private RawResourceTable stationFeatureTable;

	/**
	 * station header codes
	 */
	private RawResourceTable stationHeaderTable;

	/**
	 * stored user data
	 */
	private UserStore userStore;

	/**
	 * entity store
	 */
	private EntityStore entityStore;

	private LookupTable lookupTable;

	/**
	 * estore document types
	 */
	private RawResourceTable documentTypeTable;

	/**
	 * reference to the progress dialog
	 */
	private WeakReference progressDialog;

	/**
	 * listens for preference changes
	 */
	private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;

	/**
	 * called when the application is starting up
	 */
	@Override
	public void onCreate()
	{
		super.onCreate();


		//initialize the display helper
		displayHelper = new DisplayHelper(this);

		//initialize size of screen
		final DisplayMetrics dm = getResources().getDisplayMetrics();
		// Dividing pixels by density gives density-independent pixels; for example, 1920 / 3.0
		// gives 640.
		screenHeightDp = dm.heightPixels / dm.density;

		//initialize the hasMapsLibrary flag
		hasMapsLibrary = hasMapsLibrary();

		logger.debug("Checking debug mode..");

		debugMode = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
		// Logger output is enabled only for debuggable builds.
		Logger.enabled = debugMode;
		logger.debug("Debug Mode: " + Valredor.debugMode);


		//application version
		try
		{
			versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		}
		catch (Exception e)
		{
			// "DEV" is the marker for builds whose package info can't be read. It triggers the dev
			// defaults below.
			versionName = "DEV";
		}

		//set up defaults for dev builds
		if (versionName.equals("DEV"))
		{

			//defaults are only added once, when no endpoint is set
			String endpoint = PreferenceManager
					.getDefaultSharedPreferences(this)
					.getString("endpoint", null);

			// Defaults are written only when no endpoint is stored, so values changed on a device
			// survive later launches.
			if (endpoint == null)
			{
				logger.debug("Adding DEBUG defaults");
				SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
				editor.putString("endpoint", "wsqa");
				editor.putString("status_endpoint", "services");

				editor.putString("default_login_email", "qa.tester@example.com");
				editor.putString("default_login_password", "<password>");
				editor.putBoolean("refresh_on_login", false);
				editor.putBoolean("auto_ignore_pnrs", true);

				editor.putString("default_reservation_email", "qa.tester@example.com");
				editor.putBoolean("auto_lookup_pnr", true);
				editor.putString("card", "amex_1");
				editor.putString("default_address", "123 Example Street");
				editor.putString("default_city", "Springfield");
				editor.putString("default_state", "WA");
				editor.putString("default_zipcode", "00000");
				editor.putString("default_country", "US");
				editor.putBoolean("cache_http", true);
				editor.putBoolean("never_expire", true);
				editor.putString("http_timeout", "15");
				editor.putString("canceled_stations", "SJC,PHA");
				editor.putBoolean("tracker_optout", true);

				editor.commit();
			}
			devBuild = true;

			// The marker is replaced after dev setup. A debuggable build with fake_version set
			// overrides it again further down.
			versionName = "2.0.10";
		}

		//initialize default preferences
		PreferenceManager.setDefaultValues(this, R.layout.debug, false);

		// Every static getter below dereferences instance. Nothing may call them before this
		// assignment, which is why the login restore comes after it.
		instance = this;

		applyAnalyticsOptOut();

		//initialize the fonts
		fontRegular = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
		fontBold = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf");

		//listen for preference changes
		preferenceListener = new PreferenceChangeListener(this);
		final SharedPreferences sprefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		sprefs.registerOnSharedPreferenceChangeListener(preferenceListener);

		//initialize the settings from shared preferenced
		//initialize http caching
		ApiClient.cacheHttp = sprefs.getBoolean("cache_http", false);
		// only enabled for debug builds
		if (debugMode)
		{
			// non time relative caching
			if (sprefs.getBoolean("never_expire", false))
			{
				// Long.MAX_VALUE for both limits means cached responses are treated as never
				// expiring.
				ApiClient.expiryMillis = Long.MAX_VALUE;
				ApiClient.maxAgeMillis = Long.MAX_VALUE;
			}

			// http timeout
			try
			{
				// A stored "15" gives 15 * 1000 = 15000 ms; the fallback "100" gives 100000 ms. If
				// parsing fails, the old timeout is kept and the client is not flushed.
				ApiClient.timeoutMillis = Integer.parseInt(
						sprefs.getString("http_timeout", "100")) * 1000;

				//flush the http client
				httpClient = null;
			}
			catch (Throwable e)
			{
				logger.error("Couldn't set http timeout: " + sprefs.getString("http_timeout", ""));
			}
		}

		//initialize login credentials
		SharedPreferences store = new com.valredor.rider.db.PreferenceStore(this, PreferenceManager.getDefaultSharedPreferences(this));
		loginEmail = store.getString("login_email", null);
		loginPassword = store.getString("login_password", null);

		//user info must be cached for a user to be logged in
		if (loginEmail != null && loginPassword != null)
		{
			session = Valredor.getUserStore().loadAccount();
		}
		else
		{
			logger.debug("User not logged in, ensuring user cache is gone");
			logout();
		}

		// Messages logged above this point go through the default Logger; from here on output goes
		// to logcat.
		logger = new Logger(new LogcatOutput());


		Log.d(TAG, "Creating ValredorApplication");

		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

		//http transport preferences
		showWire = preferences.getBoolean("show_wire", true);
		showWireVerbose = preferences.getBoolean("show_wire_verbose", false);
		enableGzip = preferences.getBoolean("enable_gzip", true);

		// Fake version numbers and verbose analytics logging apply only to debuggable builds.
		if (Valredor.debugMode)
		{
			//set fake version number
			if (preferences.getBoolean("fake_version", false))
			{
				versionName = preferences.getString("fake_version_number", "2.0.15");
			}

			GoogleAnalytics.getInstance(this).getLogger()
					.setLogLevel(com.google.analytics.tracking.android.Logger.LogLevel.VERBOSE);
		}
	}

	private static boolean hasMapsLibrary()
	{
		boolean hasLib = true;

		try
		{
			// Only the presence of the class is probed. A failed lookup marks the maps library as
			// absent.
			Class.forName("com.google.android.maps.MapView");
		}
		catch (Exception e)
		{
			hasLib = false;
		}

		return hasLib;
	}


	//==============================================
	//=== Google Analytics
	//==============================================

	/**
	 * true for dev builds
	 *
	 * @return
	 */
	public static boolean isDevVersion()
	{
		// This is true only while versionName still holds the "DEV" marker. onCreate replaces the
		// marker with a fixed number once dev defaults are applied, so calls made afterwards
		// return false.
		return "DEV".equals(Valredor.versionName);
	}

	public final void applyAnalyticsOptOut()
	{
		final SharedPreferences spref = PreferenceManager.getDefaultSharedPreferences(this);
		boolean trackerOptout = spref.getBoolean("tracker_optout", false);
		// Dev builds are always opted out of analytics, whatever the preference says.
		if (Valredor.devBuild)
		{
			trackerOptout = true;
		}

		GoogleAnalytics.getInstance(getApplicationContext()).setAppOptOut(trackerOptout);
	}

	/**
	 * set cached login credentials
	 *
	 * @param email
	 * @param password
	 */

	public static void setLoginCredentials(String email, String password)
	{
		loginEmail = email;
		loginPassword = password;
	}


	/**
	 * get the configured application instance
	 *
	 * @return
	 */
	public static Valredor getInstance()
	{
		return instance;
	}

	@Override
	public void onTerminate()
	{
		super.onTerminate();
		Log.i(TAG, "Application terminated");
	}


	//============================================================
	//=== Cached Objects
	//============================================================

	/**
	 * user cache
	 */
	public static UserStore getUserStore()
	{

		// Stores and tables are created on first use from the instance set in onCreate. None of
		// these getters locks.
		if (instance.userStore == null)
		{
			instance.userStore = new UserStore(instance);
		}

		return instance.userStore;
	}

	/**
	 * cache for entities
	 *
	 * @return
	 */
	public static EntityStore getEntityStore()
	{
		if (instance.entityStore == null)
		{
			instance.entityStore = new EntityStore(instance, Country.class);
		}

		return instance.entityStore;
	}

	/**
	 * lookup table
	 *
	 * @return
	 */
	public static LookupTable getLookupTable()
	{
		if (instance.lookupTable == null)
		{
			instance.lookupTable = new LookupTable(instance, State.class);
		}

		return instance.lookupTable;
	}


	/**
	 * create a raw resoruce table for credit cards
	 *
	 * @return
	 */
	public static RawResourceTable getCreditCardTable()
	{
		if (instance != null && instance.creditCardTable == null)
		{
			instance.creditCardTable = new RawResourceTable(instance, R.raw.credit_cards,
					CardType.class);
		}

		return instance.creditCardTable;
	}

	/**
	 * raw resource table of phone types
	 *
	 * @return
	 */
	public static RawResourceTable getPhoneTypeTable()
	{
		if (instance.phoneTypeTable == null)
		{
			instance.phoneTypeTable = new RawResourceTable(instance, R.raw.phone_types,
					PhoneType.class);
		}

		return instance.phoneTypeTable;
	}


	/**
	 * raw resource table of passenger titles
	 *
	 * @return
	 */
	public static RawResourceTable getPassengerTitleTable()
	{
		if (instance.passengerTitleTable == null)
		{
			instance.passengerTitleTable = new RawResourceTable(instance, R.raw.passenger_titles,
					PassengerTitle.class);
		}

		return instance.passengerTitleTable;
	}

	/**
	 * notification types
	 *
	 * @return
	 */
	public static RawResourceTable getNotificationTypeTable()
	{
		if (instance.notificationTypeTable == null)
		{
			instance.notificationTypeTable = new RawResourceTable(instance, R.raw.notification_types,
					NotificationType.class);
		}

		return instance.notificationTypeTable;
	}

	/**
	 * station features table
	 *
	 * @return
	 */
	public static RawResourceTable getStationFeatureTable()
	{
		if (instance.stationFeatureTable == null)
		{
			instance.stationFeatureTable = new RawResourceTable(instance, R.raw.station_features,
					StationFeature.class);
		}

		return instance.stationFeatureTable;
	}

	/**
	 * station header table
	 *
	 * @return
	 */
	public static RawResourceTable getStationHeaderTable()
	{
		if (instance.stationHeaderTable == null)
		{
			instance.stationHeaderTable = new RawResourceTable(instance, R.raw.station_headers,
					StationHeader.class);
		}

		return instance.stationHeaderTable;
	}

	/**
	 * estore document types
	 *
	 * @return
	 */
	public static RawResourceTable getDocumentTypeTable()
	{
		if (instance.documentTypeTable == null)
		{
			instance.documentTypeTable = new RawResourceTable(instance, R.raw.document_types,
					DocumentType.class);
		}

		return instance.documentTypeTable;
	}

	/**
	 * shared http client
	 *
	 * @return ApiClient singleton;
	 */
	public static ApiClient getHttpClient()
	{
		//check if pooling is turned off:
		final boolean disablePooling =
				PreferenceManager.getDefaultSharedPreferences(instance).getBoolean("disable_pooling", false);

		// With pooling disabled, every call returns a new client that is never stored, so
		// resetHttpClient has no effect on it.
		if (disablePooling)
		{
			logger.debug("Connection pooling is disabled, creating new HttpClient");
			return new ApiClient(instance);
		}

		// Creation is checked twice around infoLock, so concurrent callers share one client.
		// infoLock also guards responseCache.
		if (httpClient == null)
		{
			synchronized (infoLock)
			{
				if (Valredor.httpClient == null)
				{
					httpClient = new ApiClient(instance);
				}
			}
		}

		return httpClient;
	}

	/**
	 * resets the http client
	 */
	public static void resetHttpClient()
	{
		httpClient = null;
	}

	/**
	 * set startup attributes
	 *
	 * @param attributes
	 */
	public static void setStartupAttributes(StartupAttributes attributes)
	{
		Valredor.startupAttributes = attributes;
	}

	/**
	 * utility method to read a text file from the raw directory
	 *
	 * @param resource
	 * @return
	 */
	public final String readRawResource(int resource)
	{
		final InputStream is = getResources().openRawResource(resource);
		// The "\A" delimiter makes the whole stream one token. An empty resource has no token, and
		// next() then throws NoSuchElementException. Closing the scanner closes the stream.
		final Scanner scanner = new Scanner(is, "UTF-8");
		try
		{
			return scanner.useDelimiter("\\A").next();
		}
		finally
		{
			scanner.close();
		}
	}

	/**
	 * get startup attributes, loading them from the startup file if needed
	 *
	 * @return
	 */
	public static StartupAttributes getStartupAttributes()
	{
		// Attributes are loaded lazily from startup.dat. The file's modification time goes with
		// them as their age. On any parse error they stay null, and the next call tries again.
		if (startupAttributes == null)
		{
			try
			{
				final File file = new File(instance.getFilesDir(), "startup.dat");

				final byte[] startupBytes = FileUtil.readBytes(file);
				if (startupBytes != null)
				{
					logger.debug("Reading startup attributes from file: " + startupBytes.length);

					startupAttributes = new StartupAttributes(new JsonPayload(new String(startupBytes)),
							file.lastModified());
				}
			}
			catch (Throwable e)
			{
				logger.error("Error parsing startup attributes from server", e);
			}
		}

		return startupAttributes;
	}

	/**
	 * writes an info file
	 */
	public static void writeInfoFile(String fileName, String content)
	{
		try
		{
			// The file write and the cache update share one lock, so a reader never sees a cached
			// value for a file that failed to write. If the write throws, the cache is left
			// unchanged.
			synchronized (infoFileCache)
			{
				FileUtil.writeString(new File(getInfoDirectory(), fileName), content);
				infoFileCache.put(fileName, content);
			}
		}
		catch (Throwable e)
		{
			logger.error("Failed to write info file: " + fileName, e);
		}
	}

	/**
	 * reads contents of info file
	 *
	 * @param fileName
	 */
	public static String readInfoFile(String fileName)
	{
		synchronized (infoFileCache)
		{
			if (!infoFileCache.containsKey(fileName))
			{
				try
				{
					// A read failure returns null and caches nothing, so the next call tries the
					// file again. A cached value is only replaced by writeInfoFile.
					infoFileCache.put(fileName, new String(FileUtil.readBytes(new File(getInfoDirectory(), fileName))));
				}
				catch (Throwable e)
				{
					return null;
				}
			}
		}

		return (String) infoFileCache.get(fileName);
	}

	/**
	 * returns the info file directory
	 *
	 * @return
	 */
	private static File getInfoDirectory()
	{
		final File infoDir = new File(instance.getFilesDir(), "info");
		// mkdirs is called on every lookup so the directory exists before any read or write. Its
		// result is ignored when the directory is already there.
		infoDir.mkdirs();

		return infoDir;
	}

	/**
	 * true if startup attributes are loaded and not stale
	 *
	 * @return
	 */
	public static boolean hasFreshStartupAttributes()
	{
		// This reads only the in-memory field. Attributes that are still only on disk count as
		// false here.
		return startupAttributes != null && !startupAttributes.isStale();
	}

	/**
	 * cache for accommodations
	 *
	 * @return
	 */
	public static AccommodationCache getAccommodationIndex()
	{
		return accommodationIndex;
	}


	/**
	 * true if there is a data connection
	 *
	 * @return
	 */
	public static boolean isNetworkAvailable()
	{

		// With no instance or connectivity service, the app assumes a connection is available.
		final ConnectivityManager cm = instance == null ? null : (ConnectivityManager) instance.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (cm != null)
		{

			final NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			final NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

			//user wifi or mobile data
			return (wifi != null && wifi.isConnected()) || (mobile != null && mobile.isConnected());
		}
		else
		{ // assume a connection when the state can't be determined
			return true;
		}
	}


	/**
	 * use a resource key to look up and display a dialog
	 *
	 * @param activity
	 * @param titleKey
	 * @param messageKey
	 */
	public static void showResourceDialog(Activity activity, int titleKey, int messageKey)
	{
		showResourceDialog(activity, titleKey, messageKey, false);
	}

	/**
	 * use a resource key to look up and display a dialog
	 *
	 * @param activity
	 * @param titleKey
	 * @param messageKey
	 */
	public static void showResourceDialog(Activity activity, int titleKey, int messageKey, boolean finishOnClose)
	{
		activity.getString(titleKey);
		final String message = activity.getString(messageKey);

		showMessageDialog(activity, message, null, finishOnClose);
	}

	/**
	 * creates and displays a dialog
	 *
	 * @param activity
	 * @param message
	 * @param finish
	 */
	public static void showMessageDialog(final Activity activity, String message, final String messageCode, final boolean finish)
	{
		ValredorDialogBuilder builder = new ValredorDialogBuilder(new ContextThemeWrapper(activity, R.style.ValredorDialogTheme));

		// Message code "606" replaces the given message with the upgrade text and adds a store
		// button.
		final boolean upgradeDialog = "606".equals(messageCode);
		if (upgradeDialog)
		{
			message = activity.getString(R.string.please_upgrade);
		}

		builder = builder.setMessage(new SpannableString(message));
		// Phone numbers become links only when the message contains "1-800".
		if (message != null && message.contains("1-800"))
		{
			builder = builder.linkPhoneNumbers();
		}


		// 606 message code asks for an upgrade
		if (upgradeDialog)
		{
			builder.setCancelable(false)
					.setPositiveButton(activity.getString(R.string.google_play),
							new OpenPlayStoreListener(activity, finish))
					.setNegativeButton(activity.getString(R.string.cancel), new CancelListener(finish, activity));
		}
		else
		{
			builder.setCancelable(false)
					.setPositiveButton(activity.getString(R.string.okay), new DismissListener(finish, activity));
		}

		// show the dialog
		final AlertDialog alert = builder.create();
		// Showing a dialog for a finishing activity can fail because its window is going away, so
		// the dialog is skipped then.
		if (!activity.isFinishing())
		{
			alert.show();
		}
	}

	/**
	 * clear the currently active itinerary
	 */
	public static void clearItinerary()
	{
		logger.debug("Clearing itinerary " + itinerary);

		itinerary = null;
	}


	/**
	 * Record a track view for the startup page.  Startup tracking records the server environment
	 * that the app has started up with.
	 */
	public final void sendStartupAnalytics()
	{
		EasyTracker tracker = EasyTracker.getInstance(this);
		final SharedPreferences sprefs = PreferenceManager.getDefaultSharedPreferences(this);

		final String endpointStrings[] =
				{
						sprefs.getString("endpoint", "unknown"),
						sprefs.getString("status_endpoint", "unknown"),
						sprefs.getString("cms_server", "unknown")
				};

		String serverEnvironment = "Development";
		// The order of these checks matters. "dev" wins over "stage", which wins over "test".
		// Production needs "services" plus either "www" or "default". For example, the dev
		// defaults "wsqa", "services" and an unset "unknown" match none of the first three. They
		// do contain "services" but have neither "www" nor "default", so they report Development.
		if (Valredor.containsAnySubstring("dev", endpointStrings))
		{
			serverEnvironment = "Development";
		}
		else if (Valredor.containsAnySubstring("stage", endpointStrings))
		{
			serverEnvironment = "Stage";
		}
		else if (Valredor.containsAnySubstring("test", endpointStrings))
		{
			serverEnvironment = "Test";
		}
		else if (!Valredor.containsAnySubstring("services", endpointStrings) ||
				(!Valredor.containsAnySubstring("www", endpointStrings) && !Valredor.containsAnySubstring("default", endpointStrings)))
		{
			// not a production url
			serverEnvironment = "Development";
		}
		else
		{
			serverEnvironment = "Production";
		}

		MapBuilder builder = MapBuilder.createAppView();
		builder.set("&sc", "start");

		// The value is set on the tracker rather than the hit, so it also goes with later hits
		// from this tracker. "&sc" = "start" marks this view as the start of a new session.
		tracker.set(Fields.customDimension(4), serverEnvironment);
		tracker.send(builder.build());
	}

	private static boolean containsAnySubstring(final String substring, final String[] stringArray)
	{
		boolean contains = false;

		for (final String string : stringArray)
		{
			// The match is case-sensitive, and any of the three strings matching is enough.
			if (string.indexOf(substring) >= 0)
			{
				contains = true;
				break;
			}
		}
		return contains;
	}

	/**
	 * creates and displays a dialog
	 *
	 * @param activity
	 */
	public static void showConfirmDialog(final BaseActivity activity,
										 final ConfirmAction action)
	{
		showConfirmDialog(activity, R.string.confirm_alternate_journey, R.string.okay, action);
	}

	/**
	 * creates and displays a dialog
	 *
	 * @param activity
	 */
	public static void showConfirmDialog(final BaseActivity activity,
										 final int messageKey, final int okKey,
										 final ConfirmAction action)
	{
		ValredorDialogBuilder builder = new ValredorDialogBuilder(new ContextThemeWrapper(activity, R.style.ValredorDialogTheme));

		builder.setMessage(activity.getResources().getString(messageKey))
				.setPositiveButton(activity.getString(okKey), new ConfirmClickListener(activity, action))
				.setNegativeButton(activity.getString(R.string.cancel), null);

		// show the dialog
		final AlertDialog alert = builder.create();

		if (!activity.isFinishing())
		{
			alert.show();
		}
	}

	/**
	 * creates and displays a dialog
	 *
	 * @param activity
	 */
	public static void showLogoutConfirmDialog(final BaseActivity activity, final ConfirmAction action)
	{
		showConfirmDialog(activity,
				R.string.logout_confirmation,
				R.string.logout,
				new LogoutClickListener(activity, action));
	}

	public static void showYesNoDialog(final BaseActivity activity, final String title, final String message,
									   final YesNoAction action)
	{
		final ValredorDialogBuilder builder = new ValredorDialogBuilder(new ContextThemeWrapper(activity, R.style.ValredorDialogTheme));
		builder.setMessage(message)
				.setTitle(title)
				.setNegativeButton(activity.getString(R.string.no), new NoClickListener())
				.setPositiveButton(activity.getString(R.string.yes), new YesClickListener(action));

		// show the dialog
		final AlertDialog alert = builder.create();
		if (!activity.isFinishing())
		{
			alert.show();
		}
	}

	/**
	 * shows an info dialog
	 *
	 * @param activity
	 * @param title
	 * @param charSequence
	 * @param customView
	 */
	public static void showInfoDialog(final Activity activity, final String title,
									  final CharSequence charSequence, final View customView)
	{
		final String fontColor = activity.getResources().getString(R.color.font_blue);
		final InfoDialogBuilder builder = new InfoDialogBuilder(activity)

				.setTitle(title)
				.setTitleColor(fontColor)
				.setLinkColor(fontColor);

		if (charSequence != null)
		{
			builder.setMessage(charSequence);
		}

		if (customView != null)
		{
			builder.setCustomView(customView);
		}

		builder.setNegativeButton(activity.getResources().getString(R.string.okay),
				new OkClickListener());

		// show the dialog
		final AlertDialog alert = builder.create();
		if (!activity.isFinishing())
		{
			alert.show();
		}
	}

	/**
	 * shows the string as HTML
	 *
	 * @param activity
	 * @param title
	 * @param htmlString
	 */
	public static void showHtmlDialog(Activity activity, final String title, final String htmlString)
	{
		Valredor.showInfoDialog(activity, title, Html.fromHtml(htmlString), null);
	}

	/**
	 * number picker dialog
	 *
	 * @param activity
	 * @param title
	 * @param minNumberToPick
	 * @param maxNumberToPick
	 * @param currentNumber
	 * @param action
	 */
	public static void showNumberPickerDialog(final Activity activity, final String title,
											  final int minNumberToPick, int maxNumberToPick,
											  int currentNumber, final NumberPickerAction action)
	{
		final ValredorDialogBuilder builder = new ValredorDialogBuilder(new ContextThemeWrapper(activity, R.style.ValredorDialogTheme));
		final LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View numberPickerLayout = inflater.inflate(R.layout.number_picker_dialog,
				null);
		final com.elratro.numberpicker.NumberPicker numberPicker =
				(com.elratro.numberpicker.NumberPicker) numberPickerLayout
						.findViewById(R.id.number_picker);

		// max is clamped to min, so there is always at least one value. For example, min 1 and max
		// 4 give "1" to "4" in four slots.
		if (maxNumberToPick < minNumberToPick)
		{
			maxNumberToPick = minNumberToPick;
		}

		final String[] displayValues = new String[maxNumberToPick - minNumberToPick + 1];
		for (int idx = minNumberToPick; idx <= maxNumberToPick; idx++)
		{
			displayValues[idx - minNumberToPick] = idx + "";
		}

		numberPicker.setRange(minNumberToPick, maxNumberToPick);
		numberPicker.updateView();


		logger.debug("Showing picker with initial: " + currentNumber + " (" + minNumberToPick + "," + maxNumberToPick + ")");

		// The initial value is applied only when it falls inside the range; otherwise the picker
		// keeps its default.
		if (currentNumber >= minNumberToPick && currentNumber <= maxNumberToPick)
		{
			numberPicker.setCurrent(currentNumber);
		}

		builder.setTitle(title)
				.setView(numberPickerLayout)
				.setCancelable(false)
				.setPositiveButton(R.string.select, new NumberPickerSelectListener(action, numberPicker))
				.create();

		builder.create().show();
	}

	/**
	 * creates the itienerary from a fare query object
	 *
	 * @param fareQuery
	 * @return
	 */
	public static Itinerary createItinerary(final FareQuery fareQuery)
	{
		Valredor.logger.debug("Creating itinerary: " + fareQuery);

		itinerary = new Itinerary(fareQuery);
		return itinerary;
	}

	/**
	 * creates itinerary from an existing reservation
	 *
	 * @param reservation
	 * @return
	 */
	public static Itinerary createItinerary(final Reservation reservation)
	{
		Valredor.logger.debug("Creating itinerary: " + reservation);

		itinerary = new Itinerary(reservation);
		return itinerary;
	}

	/**
	 * retrieve the active itinerary
	 *
	 * @return
	 */
	public static Itinerary getItinerary()
	{
		return itinerary;
	}

	/**
	 * stores lookup data for later retrieval
	 *
	 * @param intent
	 * @param response
	 */
	public static void storeResponse(final Intent intent, final Object response)
	{
		synchronized (infoLock)
		{
			if (responseCache == null)
			{
				responseCache = new ResponseCache();
			}

			// Responses are keyed by the intent's request id. A null response is stored as well,
			// so hasResponse can be true while getResponse returns null.
			final long requestId = ValredorIntent.getRequestId(intent);

			if (response != null)
			{
				Valredor.logger.debug("Storing response data for " + requestId);
				Valredor.logger.debug("  " + response.toString());
			}
			else
			{
				Valredor.logger.debug("Response data is null for " + intent);
			}

			responseCache.put(requestId, response);
		}
	}

	/**
	 * display promo dialog
	 *
	 * @param activity
	 * @param dialogTitle
	 */
	public static void showPromoDialog(final ItineraryActivity activity,
									   final String dialogTitle)
	{
		// get the layout
		final LayoutInflater inflater =
				(LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View dialogLayout = inflater.inflate(R.layout.promo_dialog,
				null);

		// get the dialog components
		final RobotoEditText textEntry = (RobotoEditText)
				dialogLayout.findViewById(R.id.promo_code_entry);
		final RobotoTextView promoText = (RobotoTextView) dialogLayout.findViewById(R.id.promo_code_text);

		// build the dialog
		final ValredorDialogBuilder builder = new ValredorDialogBuilder(new ContextThemeWrapper(activity, R.style.ValredorDialogTheme));
		final AlertDialog promoDialog = builder.setTitle(dialogTitle)
				.setView(dialogLayout)
				.setCancelable(true)
				.setNegativeButton(R.string.cancel,
						null)
				.setPositiveButton(R.string.okay,
						null)
				.create();

		// initialize the promo code
		final String currentPromoCode = itinerary.getPromoCode();
		textEntry.setText(currentPromoCode);

		// show the dialog
		promoDialog.show();

		// AlertDialog creates its buttons only on show(), so the button lookup and the click
		// override must come after promoDialog.show().
		final Button okayButton = promoDialog.getButton(DialogInterface.BUTTON_POSITIVE);

		// disable the okay button if the entry is empty
		if (textEntry.getText().toString().trim().length() == 0)
		{
			okayButton.setEnabled(false);
		}

		textEntry.addTextChangedListener(new PromoTextWatcher(okayButton));

		// override the default behavior so the dialog doesn't get closed
		okayButton.setOnClickListener(new PromoClickListener(textEntry,
				promoText, currentPromoCode, activity, promoDialog));
	}


	/**
	 * get cached lookup data
	 *
	 * @param intent
	 * @return
	 */
	public static Object getResponse(final Intent intent)
	{
		final Object result;

		if (responseCache != null)
		{
			result = responseCache.get(ValredorIntent.getRequestId(intent));
		}
		else
		{
			result = null;
		}

		return result;
	}

	/**
	 * true if lookup data is cached for the intent
	 *
	 * @param intent
	 * @return
	 */
	public static boolean hasResponse(final Intent intent)
	{
		boolean result = false;
		if (responseCache != null)
		{
			result = responseCache.containsKey(ValredorIntent.getRequestId(intent));
		}

		return result;
	}


	/**
	 * utility method for formatting currency, using null-safe technique
	 *
	 * @param amount
	 * @return
	 */
	public static String formatCurrency(final BigDecimal amount)
	{
		// If the default locale's country is not the US, the text gets a "US" prefix. The amount
		// is always formatted as US currency.
		final String countryPrefix =
				!Locale.getDefault().getCountry().equals(Locale.US.getCountry())
						? "US" : "";

		// A null amount gives "". Zero counts as non-negative. A negative amount is negated and
		// then prefixed with "-", so -12.50 gives "-US$12.50" outside the US and "-$12.50" inside
		// it.
		return amount == null
				? ""
				: amount.doubleValue() >= 0
				? countryPrefix + DecimalFormat.getCurrencyInstance(Locale.US).format(amount)

				: "-" + countryPrefix
				+ DecimalFormat.getCurrencyInstance(Locale.US).format(amount.multiply(new BigDecimal(-1)));
	}

	/**
	 * utility method for formatting currency without cents
	 *
	 * @param amount
	 * @return
	 */
	public static String formatWholeCurrency(final BigDecimal amount)
	{
		final String countryPrefix =
				!Locale.getDefault().getCountry().equals(Locale.US.getCountry())
						? "US" : "";

		final NumberFormat fmt = DecimalFormat.getCurrencyInstance(Locale.US);
		// With no fraction digits the formatter rounds half-even, so 12.50 gives "$12" and 13.50
		// gives "$14".
		fmt.setMaximumFractionDigits(0);
		return countryPrefix + fmt.format(amount);
	}

	/**
	 * reads text from the /assets directory
	 *
	 * @param assetPathname
	 * @return
	 */
	private String readAssetText(final String assetPathname)
	{
		try
		{
			final InputStream is = getAssets().open(assetPathname);

			// loads the entire asset into memory
			final int size = is.available();

			// Read the entire asset into a local byte buffer.
			final byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();

			return new String(buffer);
		}
		catch (Throwable t)
		{
			// Read failures are wrapped unchecked, so callers need no throws clause.
			throw new RuntimeException(t);
		}
	}

	/**
	 * show amenity details in a web page
	 *
	 * @param activity
	 * @param amenitiesId
	 */
	public static void showAmenityDetails(final Activity activity,
										  final String amenitiesId)
	{
		final String amenityUrl = ServerUrls.getBaseUrl(activity) + "pagename=am/AM_Snippet_C/AmenitiesDetailJSON&AmenitiesList=";
		final String contentUrl = amenityUrl + amenitiesId;

		final ValredorIntent intent = new ValredorIntent(new Intent("com.valredor.rider.ShowWebActivity", Uri.parse(contentUrl)));
		intent.putExtra("json", true);
		intent.putExtra("titleResourceId", R.string.amenities);

		activity.startActivity(intent);
	}

	/**
	 * show an info page in a web page
	 *
	 * @param activity
	 * @param infoId
	 */
	public static void showInfoPage(final Activity activity, final String infoId)
	{
		final String infoUrl = ServerUrls.getBaseUrl(activity) + "pagename=am/AM_Snippet_C/InfoPageJSON&cid=";
		final String contentUrl = infoUrl + infoId;

		final ValredorIntent intent = new ValredorIntent(new Intent("com.valredor.rider.ShowWebActivity", Uri.parse(contentUrl)));
		intent.putExtra("json", true);
		activity.startActivity(intent);
	}

	/**
	 * show terms & conditions in a web page
	 *
	 * @param activity
	 * @param fareCode
	 */
	public static void showTermsAndConditions(final Activity activity, final String fareCode)
	{
		final String infoUrl = ServerUrls.getBaseUrl(activity) + "pagename=am/AM_Snippet_C/TCJSON&FPCode=";
		final String contentUrl = infoUrl + fareCode;

		final ValredorIntent intent = new ValredorIntent(new Intent("com.valredor.rider.ShowWebActivity", Uri.parse(contentUrl)));
		intent.putExtra("json", true);
		intent.putExtra("titleResourceId", R.string.terms_and_conditions);
		activity.startActivity(intent);
	}

	/**
	 * displays information for a given accommodation
	 *
	 * @param activity
	 * @param baseCode
	 */
	public static void showAccommodationDetails(final Activity activity, final String baseCode)
	{
		final AccommodationDetails details = accommodationIndex.findByCode(baseCode);

		// could have been missing from the index
		if (details != null)
		{
			// must be seat vs. room
			String dialogPage = ((Valredor) activity.getApplication()).readAssetText("seat_details.html");
			// Any adult or child capacity selects the room template; zero for both keeps the seat
			// template.
			if (details.adults != 0 || details.children != 0)
			{
				dialogPage = ((Valredor) activity.getApplication()).readAssetText("accommodation_details.html");
			}

			// A null body skips the template entirely, and the no-info page is shown instead.
			final String body = details.body == null ? null :
					dialogPage
							.replace("{{body}}", details.body)
							.replace("{{image}}", details.imageUrl == null ? "" : "<img src=\"" + details.imageUrl + "\">")
							.replace("{{adults}}", AccommodationDetails.countLabel(details.adults + "",
									"<img src=\"file:///android_asset/ic_amenities_adult.png\" >",
									" Adults"))
							.replace("{{children}}", AccommodationDetails.countLabel(details.children + "",
									"<img src=\"file:///android_asset/ic_amenities_child.png\" >",
									" Children"))
							.replace("{{suitcases}}", AccommodationDetails.countLabel(details.suitcases + "",
									"<img src=\"file:///android_asset/ic_amenities_suitcase.png\" >",
									" Suitcases"))

							.replace("{{num_toilets}}", details.toilets)
							.replace("{{num_showers}}", details.showers);

			// if the body is null, show an error message
			final String intentBody = body == null ? ((Valredor) activity.getApplication()).readAssetText("no_info_available.html") : body;

			// kick off an intent to display the page
			Intent intent = new ValredorIntent(new Intent("com.valredor.rider.ShowWebActivity"));
			intent.putExtra("title", details.title);
			intent.putExtra("body", intentBody);
			activity.startActivity(intent);
		}
		else
		{
			logger.debug("Can't find accomodation for base code: " + baseCode);
		}
	}

	/**
	 * queue a cancel request
	 *
	 * @param cancelRequest
	 */
	public final void queueCancel(CancelRequest cancelRequest)
	{
		// initialize the cancellatin set if needed
		if (cancelRequests == null)
		{
			cancelRequests = new LinkedHashMap();
		}

		// A request already queued under the same reservation id is reused instead of the new one.
		// This is what lets the attempt count build up across retries.
		if (cancelRequests.containsKey(cancelRequest.reservationId))
		{
			CancelRequest existingCancelRequest = (CancelRequest) cancelRequests.get(cancelRequest.reservationId);
			if (existingCancelRequest != null)
			{
				cancelRequest = existingCancelRequest;
			}
		}

		// permanently unsuccessful.. too many retries
		if (cancelRequest.attempts > 3)
		{
			logger.debug("Failed to cancel " + cancelRequest.reservationId + " giving up.");

			cancelRequests.remove(cancelRequest.reservationId);
		}
		else
		{
			// message
			if (cancelRequest.attempts > 0)
			{
				logger.debug("Retrying cancel for " + cancelRequest.reservationId + " (" + cancelRequest.attempts + ")");
			}

			cancelRequest.attempts++;

			// add the item to the queue and start servicing it
			cancelRequests.put(cancelRequest.reservationId, cancelRequest);

			final ValredorIntent intent = new ValredorIntent("com.valredor.rider.CancelReservation");
			startService(intent);
		}
	}

	/**
	 * cancel an itinerary
	 *
	 * @param itinerary
	 */
	public final void cancelItinerary(final Itinerary itinerary)
	{
		CancelRequest cancelRequest = new CancelRequest();
		cancelRequest.userName = itinerary.getEmail();
		cancelRequest.password = itinerary.getPassword();
		// The reservation id is the key the cancel queue uses to merge retries.
		cancelRequest.reservationId = itinerary.getPnrNumber();

		queueCancel(cancelRequest);
	}

	/**
	 * removes a cancellation request
	 *
	 * @param reservationId
	 */
	public static void removeCancelRequest(String reservationId)
	{
		if (cancelRequests != null)
		{
			cancelRequests.remove(reservationId);
		}
	}

	/**
	 * next cancel request
	 *
	 * @return
	 */
	public static CancelRequest nextCancelRequest()
	{
		if (cancelRequests != null && cancelRequests.keySet().size() > 0)
		{
			for (final Iterator i = cancelRequests.keySet().iterator(); i.hasNext(); )
			{
				final String reservationId = (String) i.next();
				// This returns on the first key, so it always yields the oldest queued request in
				// insertion order. The request stays queued until removeCancelRequest is called
				// with its id.
				return (CancelRequest) cancelRequests.get(reservationId);
			}
		}

		return null;
	}


	//============================================================
	//=== User Session
	//============================================================

	/**
	 * returns the account if the user is logged in, null otherwise
	 *
	 * @return account
	 */
	public static Account getSession()
	{
		return session;
	}


	public static void setLoginState(int state)
	{
		loginState = state;
	}

	/**
	 * true if the user is logged out
	 *
	 * @return
	 */
	public static boolean isLoggedOut()
	{
		return Valredor.loginState == STATE_NONE;
	}

	/**
	 * true if the user is logged in or a login is pending
	 *
	 * @return
	 */
	public static boolean isLoggedIn()
	{
		// A pending login counts as logged in. With the three states, this is the exact opposite
		// of isLoggedOut.
		return Valredor.loginState == STATE_LOGGED_IN || Valredor.loginState == STATE_PENDING;
	}

	/**
	 * user is now logged in
	 *
	 * @param account
	 */
	public static void setSession(final Account account)
	{
		session = account;
		loginState = STATE_LOGGED_IN;
	}

	/**
	 * resets login state
	 */
	public final void logout()
	{
		// In-memory state is cleared first. Then the stored credentials are removed through the
		// same PreferenceStore wrapper that onCreate reads them with.
		loginState = STATE_NONE;
		session = null;
		loginEmail = null;
		loginPassword = null;

		final SharedPreferences.Editor preferences = new com.valredor.rider.db.PreferenceStore(this,
				PreferenceManager.getDefaultSharedPreferences(this)).edit();

		preferences.remove("login_email");
		preferences.remove("login_password");
		// commit writes synchronously, so the credentials are gone before the user store is
		// cleared.
		preferences.commit();

		Valredor.getUserStore().clear();
	}

	/**
	 * returns the login email of the user, if its in preferences
	 *
	 * @return
	 */
	public static String getLoginEmail()
	{
		return loginEmail;
	}

	/**
	 * returns the login password of the user, if its in preferences
	 *
	 * @return
	 */
	public static String getLoginPassword()
	{
		return loginPassword;
	}

	@Override
	public String toString()
	{
		// Returns the login email, which is null when no one is logged in.
		return loginEmail;
	}

	//============================================================
	//= Progress Dialog
	//============================================================

	/**
	 * displays the progress dialog with the given message
	 *
	 * @param message
	 */
	public final void showProgress(final Activity activity, final String message)
	{
		// Any earlier dialog is dismissed first, so at most one progress dialog is tracked.
		hideProgress();

		ProgressDialog progress = ProgressDialog.show(new ContextThemeWrapper(activity, R.style.ValredorDialogTheme), "", message, true);
		progress.setCancelable(true);
		progress.setOnKeyListener(new ProgressKeyListener(this));

		// A weak reference lets the dialog, and the activity it belongs to, be collected without
		// the application holding them.
		progressDialog = new WeakReference(progress);
	}

	/**
	 * hides the progress dialog
	 */
	public final void hideProgress()
	{
		if (progressDialog != null)
		{
			final ProgressDialog progress = (ProgressDialog) progressDialog.get();

			if (progress != null && progress.isShowing())
			{
				try
				{
					// dismiss can throw once the owning window is gone, so the error is only
					// logged.
					progress.dismiss();
				}
				catch (Throwable e)
				{
					logger.debug("Dialog couldn't be dismissed: " + e.getMessage());
				}
			}

			// The reference is cleared even when dismiss failed.
			progressDialog = null;
		}
	}

	/**
	 * true if progress dialog is showing
	 *
	 * @return
	 */
	public final boolean isProgressShowing()
	{
		if (progressDialog != null)
		{
			final ProgressDialog progress = (ProgressDialog) progressDialog.get();
			if (progress != null)
			{
				return progress.isShowing();
			}
		}

		return false;
	}

	// ================================
	//= Static Lifecycle Methods
	// ================================

	/**
	 * called when an activity stops; checks for exit once none is resumed
	 */
	public static void onActivityStopped()
	{
		// This must pair with onActivityResumed. The count reaches 0 only when every resumed
		// activity has stopped, and only then is the exit check started.
		resumeCount--;
		if (resumeCount == 0)
		{
			ExitCheckTask task = new ExitCheckTask();
			task.execute((Void) null);
		}
	}

	/**
	 * re-syncs bookings when the app resumes
	 */
	public static void onActivityResumed()
	{
		// The startup analytics and trip refresh run only while firstResume is true, and this
		// method sets it to false.
		if (firstResume)
		{
			logger.debug("====VALREDOR APP RESUME====");
			instance.sendStartupAnalytics();

			// Trips are refreshed only when both a stored password and a loaded session exist. The
			// refresh runs silently and writes its results to the cache.
			if (loginPassword != null && session != null)
			{
				logger.debug("====UPDATING TRIPS=====");
				ValredorIntent intent = new ValredorIntent("com.valredor.rider.LookupMyTrips");
				intent.putExtra("userName", loginEmail);
				intent.putExtra("password", loginPassword);
				intent.putExtra("silent", true);
				intent.putExtra("writeCache", true);

				instance.startService(intent);
			}

			firstResume = false;
		}

		// The count is incremented after the first-resume work, on every call.
		resumeCount++;
	}
}

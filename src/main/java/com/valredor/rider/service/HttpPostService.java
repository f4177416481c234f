package com.valredor.rider.service;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.valredor.rider.Valredor;
import com.valredor.rider.ValredorIntent;
import com.valredor.rider.StartupActivity;
import com.valredor.rider.exception.RequestException;
import com.valredor.rider.model.ErrorDetail;
import com.valredor.rider.model.ErrorResponse;
import com.valredor.rider.model.InvalidJsonException;
import com.valredor.rider.model.JsonPayload;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.NoSuchElementException;
import java.util.Scanner;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

/**
 * Template for HTTP POST calls to the webservice
 */
public abstract class HttpPostService extends IntentService {

	/**
	 * Set each time a request is sent; the timing events measure from it.
	 */
	private long requestStartTime;
	
	/**
	 * Default constructor
	 * @param module Name of the module (used to name the worker thread).
	 */
	public HttpPostService(String module) {
		super(module);
	}

	/**
	 * Flag to disable webservice analytics where we don't want it.
	 * @return true to skip the event tracking
	 */
	public boolean isTrackingSkipped() {
		return false;
	}
	
	/**
	 * Add custom data to each analytics event
	 * @param event the event being built
	 * @param request the original request intent
	 */
	public void customizeTrackingEvent(MapBuilder event, Intent request) {
		/* NO-OP */
	}
	
	/**
	 * Build the URL to invoke the webservice. URLs starting with http:// are used as they are.
	 * In debug mode the host is taken from the user's endpoint preferences:
	 * 
	 * {app_endpoint}.northline.example/Rider/{action}
	 * 
	 * @param action the webservice name
	 * @return fully qualified URL.
	 */
	public final String buildUrl(String action) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        String url = action;
        if (!url.startsWith("http://")) {
            // Only TrainStatus reads "status_endpoint"; every other action reads "endpoint". Both
            // default to "wsstage" and take effect only in debug mode.
            String endpoint = action.equals("TrainStatus")
                ? prefs.getString("status_endpoint", "wsstage")
                : prefs.getString("endpoint", "wsstage");
            url = "https://" + (Valredor.debugMode ? endpoint : "services") + ".northline.example/Rider/" + action;
        }

        return url;
	}

	/**
	 * Read an input stream into a string.
	 * @param in The stream to read.
	 */
	private static String readStream(InputStream in) {
		String s = "";
		// Closing the scanner also closes the stream.
		try (Scanner scanner = new Scanner(in, "UTF-8"))
		{
			// "\\A" matches only at the start of input, so the first token is the whole stream. An
			// empty stream has no token, so next() throws and "" is returned.
			s = scanner.useDelimiter("\\A").next();
		} catch ( NoSuchElementException nsee ) { /* NO-OP */ }
		return s;
	}

	/**
	 * Load the JSON payload from the indicated raw resource.
	 * 
	 * @param id the raw resource id.
	 * @return JsonPayload loaded from the resource.
	 */
	final public JsonPayload loadRawJson(int id) {
		Resources res = getResources();
		InputStream in = res.openRawResource(id);
		String body = readStream(in);
        
		return new JsonPayload(body);
	}

	/**
	 * Construct the request parameters as a JsonPayload. The default implementation
	 * flattens the String values of the bundle into a JSON payload.
	 * @param request the original request intent
	 * @param payload the request payload from the HTTP request object
	 * @return fully formed JsonPayload to send to the webservice
	 */
	public JsonPayload buildParams(Intent request, Bundle payload) {
		JsonPayload params = new JsonPayload();
		
		if (payload != null) {
			for (String key : payload.keySet()) {
				// requestTime and _id are never sent. Values that are neither String nor String[]
				// are dropped, and a null bundle gives an empty payload.
				if (!key.equals("requestTime") && !key.equals("_id")) {
					Object o = payload.get(key);
					if (o instanceof String) {
						params.put(key, o.toString());
					}
					else if (o instanceof String[]) {
						params.put(key, (String[])o);
					}
				}
			}
		}

		return params;
	}

	/**
	 * Get the name of the webservice endpoint to invoke.
	 * @return the webservice endpoint to invoke.
	 */
	abstract public String getEndpointName(Intent request);

	/**
	 * Send the HTTP request to the webservice. This method will return the JsonPayload or
	 * throw if something fails.
	 *
	 * @param request the original request intent.
	 * @return JsonPayload received from the webservice.
	 */
	public JsonPayload sendRequest(Intent request) throws IOException {
		requestStartTime = System.currentTimeMillis();
		
		String url = buildUrl(getEndpointName(request));
		
		JsonPayload params = buildParams(request, request.getExtras());
		// Added after buildParams, so they replace any same-named keys a subclass put in.
		params.put("appType", "AND");
		params.put("versionNumber", Valredor.versionName);

		HttpPost post = new HttpPost(url);
		post.addHeader("Content-Type", "application/json");
		StringEntity msg = new StringEntity(params.toString());
		post.setEntity(msg);

		return Valredor.getHttpClient().execute(post);
	}

	/**
	 * Callback to process the JSON response from the webservice.
	 * @param response Original request intent.
	 * @param jsonResponse The JSON response from the webservice.
	 */
	abstract public void onResult(ValredorIntent response, JsonPayload jsonResponse);

	/**
	 * Tracker category description for the webservice activity. Examples include Purchase, Cancel, etc.
	 * @param request Original Intent, in case the service category depends on the request intent. 
	 * @return category
	 */
	abstract protected String getTrackingCategory(Intent request);

	/**
	 * Tracker action description for the webservice activity. Examples include low fare, availability, etc.
	 * @return action
	 */
	abstract protected String getTrackingAction();
	
	/**
	 * Intent to be issued when a request fails
	 * @return Intent reflecting that the service call failed.
	 */
	abstract public ValredorIntent getFailureIntent();
	
	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			// Until startup attributes are loaded, every endpoint but Startup opens
			// StartupActivity instead. The request is not sent, and no result or failure is
			// broadcast.
			if (!getEndpointName(intent).equals("Startup") && Valredor.getStartupAttributes() == null) {
				Intent startup = new Intent(this, StartupActivity.class);
				startup.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// Starting an activity from a service needs a new task
				startup.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(startup);
			}
			else {
				JsonPayload payload = sendRequest(intent);

				EasyTracker tracker = EasyTracker.getInstance(this);
				String action = getTrackingAction();
				// The category/action event is sent unless skipped, while the timing event needs a
				// non-null action. Both go out before onResult, so they are recorded even if
				// onResult fails.
				if (!isTrackingSkipped()) {
					MapBuilder event = MapBuilder.createEvent(getTrackingCategory(intent), action, null, null);
					customizeTrackingEvent(event, intent);
					tracker.send(event.build());
				}
				if (requestStartTime > 0 && action != null) {
					MapBuilder event = MapBuilder.createTiming("Webservices", System.currentTimeMillis() - requestStartTime, action, null);
					tracker.send(event.build());
				}

				// Exceptions thrown by onResult reach the catches below like request failures,
				// most often the final Throwable handler.
				onResult(new ValredorIntent(intent), payload);
			}
		} catch (RequestException e) {
			// For server-reported errors, the tracked label is the description, else the code,
			// else a fixed text. The error is then passed to onServerError.
			ErrorResponse error = e.getErrorResponse();
			Valredor.logger.error("ErrorResponse: " + (error.getError() != null ? error.getError().message : null), e);

			if (requestStartTime > 0) {
				ErrorDetail detail = error.getError();
				String errorMsg = detail == null ? null
					: detail.description != null
					? detail.description
					: detail.code;
				if (errorMsg == null) {
					errorMsg = "Server: Unknown Error";
				}
				
				EasyTracker tracker = EasyTracker.getInstance(this);
				String action = getTrackingAction();
				if (action != null) {
					MapBuilder event = MapBuilder.createEvent(getTrackingCategory(intent), action, errorMsg, null);
					tracker.send(event.build());
				}
			}

			onServerError(new ValredorIntent(intent), error);
		} catch (InvalidJsonException e) {
			ValredorIntent response = getFailureIntent();

			EasyTracker tracker = EasyTracker.getInstance(this);
			String action = getTrackingAction();
			if (action != null) {
				MapBuilder event = MapBuilder.createEvent(getTrackingCategory(intent), action, "Server: Invalid JSON", null);
				tracker.send(event.build());
			}

			Valredor.logger.error("HttpPostService failure: " + response, e);
			// requestTime is echoed back, or 0 when the request lacked it.
			response.putExtra("requestTime", intent.getLongExtra("requestTime", 0));

			// A body not starting with "{" is passed back as the error text. For bodies that look
			// like JSON, the parser message is used instead.
			String body = e.getBody().trim();
			if (!body.startsWith("{")) {
				// Probably not JSON
				response.putExtra("error", body);
			}
			else {
				response.putExtra("error", e.getMessage());
			}
			
			response.copyRequestId(intent);
			LocalBroadcastManager.getInstance(this).sendBroadcast(response);
		} catch (SSLPeerUnverifiedException e) {
			// SSL, unknown-host and timeout errors count as network errors. These catches must
			// precede the Throwable catch, which takes everything else.
			onNetworkError(new ValredorIntent(intent), e);
		} catch (UnknownHostException e) {
			onNetworkError(new ValredorIntent(intent), e);
		} catch (SocketTimeoutException e) {
			onNetworkError(new ValredorIntent(intent), e);
		} catch (Throwable t) {
			// Any other failure is timed from requestStartTime and reported through the subclass's
			// failure intent.
			EasyTracker tracker = EasyTracker.getInstance(this);
			String action = getTrackingAction();
			if (action != null) {
				long duration = System.currentTimeMillis() - requestStartTime;
				MapBuilder event = MapBuilder.createTiming("Webservices", duration, action, "Failure: " + t.getMessage());
				tracker.send(event.build());
			}
			
			ValredorIntent response = getFailureIntent();
			response.copyRequestId(intent);
			Valredor.logger.error("HttpPostService failure: " + response, t);
			response.putExtra("requestTime", intent.getLongExtra("requestTime", 0));
			
			LocalBroadcastManager.getInstance(this).sendBroadcast(response);
		}
	}
	
	/**
	 * Handler for network errors. Includes SSL issues and any other connection
	 * issue that necessitates showing the user a no-internet alert. Inheritors
	 * may override this method and provide more appropriate behavior, if needed.
	 */
	protected void onNetworkError(ValredorIntent response, Exception e) {
		Valredor.logger.error("Error accessing network", e);
		// Sends InternetDownIntent instead of the service's failure intent.
		LocalBroadcastManager
			.getInstance(this)
			.sendBroadcast(new ValredorIntent("com.valredor.rider.InternetDownIntent", response));
	}

	/**
	 * Handler for server errors. By default, sends back
	 * a failureIntent with the error message and code as extras.
	 * 
	 * @param response ValredorIntent to respond with.
	 * @param error Server error detail
	 */
	protected void onServerError(ValredorIntent response, ErrorResponse error) {
		// Subclasses that override this send no failure broadcast unless they send one themselves.
		ValredorIntent failure = getFailureIntent();
		failure.copyRequestId(response);
		
		ErrorDetail detail = error.getError();
		// Without an error detail, the failure is sent with no error extras.
		if (detail != null) {
			failure.putExtra("error", detail.message);
			failure.putExtra("errorCode", detail.code);
		}
		
		LocalBroadcastManager.getInstance(this).sendBroadcast(failure);
	}
	
}

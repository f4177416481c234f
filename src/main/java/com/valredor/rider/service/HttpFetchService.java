/*
 * Posts the default body to a URL given in the request's "url" extra and answers with an
 * HttpFetchResult. Every failure path that uses getFailureIntent reports InternetDownIntent.
 */
package com.valredor.rider.service;

import android.content.Intent;

import com.valredor.rider.ValredorIntent;
import com.valredor.rider.model.HttpFetchResult;
import com.valredor.rider.model.JsonPayload;

public class HttpFetchService extends HttpPostService {

	private String url = null;

	public HttpFetchService() {
		super(HttpFetchService.class.getSimpleName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		url = intent.getStringExtra("url");
		super.onHandleIntent(intent);
	}

	@Override
	public final String getEndpointName(Intent request) {
		return url;
	}

	@Override
	public final void onResult(ValredorIntent response, JsonPayload jsonResponse) {
		response.respond(this, new HttpFetchResult(jsonResponse));
	}

	@Override
	public final ValredorIntent getFailureIntent() {
		return new ValredorIntent("com.valredor.rider.InternetDownIntent");
	}

	@Override
	protected final String getTrackingAction() {
		// A null action stops the base class from sending timing and error events.
		return null;
	}

	@Override
	protected final String getTrackingCategory(Intent request) {
		return null;
	}

}

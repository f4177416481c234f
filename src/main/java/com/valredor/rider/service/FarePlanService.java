/*
 * Looks up available journeys and fares for one leg of the current itinerary, in one of two modes
 * chosen by the request. A plain search answers with the FarePlan. When the request carries a
 * stored Journey, the plan is searched for that same journey, which is rebuilt, stored on the
 * itinerary and announced by a LookupJourneyResponse broadcast. buildParams records the mode in
 * originalJourney, and onResult and getFailureIntent read it later. Accommodation details that the
 * plan refers to are fetched into the shared cache first.
 */
package com.valredor.rider.service;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.valredor.rider.Valredor;
import com.valredor.rider.ValredorIntent;
import com.valredor.rider.R;
import com.valredor.rider.exception.RetrievalException;
import com.valredor.rider.model.AccommodationCache;
import com.valredor.rider.model.AccommodationDetails;
import com.valredor.rider.model.Itinerary;
import com.valredor.rider.model.FarePlan;
import com.valredor.rider.model.FareQuery;
import com.valredor.rider.model.InvalidJsonException;
import com.valredor.rider.model.JsonPayload;
import com.valredor.rider.model.Journey;
import com.valredor.rider.model.Segment;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.net.URLEncoder;
import java.util.HashMap;

public class FarePlanService extends HttpPostService {

	/**
	 * Null in plain-search mode. It is reset on every request, so a journey from an earlier intent
	 * handled by this instance never carries over into the next.
	 */
	private Journey originalJourney;
	
	public FarePlanService() {
		super(FarePlanService.class.getSimpleName());
	}

	@Override
	public final JsonPayload buildParams(Intent request, Bundle payload) {
		Object response = Valredor.getResponse(request);
		
		// Remember the original journey for later; a plain search clears the one of an earlier request
		if (response instanceof Journey) {
			originalJourney = (Journey)response;
		}
		else {
			originalJourney = null;
		}
		
		// LegReturn selects the return leg's payload; a missing or false value means the outbound
		// leg. All other request extras are ignored.
		return payload.getBoolean("LegReturn", false)
			? Valredor.getItinerary().getReturnPayload()
			: Valredor.getItinerary().getOutboundPayload();
	}

    @Override
    public final String getEndpointName(Intent request) {
        return "FarePlan";
    }

	@Override
	public final void onResult(ValredorIntent intent, JsonPayload payload) {
		// Tracking is skipped in the base class, so this is the only category/action event for the
		// lookup. The base class still sends the timing event.
		if (intent.hasExtra("isModify")) {
			EasyTracker.getInstance(this).send(MapBuilder.createEvent("Modify", "availability", null, null).build());
		}
		else {
			EasyTracker.getInstance(this).send(MapBuilder.createEvent("Purchase", "availability", null, null).build());
		}

		FarePlan plan = new FarePlan(payload);
        plan.init(this);
        plan.initFares(this);
        
        // Find any accommodation data that needs to be retrieved from the server
        HashMap<String, String> accommodationParams = plan.getAccommodationParams();
        AccommodationCache accommodations = Valredor.getAccommodationIndex();
    	String baseUrl = Valredor.getStartupAttributes().getBaseUrl(this);
        // Each code missing from the cache costs one blocking HTTP GET on the worker thread;
        // cached codes are not fetched again.
        for (String code : accommodationParams.keySet()) {
            // If the data is cached, don't bother retrieving it again
            if (!accommodations.contains(code)) {
                String url = baseUrl + URLEncoder.encode(accommodationParams.get(code));
                
                try {
					JsonPayload accommodationPayload = Valredor.getHttpClient().getJson(url, true);
					AccommodationDetails details = new AccommodationDetails(code, accommodationPayload);
			        accommodations.add(details);
				} catch (InvalidJsonException e) {
					Valredor.logger.warn("Northline not returning valid JSON for accomodation " + code);
					Valredor.logger.warn(e.getBody());
					// Any failure aborts the whole lookup. The RetrievalException leaves onResult
					// and is handled by HttpPostService.onHandleIntent, so no partial plan is
					// sent.
					throw new RetrievalException("Failure retrieving accomodation details from Northline");
				} catch (Throwable t) {
					Valredor.logger.error("Throwable", t);
					throw new RetrievalException("Failure retrieving accomodation details from Northline", t);
				}
            }
        }

		if (originalJourney != null) {
			FareQuery query = Valredor.getItinerary().getFareQuery();
			int index = 0;
			Journey newJourney = null;
			for (Journey journey : plan.getJourneys()) {
				journey.setQuery(query.origin, query.destination);
				// Only the first matching journey is used. index is its position in getJourneys(),
				// which the build methods use to rebuild that journey from the plan.
				if (journey.matches(originalJourney)) {
					// Matching journey found, rebuild it from the plan.
					if (originalJourney.alternate) {
						newJourney = Valredor.getItinerary().buildAlternateJourney(plan, index);
						newJourney.alternate = originalJourney.alternate;
					}
					else {
						newJourney = Valredor.getItinerary().buildJourney(plan, index);
						newJourney.alternate = originalJourney.alternate;
					}
					
					// Carry each segment's values over from the original journey.
					for (int i = 0; i < newJourney.segments.size(); i++) {
						Segment newSegment = newJourney.segments.get(i);
						Segment oldSegment = originalJourney.segments.get(i);
						
						newSegment.update(oldSegment.departureDate, oldSegment.arrivalDate);
					}
					
					Valredor.getItinerary().setJourney(newJourney);
					Valredor.storeResponse(intent, newJourney);

					// The journey reaches receivers through the response stored just above; the
					// broadcast itself carries only the request id.
					ValredorIntent response = new ValredorIntent("com.valredor.rider.LookupJourneyResponse");
					response.copyRequestId(intent);

					LocalBroadcastManager.getInstance(this).sendBroadcast(response);
					return;
				}
				index++;
			}

			ValredorIntent response = new ValredorIntent("com.valredor.rider.LookupJourneyFailed");
			response.copyRequestId(intent);

			LocalBroadcastManager.getInstance(this).sendBroadcast(response);
		}
		else {
			Itinerary booking = Valredor.getItinerary();
			// With no itinerary nothing is broadcast, so the caller gets neither a response nor a
			// failure.
			if (booking != null) {
				FareQuery query = booking.getFareQuery();
				plan.setQuery(query.origin, query.destination);
				
				intent.respond(this, plan);
			}
		}
	}

	@Override
	public final ValredorIntent getFailureIntent() {
		// Depends on the mode set by buildParams: a journey lookup fails with LookupJourneyFailed,
		// and a plain search fails with FareSearchFailed.
		return originalJourney != null
			? new ValredorIntent("com.valredor.rider.LookupJourneyFailed")
			: new ValredorIntent("com.valredor.rider.FareSearchFailed");
	}

	@Override
	protected final String getTrackingAction() {
		return getString(R.string.ga_action_availability);
	}

	@Override
	protected final String getTrackingCategory(Intent request) {
		return request.hasExtra("isModify")
			? getString(R.string.ga_category_modify)
			: getString(R.string.ga_category_purchase);
	}

	/**
	 * onResult sends this lookup's category/action event itself, so the base class sends none.
	 */
	@Override
	public final boolean isTrackingSkipped() {
		return true;
	}
}

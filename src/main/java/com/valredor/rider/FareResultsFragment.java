package com.valredor.rider;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.valredor.rider.model.Itinerary;
import com.valredor.rider.model.FarePlan;
import com.valredor.rider.model.Journey;
import com.valredor.rider.util.DateFormatter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The journeys of a fare plan, one row each with times, summary and fare. The action bar's sort
 * list picks the order: 0 fare, 1 departure, 2 duration. Choosing a journey books it into the
 * itinerary and goes on to its trip options, while its availability is checked again
 * (LookupJourneyResponse, handled there).
 */
public class FareResultsFragment extends ListFragment implements ActionBar.OnNavigationListener, Comparator<Journey> {
    private FarePlan plan;
    private boolean legReturn;
    /**
     * The plan's journeys in the order shown.
     */
    private List<Journey> journeys;
    /**
     * Position of the sort list the journeys are sorted by.
     */
    private int order;

    /**
     * May come before the fragment is attached; the plan is then shown once it is.
     */
    public final void setFarePlan(FarePlan plan, boolean legReturn) {
        this.plan = plan;
        this.legReturn = legReturn;
        journeys = new ArrayList<Journey>(plan.getJourneys());
        if (getActivity() != null) {
            showJourneys();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (journeys != null) {
            showJourneys();
        }
    }

    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
        if (journeys != null) {
            sortResults(itemPosition);
        }
        return true;
    }

    public final void sortResults(int order) {
        this.order = order;
        Collections.sort(journeys, this);
        showJourneys();
    }

    @Override
    public int compare(Journey a, Journey b) {
        if (order == 0) {
            return fare(a).compareTo(fare(b));
        } else if (order == 1) {
            return a.getDepartureDate().compareTo(b.getDepartureDate());
        }
        return Long.valueOf(duration(a)).compareTo(Long.valueOf(duration(b)));
    }

    /**
     * The journey's price for all passengers; none counts as nothing.
     */
    private static BigDecimal fare(Journey journey) {
        return journey.price != null ? journey.price : BigDecimal.ZERO;
    }

    private static long duration(Journey journey) {
        return journey.getArrivalDate().getTime() - journey.getDepartureDate().getTime();
    }

    private void showJourneys() {
        setListAdapter(new ArrayAdapter<Journey>(getActivity(), android.R.layout.simple_list_item_2,
                android.R.id.text1, journeys) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                Journey journey = getItem(position);
                ((TextView) row.findViewById(android.R.id.text1)).setText(
                        DateFormatter.formatTime(journey.getDepartureDate()) + " - "
                                + DateFormatter.formatTime(journey.getArrivalDate()));
                ((TextView) row.findViewById(android.R.id.text2)).setText(
                        journey.getSummary() + "  " + Valredor.formatCurrency(journey.price));
                return row;
            }
        });
    }

    @Override
    public void onListItemClick(ListView list, View row, int position, long id) {
        Itinerary itinerary = Valredor.getItinerary();
        Journey journey = itinerary.buildJourney(plan, plan.getJourneys().indexOf(journeys.get(position)));
        itinerary.setJourney(journey);

        Bundle extras = getActivity().getIntent().getExtras();
        // A fare plan lookup with the journey as its stored object checks that journey again.
        ValredorIntent lookup = new ValredorIntent("com.valredor.rider.LookupFarePlan");
        if (extras != null) {
            lookup.putExtras(extras);
        }
        lookup.putExtra("LegReturn", legReturn);
        Valredor.storeResponse(lookup, journey);
        getActivity().startService(lookup);

        ValredorIntent options = new ValredorIntent("com.valredor.rider.ShowTripOptions");
        if (extras != null) {
            options.putExtras(extras);
        }
        options.putExtra("LegReturn", legReturn);
        startActivity(options);
    }
}

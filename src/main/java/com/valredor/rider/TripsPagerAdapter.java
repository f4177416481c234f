package com.valredor.rider;

import android.app.Activity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.valredor.rider.model.Segment;
import com.valredor.rider.ui.TripTeaser;

import java.util.List;

/**
 * The home screen's trips: one teaser card per segment of the signed-in user's trips.
 */
public class TripsPagerAdapter extends BasePagerAdapter {
    private final List<Segment> segments;

    /**
     * The pages are plain views, so the fragment manager is not needed.
     */
    public TripsPagerAdapter(FragmentManager fragmentManager, List<Segment> segments) {
        this.segments = segments;
    }

    @Override
    public int getCount() {
        return segments.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Activity activity = (Activity) container.getContext();
        TripTeaser teaser = (TripTeaser) LayoutInflater.from(activity).inflate(R.layout.trip_teaser, container, false);
        teaser.bindSegment(activity, segments.get(position));
        container.addView(teaser);
        return teaser;
    }
}

package com.valredor.rider;

import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valredor.rider.model.JsonPayload;

import java.util.List;

/**
 * The station's opening hours, one page per entry of Station.getHours(), titled with the entry's
 * label (e.g. "Ticket office") and showing its days and times.
 */
public class HoursPagerAdapter extends BasePagerAdapter {
    private final List<JsonPayload> hours;

    /**
     * The pages are plain views, so the fragment manager is not needed.
     */
    public HoursPagerAdapter(StationDetailActivity activity, FragmentManager fragmentManager) {
        this.hours = activity.station.getHours();
    }

    /**
     * @return the page shown first
     */
    public final int getInitialPage() {
        return 0;
    }

    @Override
    public int getCount() {
        return hours.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return hours.get(position).getString("label");
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        TextView page = new TextView(container.getContext());
        JsonPayload entry = hours.get(position);
        page.setText(entry.getString("days") + " " + entry.getString("open") + " - " + entry.getString("close"));
        container.addView(page);
        return page;
    }
}

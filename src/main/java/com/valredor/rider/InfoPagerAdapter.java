package com.valredor.rider;

import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valredor.rider.db.Entity;
import com.valredor.rider.db.Station;
import com.valredor.rider.db.StationFeature;
import com.valredor.rider.db.ViewTag;

import java.util.ArrayList;
import java.util.List;

/**
 * The station details' info pages: the address, then one page per section (StationHeader) listing
 * the station's features under it. A feature opens its amenity or info page, else the section's
 * popup text (its info file) in a dialog; one with none of these takes no taps.
 */
public class InfoPagerAdapter extends BasePagerAdapter {
    private final Station station;

    /** the sections the station has features in, in table order */
    private final List<Entity> headers = new ArrayList<Entity>();

    /** the station's features of each section */
    private final List<List<StationFeature>> features = new ArrayList<List<StationFeature>>();

    /**
     * The pages are plain views, so the fragment manager is not needed.
     */
    public InfoPagerAdapter(FragmentManager fragmentManager, Station station) {
        this.station = station;
        for (Entity header : Valredor.getStationHeaderTable().getAll()) {
            List<StationFeature> listed = new ArrayList<StationFeature>();
            for (Entity row : Valredor.getStationFeatureTable().getAll()) {
                StationFeature feature = (StationFeature) row;
                if (feature.header.equals(header.code) && station.hasFeature(feature.code)) {
                    listed.add(feature);
                }
            }
            if (!listed.isEmpty()) {
                headers.add(header);
                features.add(listed);
            }
        }
    }

    /**
     * @return the page shown first
     */
    public final int getInitialPage() {
        return 0;
    }

    @Override
    public int getCount() {
        return 1 + headers.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return position == 0 ? "Address" : headers.get(position - 1).name;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page;
        if (position == 0) {
            page = new TextView(container.getContext());
            ((TextView) page).setText(station.getAddress());
        } else {
            LinearLayout list = new LinearLayout(container.getContext());
            list.setOrientation(LinearLayout.VERTICAL);
            String popup = Valredor.readInfoFile(headers.get(position - 1).code + "PopupText");
            for (StationFeature feature : features.get(position - 1)) {
                // The row's onClick is the activity's showMessage, which reads the tag.
                TextView row = (TextView) LayoutInflater.from(container.getContext()).inflate(R.layout.station_feature, list, false);
                ViewTag tag = new ViewTag();
                tag.amenity = feature.amenity;
                tag.infoPage = feature.infoPage;
                tag.title = feature.name;
                tag.message = popup;
                row.setText(feature.name);
                row.setTag(tag);
                row.setClickable(tag.amenity != null || tag.infoPage != null || popup != null);
                list.addView(row);
            }
            page = list;
        }
        container.addView(page);
        return page;
    }
}

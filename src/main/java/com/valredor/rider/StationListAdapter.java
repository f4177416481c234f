package com.valredor.rider;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.valredor.rider.db.Station;
import com.valredor.rider.db.StationContentProvider;

/**
 * Rows of a station list: the station's label and a favourite check box tagged with its code,
 * which calls the screen's favoriteClick.
 */
public class StationListAdapter extends CursorAdapter {

    public StationListAdapter(Context context) {
        super(context, null, 0);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.station_list_item, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        Station station = new Station(cursor);
        ((TextView) view.findViewById(android.R.id.text1)).setText(station.getLabel());
        CheckBox favorite = (CheckBox) view.findViewById(android.R.id.checkbox);
        favorite.setChecked(station.favorite);
        favorite.setTag(station.code);
    }

    /**
     * Stores the flag; the provider's change notice reloads the lists.
     */
    public final void setFavorite(String stationCode, boolean favorite) {
        StationContentProvider.setFavorite(mContext, stationCode, favorite);
    }
}

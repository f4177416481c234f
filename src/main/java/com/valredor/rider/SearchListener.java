package com.valredor.rider;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.ListView;

import com.valredor.rider.db.DatabaseHelper;
import com.valredor.rider.db.StationContentProvider;

/**
 * A list of stations from the station provider (loader 0), narrowed by the search text it is
 * given. Picking a station returns its code to the caller in picker mode and opens its details
 * otherwise.
 */
public abstract class SearchListener extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * The search text; null or empty lists every station of the list.
     */
    private CharSequence search;

    /**
     * @return the list's own condition on the stations table, or null for all stations
     */
    abstract String getSelection();

    /**
     * @return the columns the list is sorted by
     */
    abstract String getSortOrder();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setListAdapter(new StationListAdapter(getActivity()));
        getLoaderManager().initLoader(0, null, this);
    }

    /**
     * Lists the stations whose code, name or city contains the text.
     */
    public void onSearch(CharSequence text) {
        search = text;
        if (isAdded()) {
            getLoaderManager().restartLoader(0, null, this);
        }
    }

    /**
     * Passes a new search text to this list; null clears it.
     */
    public final void notifyListener(CharSequence text) {
        onSearch(text);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String selection = getSelection();
        String[] selectionArgs = null;
        if (search != null && search.length() > 0) {
            String like = "%" + search.toString().trim() + "%";
            String match = "(_id LIKE ? OR station_name LIKE ? OR city LIKE ?)";
            selection = selection == null ? match : "(" + selection + ") AND " + match;
            selectionArgs = new String[] { like, like, like };
        }
        return new CursorLoader(getActivity(), StationContentProvider.CONTENT_URI,
                DatabaseHelper.SUMMARY_PROJECTION, selection, selectionArgs, getSortOrder());
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        ((StationListAdapter) getListAdapter()).swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        ((StationListAdapter) getListAdapter()).swapCursor(null);
    }

    @Override
    public void onListItemClick(ListView list, View row, int position, long id) {
        Cursor cursor = (Cursor) getListAdapter().getItem(position);
        String stationCode = cursor.getString(cursor.getColumnIndex("_id"));

        Activity activity = getActivity();
        boolean picker = activity instanceof StationPickerActivity
                ? ((StationPickerActivity) activity).isPicker()
                : ((StationSearchActivity) activity).isPicker();
        if (picker) {
            Intent result = new Intent();
            result.putExtra("stationCode", stationCode);
            activity.setResult(Activity.RESULT_OK, result);
            activity.finish();
        } else {
            Intent details = new Intent("com.valredor.rider.ShowStationDetails");
            details.putExtra("stationCode", stationCode);
            startActivity(details);
        }
    }
}

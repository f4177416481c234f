/*
 * Connects a search EditText and a clear icon to a SearchListener once inflation finishes. Text
 * changes, editor actions and clear taps each get a listener object built with this box.
 * notifyListener forwards the search text to the listener if it is still reachable. The
 * WeakReference means this box does not keep the listener alive.
 */
package com.valredor.rider.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.ImageView;

import com.valredor.rider.R;
import com.valredor.rider.SearchListener;

import java.lang.ref.WeakReference;

/**
 * Search box that passes the entered station search text on to a weakly held listener.
 *
 */
public class StationSearchBox extends BaseRelativeLayout {

	private WeakReference<SearchListener> listener;

	public StationSearchBox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Passing null first sends a null search to the listener already set. It then stores a
	 * reference to null, so later notifications do nothing.
	 */
	public final void setListener(SearchListener listener) {
		if (listener == null) {
			notifyListener(null);
		}

		this.listener = new WeakReference<SearchListener>(listener);
	}

	/**
	 * Does nothing before any setListener call, or once the referenced listener has been
	 * collected.
	 */
	public final void notifyListener(CharSequence search) {
		if (listener != null) {
			SearchListener delegate = listener.get();
			if (delegate != null) {
				delegate.onSearch(search);
			}
		}
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();

		// Both ids must exist in the inflated layout, since the results are used without null
		// checks.
		final EditText editText = (EditText) findViewById(R.id.searchEditText);

		ImageView clearSearchView = (ImageView) findViewById(R.id.search_clear);
		clearSearchView.setOnClickListener(new ClearClickListener(this, editText));

		editText.addTextChangedListener(new SearchTextWatcher(this));

		editText.setOnEditorActionListener(new SearchEditorActionListener(this));
	}
}

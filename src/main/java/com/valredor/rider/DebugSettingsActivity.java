/*
 * Shows the debug preference screen with a titled action bar whose home button closes it. Every
 * pause resets the shared HTTP client and sends startup analytics again, so settings edited here
 * are in place for the next request.
 */
package com.valredor.rider;

import android.os.Bundle;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;

public class DebugSettingsActivity extends SherlockPreferenceActivity {
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		ActionBar actionbar = getSupportActionBar();
		// Clears only the show-title flag and leaves the other display flags alone; the calls
		// below then set home-as-up and the title.
		actionbar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_TITLE);
		actionbar.setDisplayHomeAsUpEnabled(true);
		actionbar.setDisplayShowTitleEnabled(true);
		actionbar.setTitle(getString(R.string.debug_settings));
		addPreferencesFromResource(R.layout.debug);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
		}
		return false;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		Valredor.resetHttpClient();
		Valredor.getInstance().sendStartupAnalytics();
	}
}

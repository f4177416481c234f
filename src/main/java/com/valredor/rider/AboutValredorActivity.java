/*
 * About screen that shows the installed version and sends its buttons to outside content. onCreate
 * fills the version field once. Each button handler builds a view intent for a fixed address,
 * either through openWebPage or as a plain ACTION_VIEW intent that the system resolves.
 * openWebPage hands the page and a title to the in-app web activity. The screen declares no
 * broadcast actions and adds no menu items.
 */
package com.valredor.rider;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.actionbarsherlock.view.Menu;

public class AboutValredorActivity extends BaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.about_valredor_title);
		setContentView(R.layout.about_valredor);
		
		// Stays empty if the package lookup fails, because the catch below swallows every
		// Throwable and the field is still set.
		String version = "";
		
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			if (Valredor.debugMode) {
				// In debug mode the build number is appended; e.g. versionName "2.1" with
				// versionCode 45 shows "2.1 (45)".
				version += " (" + getPackageManager().getPackageInfo(getPackageName(), 0).versionCode + ")";
			}
		} catch (Throwable t) {
		}
		
        getFormView().setValue(R.id.version, version);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Adds no menu items on this screen
		return true;
	}
	
	@Override
	protected final void handleBroadcast(Context context, Intent intent) {
	}
	
	@Override
	protected final String[] getBroadcastActions() {
		return null;
	}	
	
	/**
	 * Starts the web screen by its action name, passing the title's string resource as an extra
	 * and the page as the intent data. As a ValredorIntent it also carries a timestamp "_id"
	 * extra.
	 */
	private void openWebPage(int titleId, String url) {
    	ValredorIntent intent = new ValredorIntent("com.valredor.rider.ShowWebActivity");
    	intent.putExtra("titleResourceId", titleId);
    	intent.setData(Uri.parse(url));
    	startActivity(intent);
	}
	
	// If the user presses the Contact Us button
    public void onContactUs(View v) {
    	openWebPage(R.string.contact_us, "http://contactus.examplerail.example");
    }

	// If the user presses the Privacy Policy button
    public void onPrivacyPolicy(View v) {
    	showPrivacyPolicy(v);
    }

    // If the user presses the Terms of Use button
    public void onTermsOfUse(View v) {
    	openWebPage(R.string.terms_of_use, "http://www.examplerail.example/servlet/ContentServer?pagename=am/MobilePopup&cid=1237608325822&tname=Detail");
    }

    // If the user presses the Carbon Fund button
    public void onCarbonFund(View v) {
    	openWebPage(R.string.carbon_fund, "http://www.carbonfund.org/examplerail");
    }
    
    public void onFacebook(View v) {
    	// The package lookup throws when the app is not installed, and startActivity throws if
    	// nothing handles the profile link. Either way the catch opens the public web page
    	// instead.
    	try {
    		getPackageManager().getPackageInfo("com.facebook.katana", 0);
    		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://profile/1000000000"))); 
    	} catch (Exception e) {
    		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.facebook.com/ExampleRail")));
    	}
    }
    
    /**
     * Plain view intents like this let the system pick a browser or a registered app, with no
     * installed-app check as in onFacebook.
     */
    public void onTwitter(View v) {
    	startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://twitter.com/ExampleRail")));
    }
    
    public void onGoogle(View v) {
    	startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://plus.google.com/100000000000000000000")));
    }
    
    public void onYouTube(View v) {
    	startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/user/ExampleRailOfficial")));
    }
}

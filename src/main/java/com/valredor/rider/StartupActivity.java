/*
 * Splash screen that either skips to the home screen or waits for startup data loaded by a
 * background service. onCreate bypasses the splash when cached startup attributes exist, are
 * unexpired and the stored last_db_upgrade is at least 5. Each onResume starts LoadStartupIntent,
 * and handleBroadcast moves to HomeActivity on StartupComplete or shows a network-required dialog
 * on failure.
 */
package com.valredor.rider;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Window;

import com.actionbarsherlock.app.ActionBar;
import com.valredor.rider.db.DatabaseHelper;
import com.valredor.rider.model.StartupAttributes;

public class StartupActivity extends BaseActivity {
    
    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        
        StartupAttributes attributes = Valredor.getStartupAttributes ();
        
        /*
         * Create the database helper before reading "last_db_upgrade".
         */
        new DatabaseHelper (this);
        
        SharedPreferences prefs = PreferenceManager
            .getDefaultSharedPreferences (this);
        // Defaults to 0 when the preference was never written, so without a recorded upgrade the
        // bypass below is not taken.
        int last_db_upgrade = prefs.getInt ("last_db_upgrade", 0);
        
        if ((attributes != null) && (!attributes.isExpired ())
            && (last_db_upgrade >= 5)) {
            /*
             * The attributes are non-null and not expired, so we can bypass the
             * normal flow with the splash screen.
             */
            goHome (false);
            finish ();
        }
        
        ActionBar actionBar = getSupportActionBar ();
        if (actionBar != null) {
            actionBar.hide ();
        }
        
        setContentView (R.layout.loading);
    }
    
    @Override
    public final void onInitialize () {
        requestWindowFeature (Window.FEATURE_NO_TITLE);
    }
    
    @Override
    public void onResume () {
        super.onResume ();
        
        Valredor.logger.debug ("-----------------STARTUP ACTIVITY------------------");
        
        ValredorIntent intent = new ValredorIntent (
            "com.valredor.rider.LoadStartupIntent");
        intent.copyRequestId (getIntent ());
        startService (intent);
    }
    
    @Override
    protected final void handleBroadcast(Context context, Intent intent) {
        if ("com.valredor.rider.StartupComplete".equals (intent.getAction ())) {
            Intent nextIntent = new Intent (this, HomeActivity.class);
            // FLAG_ACTIVITY_CLEAR_TOP makes an existing HomeActivity in the task come to the front
            // with the activities above it removed.
            nextIntent.addFlags (Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity (nextIntent);
            overridePendingTransition (R.animator.in_from_right,
                R.animator.out_to_left);
            finish ();
        } else if ("com.valredor.rider.LoadStartupFailedIntent".equals (intent
            .getAction ())) {
            Valredor.showResourceDialog (this, R.string.error_title,
                R.string.network_required_message, true);
        }
    }
    
    @Override
    public void finish () {
        
        super.finish ();
        // Every finish, including the bypass in onCreate and the move after StartupComplete, uses
        // the same right-to-left slide transition.
        overridePendingTransition (R.animator.in_from_right,
            R.animator.out_to_left);
    }
    
    @Override
    protected final String [] getBroadcastActions () {
        return new String [] { "com.valredor.rider.LoadStartupFailedIntent",
            "com.valredor.rider.StartupComplete" };
    }
}

package com.valredor.rider;

import net.hockeyapp.android.CrashManagerListener;

/**
 * Listener handed to the crash reporter when the home screen resumes in debug builds. It keeps
 * the reporter's defaults.
 */
public class AccountUpdateListener extends CrashManagerListener {

    public AccountUpdateListener(HomeActivity activity) {
    }
}

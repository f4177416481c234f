package com.valredor.rider;

/**
 * Listener handed to the crash reporter when the home screen resumes in debug builds. The crash
 * reporter stand-in never calls back, so it has nothing to do.
 */
public class CrashListener {

    public CrashListener(HomeActivity activity) {
    }
}

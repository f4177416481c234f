package com.valredor.rider;

import android.os.AsyncTask;

/**
 * Started when the last resumed screen pauses. If no screen has resumed after a short wait, the
 * app has left the foreground, and the next resume counts as a first resume again.
 */
public class ExitCheckTask extends AsyncTask<Void, Void, Void> {
    /**
     * Longer than the gap between one screen pausing and the next one resuming.
     */
    private static final long DELAY_MILLIS = 2000;

    @Override
    protected Void doInBackground(Void... params) {
        try {
            Thread.sleep(DELAY_MILLIS);
        } catch (InterruptedException e) {
            // checked on the main thread all the same
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (Valredor.resumeCount == 0) {
            Valredor.firstResume = true;
        }
    }
}

package com.valredor.rider;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Shows a page's loading progress in the web screen's progress bar.
 */
public class WebProgressChromeClient extends WebChromeClient {
    private final WebActivity activity;

    public WebProgressChromeClient(WebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        activity.setLoadProgress(newProgress);
    }
}

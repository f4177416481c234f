package com.valredor.rider;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps links inside the web screen and hides its progress bar once a page has loaded.
 */
public class WebPageViewClient extends WebViewClient {
    private final WebActivity activity;

    public WebPageViewClient(WebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        activity.setLoadProgress(100);
    }
}

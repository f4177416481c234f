package com.valredor.rider;

import android.webkit.WebChromeClient;

/**
 * The web screen's first chrome client; WebProgressChromeClient replaces it straight away and
 * does the work.
 */
public class WebPageChromeClient extends WebChromeClient {

    public WebPageChromeClient(WebActivity activity) {
    }
}

package com.valredor.rider.model;

import android.content.Context;
import android.preference.PreferenceManager;

import com.valredor.rider.Valredor;

/**
 * URLs of the content server.
 */
public final class ServerUrls {
    /**
     * Content server host of release builds, and of debug builds without a cms_server setting.
     */
    public static final String DEFAULT_CMS_SERVER = "www.rail-operator.example";

    private ServerUrls() {
    }

    /**
     * The content server URL up to its query, to which callers append "pagename=...". Debug
     * builds take the host from the cms_server preference.
     */
    public static String getBaseUrl(Context context) {
        String host = Valredor.debugMode
                ? PreferenceManager.getDefaultSharedPreferences(context).getString("cms_server", DEFAULT_CMS_SERVER)
                : DEFAULT_CMS_SERVER;
        return "http://" + host + "/servlet/ContentServer?";
    }
}

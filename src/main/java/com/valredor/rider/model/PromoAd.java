package com.valredor.rider.model;

import android.graphics.Bitmap;

import java.util.Iterator;

/**
 * One promotion of the home screen: {"description", "url", "external" (HomeActivity.showAd opens
 * the url in the app when true, in the browser when false), "images" {density in dpi: image URL},
 * e.g. {"160": ..., "320": ...}}.
 */
public class PromoAd {
    /** the downloaded image, when there is one */
    public Bitmap image;
    public CharSequence description;
    public String url;
    public boolean external;
    private JsonPayload images;

    public PromoAd(JsonPayload json) {
        description = json.getString("description");
        url = json.getString("url");
        external = json.getBoolean("external", false);
        images = json.getJsonObject("images");
    }

    /**
     * The URL of the image for the density nearest dpi; "" without images.
     */
    public String getUrl(int dpi) {
        String url = "";
        int nearest = Integer.MAX_VALUE;
        for (Iterator<String> keys = images == null ? null : images.keys(); keys != null && keys.hasNext();) {
            String key = keys.next();
            int distance = Math.abs(Integer.parseInt(key) - dpi);
            if (distance < nearest) {
                nearest = distance;
                url = images.getString(key);
            }
        }
        return url;
    }
}

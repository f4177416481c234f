package com.valredor.rider.model;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.valredor.rider.R;
import com.valredor.rider.Valredor;
import com.valredor.rider.util.FileUtil;

import java.io.File;
import java.util.Date;

/**
 * The two promotions of the home screen. The content server's promo info page holds them as
 * JSON text in its Body: {"expires" (yyyy-MM-dd'T'HH:mm:ss), "left" {PromoAd}, "right"
 * {PromoAd}}. Kept in files/promos: promos.json (that JSON), left.png and right.png.
 */
public class PromoContent {
    /** the left promotion */
    public PromoAd firstAd;
    /** the right promotion */
    public PromoAd secondAd;
    private Date expires;
    private JsonPayload json;

    public PromoContent(JsonPayload json) {
        this.json = json;
        expires = json.getDate("expires");
        firstAd = new PromoAd(json.getJsonObject("left"));
        secondAd = new PromoAd(json.getJsonObject("right"));
    }

    /**
     * The built-in promotions, until the server's arrive: the app's name, no image.
     */
    public PromoContent(Context context) {
        this(new JsonPayload().putObject("left", builtIn(context)).putObject("right", builtIn(context)));
    }

    private static JsonPayload builtIn(Context context) {
        return new JsonPayload().putString("description", context.getString(R.string.app_name));
    }

    /**
     * The promotions kept in files/promos with their images, or null when none are kept or they
     * can't be read.
     */
    public static PromoContent loadCached() {
        File directory = new File(Valredor.getInstance().getFilesDir(), "promos");
        try {
            byte[] data = FileUtil.readBytes(new File(directory, "promos.json"));
            if (data == null) {
                return null;
            }
            PromoContent content = new PromoContent(new JsonPayload(new String(data, "UTF-8")));
            content.firstAd.image = BitmapFactory.decodeFile(new File(directory, "left.png").getPath());
            content.secondAd.image = BitmapFactory.decodeFile(new File(directory, "right.png").getPath());
            return content;
        } catch (Exception e) {
            Valredor.logger.error("Unreadable promos", e);
            return null;
        }
    }

    public boolean isExpired() {
        return expires != null && expires.before(new Date());
    }

    /**
     * The JSON the promotions were read from, as kept in promos.json.
     */
    @Override
    public String toString() {
        return json.toString();
    }
}

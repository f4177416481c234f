package com.valredor.rider.model;

import android.text.TextUtils;

import com.valredor.rider.Valredor;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A frequently asked question: its title, and the page answering it.
 */
public class Faq {
    public String title;
    public String url;

    public Faq(JsonPayload json) {
        title = json.getString("title");
        url = json.getString("url");
    }

    /**
     * The FAQs filed under a code: the content server's info page of that code, whose Body holds
     * them as JSON text, [{"title", "url"}].
     */
    public static List<Faq> lookup(String code) throws IOException, JSONException {
        JsonPayload page = Valredor.getHttpClient().getJson(ServerUrls.getBaseUrl(Valredor.getInstance())
            + "pagename=am/AM_Snippet_C/InfoPageJSON&cid=" + code, true);
        JsonPayload first = (JsonPayload) page.getList("InformationPage").get(0);
        JSONArray entries = new JSONArray(first.getString("Body"));
        List<Faq> faqs = new ArrayList<Faq>();
        for (int i = 0; i < entries.length(); i++) {
            faqs.add(new Faq(new JsonPayload(entries.getJSONObject(i))));
        }
        return faqs;
    }

    /**
     * One question is one page, whichever code lists it.
     */
    @Override
    public boolean equals(Object other) {
        return other instanceof Faq && TextUtils.equals(url, ((Faq) other).url);
    }

    @Override
    public int hashCode() {
        return url == null ? 0 : url.hashCode();
    }
}

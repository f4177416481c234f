/*
 * Signs the stored user into the website with a single GET request and hands the resulting session
 * cookies back to the caller. Email and password are read from preferences, URL-encoded into the
 * query string, and sent with a fresh cookie store. When the response page contains "successfully
 * logged in", each collected cookie is turned into a "name=value; domain=..." string and returned
 * together with the caller's url extra. Any other response, and any exception, leads to an
 * AuthenticateOnWebFailed broadcast instead.
 */
package com.valredor.rider.service;

import android.app.IntentService;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.valredor.rider.ValredorIntent;
import com.valredor.rider.db.PreferenceStore;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class WebAuthenticationService extends IntentService {

    public WebAuthenticationService() {
        super(WebAuthenticationService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        PreferenceStore pref = new PreferenceStore(this, PreferenceManager.getDefaultSharedPreferences(this));

        String authenticationUrl = "https://native.webauth.example/mt/tickets.railway.example/itd/railway?un_jtt_v_target=login&un_jtt_application_platform=webservice&ipa_username={{username}}&ipa_password={{password}}"
                .replace("{{username}}", URLEncoder.encode(pref.getString("login_email", "")))
                .replace("{{password}}", URLEncoder.encode(pref.getString("login_password", "")));

        try {
            HttpClient httpClient = new DefaultHttpClient();
            CookieStore cookieStore = new BasicCookieStore();
            HttpContext context = new BasicHttpContext();
            // The cookie store must be attached to the context passed to execute, or the cookies
            // set by the login response would not be collected.
            context.setAttribute(ClientContext.COOKIE_STORE, cookieStore);

            HttpGet authenticationRequest = new HttpGet(authenticationUrl);

            HttpResponse authenticationResponse = httpClient.execute(authenticationRequest, context);

            String response = new String(EntityUtils.toByteArray(authenticationResponse.getEntity()));


            if (response.contains("successfully logged in")) {
                List<Cookie> sessionCookies = cookieStore.getCookies();
                ArrayList<String> cookies = new ArrayList<String>();
                for (Cookie cookie : sessionCookies) {
                    cookies.add(cookie.getName() + "=" + cookie.getValue() + "; domain=" + cookie.getDomain());
                }
                ValredorIntent result = new ValredorIntent(intent);
                // The url extra is put on the reply explicitly so the caller gets back the url it
                // sent along with the cookies.
                String originalUrl = intent.getStringExtra("url");
                result.putExtra("url", originalUrl);
                result.respond(this, cookies);
            } else {
                // Thrown so the catch below handles a rejected login the same way as a network
                // error.
                throw new Exception("Failed Logging in");
            }
        } catch (Exception e) {
            ValredorIntent failedIntent = new ValredorIntent(intent);
            failedIntent.setAction("com.valredor.rider.AuthenticateOnWebFailed");
            LocalBroadcastManager.getInstance(this).sendBroadcast(failedIntent);
        }

    }
}

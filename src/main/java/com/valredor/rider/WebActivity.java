/*
 * Shows HTML in a web view, chosen by the launching intent's extras: a raw resource, an inline
 * body, a plain URL, or content fetched by a background service. For the "json" and "authenticate"
 * extras, onCreate starts a service and the page appears only when handleBroadcast receives the
 * matching response action. For authentication, the returned cookies are stored before the
 * authenticated URL is loaded. setLoadProgress drives one progress bar through all these paths,
 * and getBroadcastActions lists exactly the actions handleBroadcast reacts to.
 */
package com.valredor.rider;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.actionbarsherlock.view.Menu;
import com.valredor.rider.model.HttpFetchResult;

import java.util.ArrayList;

/**
 * Class for rendering text in a webview
 *
 */
public class WebActivity extends BaseActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		Intent i = getIntent();
		Bundle extras = i.getExtras();

		setContentView(R.layout.web);

		// With no extras at all, neither the title nor any web content is set, and the view stays
		// empty.
		if (extras != null)
		{
			if (extras.containsKey("titleResourceId"))
			{
				setActionBarTitle(getString(extras.getInt("titleResourceId")));
			}
			else if (extras.containsKey("title"))
			{
				setActionBarTitle(extras.getString("title"));
			}
			else
			{
				setTitle(R.string.webview_title);
			}

			final WebView webView = (WebView)findViewById(R.id.web_web_view);
			final WebSettings settings = webView.getSettings();
			settings.setJavaScriptEnabled(true);
			
			// Software layers are requested only from API 11 up, because setLayerType does not
			// exist on older platforms.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			{
				webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}
			
			// Branch order sets priority: an intent with both "json" and "body" takes the fetch
			// path, and a plain URL load happens only when no other key is present.
			if (extras.containsKey("json"))
			{
				// 25 shows the bar at a quarter while the FetchHttp service runs; the
				// FetchHttpResponse broadcast later finishes it with 100.
				setLoadProgress(25);
				ValredorIntent intent = new ValredorIntent("com.valredor.rider.FetchHttp");
				intent.putExtra("url", getIntent().getDataString());
				intent.copyRequestId(getIntent());
				startService(intent);
			}
			else if (extras.containsKey("bodyResourceId"))
			{
				int id = extras.getInt("bodyResourceId");
				String body = app.readRawResource(id);
				webView.loadData(body,"text/html", "UTF-8");
			}
			else if (extras.containsKey("body"))
			{
				// The asset base URL lets relative links and images in the supplied HTML resolve
				// against the app's bundled assets.
				webView.loadDataWithBaseURL("file:///android_asset/", extras.getString("body"), "text/html", "UTF-8", "");
			}
			else if (extras.containsKey("authenticate"))
			{
				// Authentication moves the bar from 25 here to 60 when cookies arrive, then on to
				// the page load.
				setLoadProgress(25);
				ValredorIntent intent = new ValredorIntent("com.valredor.rider.AuthenticateOnWeb");
				intent.putExtra("url", getIntent().getDataString());
				intent.copyRequestId(getIntent());
				startService(intent);
			}
			else
			{
				setLoadProgress(1);
				loadPageUrl(getIntent().getDataString());
			}
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		return true;
	}
	
	/**
	 * Load the specified URL in a web view.
	 */
	private void loadPageUrl(String url)
	{
		WebView webView = (WebView)findViewById(R.id.web_web_view);
		webView.setWebChromeClient(new WebPageChromeClient(this));
		webView.setWebChromeClient(new WebProgressChromeClient(this));
		webView.setWebViewClient(new WebPageViewClient(this));
		webView.loadUrl(url);
	}

	public final void setLoadProgress(int value)
	{
		ProgressBar progressBar = (ProgressBar)findViewById(R.id.progress);
		if (progressBar != null)
		{
			// Any value below 100 shows the bar at that value; 100 or more hides it, e.g. 25 shows
			// a quarter-full bar and 100 removes it from the layout.
			if (value < 100) 
			{
				progressBar.setVisibility(View.VISIBLE);
				progressBar.setProgress(value);
			}
			else
			{
				progressBar.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected final void handleBroadcast(Context context, Intent intent)
	{
		if ("com.valredor.rider.AuthenticateOnWebResponse".equals(intent.getAction()))
		{
			String authenticatedUrl = intent.getStringExtra("url");

			setLoadProgress(60);
			// The authentication service is expected to hand back the cookie strings as an
			// ArrayList; each is registered for one fixed HTTPS origin below.
			ArrayList<String> cookies = (ArrayList<String>) requireData(intent);

			final WebView webView = (WebView)findViewById(R.id.web_web_view);

			CookieSyncManager.createInstance(this);
			CookieManager cookieManager = CookieManager.getInstance();

			for(String cookie : cookies)
			{
				cookieManager.setCookie("https://web.vendor.example/", cookie);
			}

			// Cookies are synced before loadPageUrl so the authenticated request already carries
			// them.
			CookieSyncManager.getInstance().sync();

			loadPageUrl(authenticatedUrl);
		}
		else if ("com.valredor.rider.AuthenticateOnWebFailed".equals(intent.getAction()))
		{
			Valredor.showResourceDialog(this, R.string.authentication_failed_title, R.string.authentication_failed_body, true);
		}
		else if ("com.valredor.rider.FetchHttpResponse".equals(intent.getAction()))
		{
			HttpFetchResult result = (HttpFetchResult) requireData(intent);
			
			// A null result leaves the view unchanged and the progress bar where it was.
			if (result != null)
			{
				WebView webView = (WebView)findViewById(R.id.web_web_view);

				StringBuilder html = new StringBuilder();
				
				html.append("<html>");
				// When the title is null, the body is appended straight after the opening html
				// tag, with no head or heading.
				if (result.title != null)
				{
					html.append("<head><style> h1 { font-size:20px; color:#4192BE; } </style> </head><body><h1>");
					html.append(result.title);
					html.append("</h1>");
				}
				html.append(result.body);
				html.append("</body></html>");
				
				webView.loadDataWithBaseURL(null,  html.toString(), "text/html", "UTF-8", null);
				
				setLoadProgress(100);
			}
		}
		else if ("com.valredor.rider.ProgressUpdate".equals(intent.getAction()))
		{
			// A ProgressUpdate without "progressAmount" falls back to 100, which hides the bar.
			setLoadProgress(intent.getIntExtra("progressAmount", 100));
		}
	}
	
	@Override
	protected final String[] getBroadcastActions()
	{
		// Each action here must have a branch in handleBroadcast; an action missing from this list
		// is never delivered to it.
		return new String[] { "com.valredor.rider.FetchHttpResponse", "com.valredor.rider.ProgressUpdate", 
				"com.valredor.rider.AuthenticateOnWebFailed", "com.valredor.rider.AuthenticateOnWebResponse" };
	}
}

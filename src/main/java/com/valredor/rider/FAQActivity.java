/*
 * Asks the LookupFAQ service for the FAQ codes passed in and shows a loading view until the reply
 * arrives. On success, it lists each entry as a button with the entry's title, and the button's
 * tag holds its URL. Tapping a button opens that URL in the web screen, titled with the button's
 * text.
 */
package com.valredor.rider;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.valredor.rider.model.Faq;

import java.util.List;

public class FAQActivity extends BaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ValredorIntent intent = new ValredorIntent("com.valredor.rider.LookupFAQ");
		// The copied request id lets handleBroadcast use matchesRequest to ignore replies meant
		// for other requests.
		intent.copyRequestId(getIntent());
		intent.putExtra("faqCodes", getIntent().getStringArrayExtra("faqCodes"));
		startService(intent);
		setTitle(R.string.faqs);
		setContentView(R.layout.loading_view);
	}

	@SuppressWarnings("unused")
	public void onLinkClicked(View view) {
		Intent intent = new ValredorIntent("com.valredor.rider.ShowWebActivity");
		Button button = (Button)view; 
		intent.putExtra("title", button.getText());
		// The tag is the URL string that handleBroadcast set from faq.url.
		intent.setData(Uri.parse((String)button.getTag()));
		startActivity(intent);
	}
	
	@Override
	protected final void handleBroadcast(Context applicationContext,
							Intent intent) {
		if (ValredorIntent.matchesRequest(getIntent(), intent)) {
			// Any matching action other than the response, which here means LookupFAQFailed, shows
			// the error dialog.
			if (!"com.valredor.rider.LookupFAQResponse".equals(intent.getAction())) {
				Valredor.showResourceDialog(this, R.string.faq_error_title, R.string.faq_error_body, true);
			} else {
				@SuppressWarnings("unchecked")
				List<Faq> faqs = (List<Faq>) requireData(intent);
				// Null data leaves the loading view in place.
				if (faqs != null)
				{
					setContentView(R.layout.faqs);
					LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
					LinearLayout container = (LinearLayout)findViewById(R.id.faq_container);
					for (int i=0; i < faqs.size(); i++) {
						Faq faq = faqs.get(i);
						LinearLayout l = (LinearLayout)inflater.inflate(R.layout.link, null);
						Button button = (Button) l.findViewById(R.id.link);
						button.setText(faq.title);
						button.setTag(faq.url);
						// Hides the divider on the last row only; with three entries, only i = 2
						// loses it.
						if (i+1 == faqs.size()) {
							l.findViewById(R.id.line).setVisibility(View.GONE);
						}
						container.addView(l);
					}
				}
			}
		}
	}

	@Override
	protected final String[] getBroadcastActions() {
		return new String[] {
			"com.valredor.rider.LookupFAQResponse",
			"com.valredor.rider.LookupFAQFailed"
		};
	}
}

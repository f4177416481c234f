/*
 * Shows a read-only summary of the signed-in account from Valredor.getSession(): name, email,
 * promotion status, rewards number, phones and addresses. Sections without data are hidden. Logout
 * asks for confirmation first, and the profile and rewards buttons open pages in the web-view
 * screen.
 */
package com.valredor.rider;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.actionbarsherlock.view.MenuItem;
import com.valredor.rider.model.Account;
import com.valredor.rider.model.Phone;
import com.valredor.rider.ui.FormHelper;

public class MyAccountActivity extends BaseActivity
{

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setTitle(R.string.my_account_title);

		setContentView(R.layout.my_account);

		Account account = Valredor.getSession();
		FormHelper form = getFormView();
		// The name joins title, first name and last name, skipping nulls; a first name "A" and
		// last name "B" give "A B", and a last name alone gives " B" with a leading space.
		StringBuilder sb = new StringBuilder();
		if (account.title != null)
		{
			sb.append(account.title.getDisplayName()).append(" ");
		}
		if (account.firstName != null)
		{
			sb.append(account.firstName);
		}
		if (account.lastName != null)
		{
			sb.append(" ").append(account.lastName);
		}
		form.setText(R.id.name, sb.toString());
		form.setText(R.id.email, account.email);
		// When promotionOptIn is 0 or below, the layout's own text for this field is left
		// unchanged.
		if (account.promotionOptIn > 0)
		{
			form.setText(R.id.email_subscription, getString(R.string.receiving_promotions));
		}

		if (account.rewardsNumber == null)
		{
			form.hide(R.id.rewards_label);
			form.hide(R.id.rewards_number);
		}
		else
		{
			form.show(R.id.rewards_label);
			form.show(R.id.rewards_number);
			form.setText(R.id.rewards_number, account.rewardsNumber);
		}

		// The first phone in the list is treated as primary; an empty list hides the whole primary
		// section.
		Phone primaryPhone = null;
		if (account.phones.size() > 0)
		{
			primaryPhone = account.phones.get(0);
		}
		if (primaryPhone == null)
		{
			form.hide(R.id.primary_phone_header);
			form.hide(R.id.primary_phone);
			form.hide(R.id.primary_phone_label);
		}
		else
		{
			form.setText(R.id.primary_phone, primaryPhone.toString());
			form.setText(R.id.primary_phone_label, primaryPhone.type.toString());
		}

		// The mobile phone is looked up on its own and is hidden when getMobilePhone returns null.
		Phone mobilePhone = account.getMobilePhone();

		if (mobilePhone == null)
		{
			form.hide(R.id.mobile_phone_header);
			form.hide(R.id.mobile_phone);
		}
		else
		{
			form.setText(R.id.mobile_phone, mobilePhone.toString());
		}

		// Both addresses are dereferenced without a null check, so the account must carry both.
		form.setText(R.id.billing_address, account.billingAddress.toDisplayString());
		form.setText(R.id.mailing_address, account.mailingAddress.toDisplayString());
	}

	@Override
	public void onShowLogout(MenuItem item)
	{
		Valredor.showLogoutConfirmDialog(this, new ConfirmAction()
		{
			public void onConfirm(BaseActivity activity)
			{
				// Progress is shown only after the user confirms, and logout then runs through
				// Valredor.logoutSession.
				MyAccountActivity.this.showProgress("Logging out");
				app.logout();
			}
		});
	}

	@Override
	protected final void handleBroadcast(Context context, Intent intent)
	{
		// Received events are only logged, and getBroadcastActions registers none.
		Valredor.logger.info("MyAccount Activity received event: " + intent.getAction());
	}

	public void onEditProfile(View v)
	{
		Intent intent = new Intent("com.valredor.rider.ShowWebActivity",
				Uri.parse("https://native.mobile-gateway.example/mt/tickets.railway.example/itd/app?handler=valredor%2epresentation%2ehandler%2erequest%2eprofile%2eValredorPresProfilePreDisplayRequestHandler&un_jtt_application_platform=android"));
		// Asks the web screen to authenticate and gives it a title resource; the rewards page
		// below is opened without authentication.
		intent.putExtra("authenticate", true);
		intent.putExtra("titleResourceId", R.string.edit_account_title);
		startActivity(intent);
	}

	public void onGuestRewards(View v)
	{
		Intent intent = new Intent("com.valredor.rider.ShowWebActivity", Uri.parse("http://rewards.railway.example"));
		intent.putExtra("titleResourceId", R.string.guest_rewards_title);
		startActivity(intent);
	}

	@Override
	protected final String[] getBroadcastActions()
	{
		return null;
	}
}

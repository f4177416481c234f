/*
 * Signs the user in. The fields are prefilled from stored credentials, and onLogin validates the
 * input, optionally saves it, shows progress and starts the LookupMyTrips service with the
 * credentials. The service's reply comes back as one of the broadcasts named in
 * getBroadcastActions. handleBroadcast then hides the progress and either finishes the screen on
 * success or shows an error dialog on failure.
 */
package com.valredor.rider;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;

import com.actionbarsherlock.view.Menu;
import com.valredor.rider.db.PreferenceStore;
import com.valredor.rider.ui.RobotoEditText;

public class LoginActivity extends BaseActivity {

  private RobotoEditText emailField;
  private RobotoEditText passwordField;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setTitle(R.string.login_title);
    setContentView(R.layout.login);

    emailField = (RobotoEditText)findViewById(R.id.email);
    passwordField = (RobotoEditText)findViewById(R.id.password);

    // saved credentials take priority over the default values
    SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
    // PreferenceStore wraps the default preferences. The saved login_email is used when present,
    // then default_login_email, then an empty string, and the password follows the same order.
    SharedPreferences simplegonPrefs = new PreferenceStore(this, defaultPrefs);

    emailField.setText(simplegonPrefs.getString("login_email", defaultPrefs.getString("default_login_email", "")));
    passwordField.setText(simplegonPrefs.getString("login_password", defaultPrefs.getString("default_login_password", "")));
  }

  @Override
  protected final void handleBroadcast(Context context, Intent intent) {
    Valredor.logger.debug("Login Activity received event: " + intent.getAction());
    // Both handled actions end the request started in onLogin, so progress is hidden before the
    // action is checked.
    hideProgress();
    if (intent.getAction().equals("com.valredor.rider.LookupMyTripsFailed")) {
      // Failures that carry an error extra show that message and code; all other failures fall
      // back to a generic login error.
      if (intent.hasExtra("error")) {
        Bundle b = intent.getExtras();
        String errorCode = b.getString("errorCode");
        Valredor.showMessageDialog(LoginActivity.this, intent.getStringExtra("error"), errorCode, false);
      } else {
        Valredor.showResourceDialog(LoginActivity.this, R.string.login_error_title, R.string.login_error_message, false);
      }
    } else if (intent.getAction().equals("com.valredor.rider.LookupMyTripsResponse")) {
      // A successful lookup closes the login screen.
      finish();
    }
  }

  public void onLogin(View view) {
    String userNameValue = emailField.getText().toString();
    String passwordValue = passwordField.getText().toString();

    // Both fields must be non-empty, and the email must contain exactly one @ with text on each
    // side: "a@b" passes, while "a@b@c" and "@b" fail.
    if ((userNameValue.length() > 0) && (passwordValue.length() > 0) && userNameValue.matches("[^@]+@[^@]+")) {
      // hide the soft keyboard using the email field focus
      InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(emailField.getApplicationWindowToken(), 0);

      // The stay-logged-in checkbox decides both whether credentials are saved locally and the
      // writeCache flag sent to the service.
      CompoundButton r = (CompoundButton)findViewById(R.id.stay_logged_in);
      if(r.isChecked()) {
        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences simplegonPrefs = new PreferenceStore(this, defaultPrefs);
        SharedPreferences.Editor edit = simplegonPrefs.edit();
        edit.putString("login_email", userNameValue);
        edit.putString("login_password", passwordValue);
        // commit writes synchronously, so the values are saved before the request starts.
        edit.commit();
      }

      showProgress(getString(R.string.logging_in_progress));
      ValredorIntent intent = new ValredorIntent("com.valredor.rider.LookupMyTrips");
      intent.putExtra("writeCache", r.isChecked());
      intent.putExtra("userName", userNameValue);
      intent.putExtra("password", passwordValue);
      intent.putExtra("fetchProfile", true);

      // copy the request id of the starting intent
      intent.copyRequestId(getIntent());
      startService(intent);
    } else {
      // Invalid input only shows a dialog; no request is sent.
      Valredor.showResourceDialog(this, R.string.login_fields_error_title, R.string.login_fields_error_body, false);
    }
  }

  public void onResetPassword(View view) {
    // Opens the reset page in the app's web activity under its own title.
    Intent resetPassword = new Intent("com.valredor.rider.ShowWebActivity",
        Uri.parse("http://reset-password.example"));
    resetPassword.putExtra("titleResourceId", R.string.reset_password_title);
    startActivity(resetPassword);
  }

  public void onCreateNewAccount(View view) {
    // Account creation is handed to whichever app handles ACTION_VIEW for this link.
    Intent intent = new Intent(Intent.ACTION_VIEW,
        Uri.parse("http://create-account.example"));
    startActivity(intent);
  }

  @Override
  protected final String[] getBroadcastActions() {
    return new String[] {"com.valredor.rider.LookupMyTripsResponse", "com.valredor.rider.LookupMyTripsFailed"};
  }

  // no options menu on the login screen
  @Override
  public boolean onCreateOptionsMenu(Menu menu) { 
    return true;
  }
}

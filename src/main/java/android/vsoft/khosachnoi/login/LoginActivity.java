/*
 * Collects an email and password, checks them with the web service on a background task and, on
 * success, saves the account in the shared preferences and finishes with a result for the caller.
 * A click runs the empty-field check, then the connection check, and only then starts LoginTask.
 * The task's background step fetches a token, folds it with the fixed Cache credentials into a key
 * and sends the login check. The registration screen is started for a result, and its success code
 * leads to the same loginSuccess exit. Analytics tracking starts and stops with the activity.
 */
package android.vsoft.khosachnoi.login;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.vsoft.khosachnoi.MainActivity;
import android.vsoft.khosachnoi.cache.Cache;
import android.vsoft.khosachnoi.objects.UserInfo;
import android.vsoft.khosachnoi.utils.MyUtils;
import android.vsoft.khosachnoi.webservices.WebServices;
import android.vsoft.khosachnoi.widgets.MyProgressDialog;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

import epapersmart.khosachnoi.R;

/**
 * Login screen. A successful login, here or through the registration screen it opens, stores
 * USER_ID and EMAIL in the preferences and returns RESULT_OK with IS_LOGIN_SUCCESS set.
 */
public class LoginActivity extends Activity {

	/**
	 * Request code for the registration screen, matched again in onActivityResult.
	 */
	private static final int REQUEST_REGISTER = 1;
	/**
	 * Kept so the anonymous listeners and LoginTask can reach the activity, since this inside them
	 * is the inner object.
	 */
	private Activity activity;
	/**
	 * Null before the first click; afterwards it holds the most recent task, whose status decides
	 * whether a new one may start.
	 */
	private LoginTask loginTask;
	private SharedPreferences sharedPreferences;
	EditText txtEmail, txtPassword;
	Button btnLogin;
	TextView txtRegister;
	WebServices services;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		requestWindowFeature(Window.FEATURE_LEFT_ICON);
		setContentView(R.layout.layout_login);
		getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
				R.drawable.ic_launcher);

		sharedPreferences = getSharedPreferences(Cache.SHARED_REFERENCES_FILE,
				MODE_PRIVATE);
		services = new WebServices(this);

		txtEmail = (EditText) findViewById(R.id.login_email);
		txtPassword = (EditText) findViewById(R.id.login_password);
		btnLogin = (Button) findViewById(R.id.login_submit);
		txtRegister = (TextView) findViewById(R.id.login_register);

		btnLogin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String email = txtEmail.getText().toString();
				String password = txtPassword.getText().toString();
				// The fields are not trimmed, so a value of spaces only passes this check and goes
				// to the service.
				if (email.equals("") || password.equals("")) {
					Toast.makeText(activity, "Vui lòng nhập email và mật khẩu!",
							Toast.LENGTH_LONG).show();
				} else if (MyUtils.checkInternetConnection(activity)) {
					// Only one login runs at a time: a click while the previous task is pending
					// or running is ignored.
					if (loginTask == null
							|| loginTask.getStatus() == AsyncTask.Status.FINISHED) {
						loginTask = new LoginTask(email, password);
						loginTask.execute();
					}
				} else {
					MyUtils.showThongBao(activity);
				}
			}
		});

		txtRegister.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(activity, CreateAccountActivity.class);
				startActivityForResult(intent, REQUEST_REGISTER);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// CreateAccountActivity has already stored USER_ID and EMAIL when it answers
		// RESULT_FIRST_USER + 1, so the new account counts as logged in.
		if (requestCode == REQUEST_REGISTER
				&& resultCode == Activity.RESULT_FIRST_USER + 1) {
			loginSuccess();
		}
	}

	/**
	 * Shared exit for both login paths; the caller reads IS_LOGIN_SUCCESS from the result intent.
	 */
	private void loginSuccess() {
		Intent intent = new Intent();
		intent.putExtra(MainActivity.IS_LOGIN_SUCCESS, true);
		setResult(RESULT_OK, intent);
		finish();
	}

	private class LoginTask extends AsyncTask<Void, Void, UserInfo> {

		private final String email;
		private final String password;
		private MyProgressDialog dialog;

		public LoginTask(String email, String password) {
			this.email = email;
			this.password = password;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new MyProgressDialog(activity);
			dialog.show();
		}

		@Override
		protected UserInfo doInBackground(Void... params) {
			// Runs off the main thread; a token is fetched for every attempt and folded into the
			// key by getKey together with the fixed Cache credentials.
			String token = services.GetToken();
			String key = MyUtils.getKey(Cache.USERNAME, Cache.PASSWORD, token);
			return services.CheckUserLogin(email, password, key);
		}

		@Override
		protected void onPostExecute(UserInfo user) {
			super.onPostExecute(user);
			// The dialog is dismissed before the answer is judged, so it closes on failure as well
			// as on success.
			dialog.dismiss();
			// A null answer or an account id of 0 or below is treated as wrong credentials.
			if (user != null && user.getUserAccountID() > 0) {
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putInt("USER_ID", user.getUserAccountID());
				editor.putString("EMAIL", user.getEmail());
				// commit writes synchronously, so both values are stored before loginSuccess
				// finishes the activity.
				editor.commit();
				loginSuccess();
			} else {
				Toast.makeText(activity, "Email hoặc mật khẩu không đúng!",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
}

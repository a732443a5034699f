/*
 * Registration screen: a click checks connectivity and the form, then RegisterTask fetches a
 * token, derives a key from it and the Cache credentials, and calls the register service off the
 * UI thread. A positive user ID is saved to preferences and returned to the caller with the email
 * before the screen closes; other codes only show a toast.
 */
package android.vsoft.khosachnoi.login;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.vsoft.khosachnoi.cache.Cache;
import android.vsoft.khosachnoi.utils.MyUtils;
import android.vsoft.khosachnoi.webservices.WebServices;
import android.vsoft.khosachnoi.widgets.MyProgressDialog;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

import epapersmart.khosachnoi.R;

public class CreateAccountActivity extends Activity {

	private Activity activity;
	private RegisterTask registerTask;
	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor editor;
	EditText txtEmail, txtPassword, txtPassword2, txtName, txtPhone;
	Button btnCreate;
	EmailValidator validator;
	WebServices services;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		// requestWindowFeature must run before setContentView or Android throws; the left icon is
		// set afterwards, once the window has content.
		requestWindowFeature(Window.FEATURE_LEFT_ICON);
		setContentView(R.layout.layout_register);
		getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
				R.drawable.ic_launcher);

		// Opens the preferences file named in Cache, where a successful registration later stores
		// USER_ID and EMAIL.
		sharedPreferences = getSharedPreferences(Cache.SHARED_REFERENCES_FILE,
				MODE_PRIVATE);
		editor = sharedPreferences.edit();

		txtEmail = (EditText) findViewById(R.id.register_email);
		txtPassword = (EditText) findViewById(R.id.register_password);
		txtPassword2 = (EditText) findViewById(R.id.register_rePassword);
		txtName = (EditText) findViewById(R.id.register_name);
		txtPhone = (EditText) findViewById(R.id.register_phone);
		btnCreate = (Button) findViewById(R.id.register_submit);
		validator = new EmailValidator();
		services = new WebServices(this);
		btnCreate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Without a connection the click does nothing and shows no message.
				if (MyUtils.checkInternetConnection(activity)) {
					String email = txtEmail.getText().toString();
					String password1 = txtPassword.getText().toString();
					String password2 = txtPassword2.getText().toString();
					String name = txtName.getText().toString();
					txtPhone.getText().toString();
					// Checks run in order: email, first password, second password, match; the
					// first failure shows a toast, focuses that field and stops, so a valid email
					// with both passwords empty reports only the first one.
					if (!email.equals("") && validator.isEmailAddress(email)) {
						if (password1.equals("")) {
							Toast.makeText(activity,
									"Vui lo\u0300ng nh\u00e2\u0323p m\u1eadt kh\u1ea9u!",
									Toast.LENGTH_LONG).show();
							txtPassword.setText("");
							txtPassword.requestFocus();
						} else if (password2.equals("")) {
							Toast.makeText(activity,
									"Vui lo\u0300ng nh\u00e2\u0323p m\u1eadt kh\u1ea9u!",
									Toast.LENGTH_LONG).show();
							txtPassword2.setText("");
							txtPassword2.requestFocus();
						} else if (!password1.equals(password2)) {
							Toast.makeText(activity,
									"Hai m\u1eadt kh\u1ea9u kh\u00f4ng tr\u00f9ng kh\u1edbp!",
									Toast.LENGTH_LONG).show();
							txtPassword2.requestFocus();
						} else {
							// An AsyncTask can execute only once, so a new one is built for each
							// attempt; a click while the previous task is pending or running
							// starts nothing.
							if (registerTask == null) {
								registerTask = new RegisterTask(email,
										password1, name);
								registerTask
										.execute();
							} else if (registerTask.getStatus() == AsyncTask.Status.FINISHED) {
								registerTask = new RegisterTask(email,
										password1, name);
								registerTask
										.execute();
							}
						}
					} else {
						Toast.makeText(activity,
								"Vui lo\u0300ng nh\u00e2\u0323p \u0111i\u0323a chi\u0309 email!",
								Toast.LENGTH_LONG).show();
						txtEmail.setText("");
						txtEmail.requestFocus();
					}

				}
			}
		});
	}

	/**
	 * Represents an asynchronous register task used to register
	 * the user.
	 */
	private class RegisterTask extends AsyncTask<Void, Void, Integer> {

		private final String email;
		private final String password;
		private final String name;
		private MyProgressDialog dialog;

		public RegisterTask(String email, String password, String name) {
			this.email = email;
			this.password = password;
			this.name = name;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shown on the UI thread before the network calls and dismissed in onPostExecute
			// whatever the result.
			dialog = new MyProgressDialog(activity);
			dialog.show();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// Both service calls block, which is why they run here; the key depends on the token,
			// so the token is fetched first.
			String token = services.GetToken();
			String key = MyUtils
					.getKey(Cache.USERNAME, Cache.PASSWORD, token);
			int userID = services.RegisterUser(email,
					password, name, key);
			return userID;
		}

		@Override
		protected void onPostExecute(final Integer userID) {
			super.onPostExecute(userID);
			dialog.dismiss();
			// Codes -1, -2 and 0 each show their own toast and keep the screen open; any other
			// value below 1 shows nothing.
			if (userID == -1) {
				Toast.makeText(activity, "Email \u0111\u00e3 t\u1ed3n t\u1ea1i", Toast.LENGTH_SHORT)
						.show();
				return;
			} else if (userID == -2) {
				Toast.makeText(activity, "L\u1ed7i service", Toast.LENGTH_SHORT)
						.show();
				return;
			} else if (userID == 0) {
				Toast.makeText(activity, "Kh\u00f4ng c\u00f3 quy\u1ec1n truy c\u1eadp",
						Toast.LENGTH_SHORT).show();
				return;
			} else if (userID > 0) {
				Toast.makeText(activity, "\u0110\u0103ng k\u00fd th\u00e0nh c\u00f4ng!",
						Toast.LENGTH_SHORT).show();
				editor = sharedPreferences.edit();
				editor.putInt("USER_ID", userID);
				editor.putString("EMAIL", email);
				editor.commit();
				Intent intent = new Intent();
				intent.putExtra("EMAIL", email);
				// RESULT_FIRST_USER is 1, so the caller receives result code 2 and reads the email
				// from the "EMAIL" extra.
				setResult(Activity.RESULT_FIRST_USER + 1, intent);
				finish();
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		// Pairs with activityStop in onStop, so analytics tracks this screen between those two
		// lifecycle calls.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();

		EasyTracker.getInstance(this).activityStop(this);
	}
}

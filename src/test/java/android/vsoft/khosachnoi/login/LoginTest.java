/*
 * Checks login and registration against the web service. Each step goes through submit(), which
 * fills in one field, clears the toasts seen so far and clicks the button; fields keep their text
 * between steps, so every test builds up its input one field at a time. Checks that fail locally
 * raise their toast at once, while answers from the server are awaited with waitFor. A success
 * shows up as USER_ID and EMAIL in the preferences and as a result intent. Registration returns
 * RESULT_FIRST_USER + 1, and LoginActivity turns that into its own success result.
 */
package android.vsoft.khosachnoi.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.vsoft.khosachnoi.AppTest;
import android.vsoft.khosachnoi.MainActivity;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import epapersmart.khosachnoi.R;

public class LoginTest extends AppTest {

	@Test
	public void loginTellsEmptyAndWrongInputAndStoresAValidUser() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

		// Only the email is filled in, so the empty password is reported at once, without a server
		// call.
		submit(login, R.id.login_submit, R.id.login_email, "freeuser@mail.example");
		assertEquals("Vui lòng nhập email và mật khẩu!", ShadowToast.getTextOfLatestToast());

		submit(login, R.id.login_submit, R.id.login_password, "sai");
		// The wrong password is rejected by the server asynchronously, hence the wait.
		waitFor(() -> "Email hoặc mật khẩu không đúng!".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(!login.isFinishing() && !prefs().contains("USER_ID"));

		submit(login, R.id.login_submit, R.id.login_password, "matkhau123");
		waitFor(login::isFinishing);
		assertEquals(100, prefs().getInt("USER_ID", 0));
		assertEquals("freeuser@mail.example", prefs().getString("EMAIL", ""));
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		// The result intent tells MainActivity that the login succeeded.
		assertTrue(shadowOf(login).getResultIntent().getBooleanExtra(MainActivity.IS_LOGIN_SUCCESS, false));
	}

	@Test
	public void registerChecksInOrderRefusesAnExistingEmailAndLogsTheNewUserIn() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.login_register).performClick();
		ShadowActivity.IntentForResult opened = shadowOf(login).getNextStartedActivityForResult();
		assertEquals(CreateAccountActivity.class.getName(), opened.intent.getComponent().getClassName());
		CreateAccountActivity register = Robolectric.buildActivity(CreateAccountActivity.class, opened.intent).setup().get();
		int submit = R.id.register_submit;
		// Toasts are compared character by character, so these expected texts must match the app's
		// strings exactly, including how their accents are encoded.
		String askEmail = "Vui lo\u0300ng nh\u00e2\u0323p \u0111i\u0323a chi\u0309 email!";
		String askPassword = "Vui lo\u0300ng nh\u00e2\u0323p m\u1eadt kh\u1ea9u!";

		// The email is checked first: with it missing or malformed, the email prompt shows even
		// though a password is set.
		submit(register, submit, R.id.register_password, "a1");
		assertEquals(askEmail, ShadowToast.getTextOfLatestToast());
		submit(register, submit, R.id.register_email, "khong-phai-email");
		assertEquals(askEmail, ShadowToast.getTextOfLatestToast());
		submit(register, submit, R.id.register_email, "freeuser@mail.example");
		// An empty password gives the password prompt and focuses the password field.
		submit(register, submit, R.id.register_password, "");
		assertEquals(askPassword, ShadowToast.getTextOfLatestToast());
		assertTrue(register.findViewById(R.id.register_password).isFocused());
		// With the password set but the repeat field empty, the same prompt moves focus to the
		// repeat field.
		submit(register, submit, R.id.register_password, "a1");
		assertEquals(askPassword, ShadowToast.getTextOfLatestToast());
		assertTrue(register.findViewById(R.id.register_rePassword).isFocused());
		submit(register, submit, R.id.register_rePassword, "a2");
		assertEquals("Hai m\u1eadt kh\u1ea9u kh\u00f4ng tr\u00f9ng kh\u1edbp!", ShadowToast.getTextOfLatestToast());

		submit(register, submit, R.id.register_rePassword, "a1");
		// The existing email passes every local check and is refused by the server.
		waitFor(() -> "Email đã tồn tại".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(!register.isFinishing() && !prefs().contains("USER_ID"));

		// nanoTime makes the email new on every run, so the server cannot refuse it as existing.
		String email = "ban.moi" + System.nanoTime() + "@mail.example";
		submit(register, submit, R.id.register_email, email);
		waitFor(register::isFinishing);
		int id = prefs().getInt("USER_ID", 0);
		assertTrue(id > 100);
		assertEquals(email, prefs().getString("EMAIL", ""));
		assertEquals(Activity.RESULT_FIRST_USER + 1, shadowOf(register).getResultCode());
		Intent result = shadowOf(register).getResultIntent();
		assertEquals(email, result.getStringExtra("EMAIL"));

		// The host's part is played by hand: the registration result is passed to LoginActivity,
		// which must then finish with a success result.
		shadowOf(login).receiveResult(opened.intent, shadowOf(register).getResultCode(), result);
		assertTrue(login.isFinishing());
		assertTrue(shadowOf(login).getResultIntent().getBooleanExtra(MainActivity.IS_LOGIN_SUCCESS, false));
	}

	/** Types text into one field, then clicks the screen's submit button (toasts so far forgotten). */
	private static void submit(Activity screen, int button, int field, String text) {
		((EditText) screen.findViewById(field)).setText(text);
		// Clearing the toasts means the next read sees only a toast caused by this click.
		ShadowToast.reset();
		screen.findViewById(button).performClick();
	}
}

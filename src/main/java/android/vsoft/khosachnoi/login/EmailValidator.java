package android.vsoft.khosachnoi.login;

import java.util.regex.Pattern;

/**
 * Checks the shape of an email address: name@domain.tld, e.g. "ten.ban@mail.example.vn".
 */
public class EmailValidator {
	private static final Pattern EMAIL_PATTERN = Pattern
			.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

	public boolean isEmailAddress(String email) {
		return EMAIL_PATTERN.matcher(email).matches();
	}
}

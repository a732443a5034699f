/*
 * Compile-time switches and an ad unit ID, read as static constants.
 */
package android.vsoft.khosachnoi.config;

public class AppConfig {
	public static final boolean IS_NEED_LOGIN = false;
	public static final boolean IS_DEBUG = false;
	public static final String ADMOB_FULLSCREEN_ID = "YOUR_ADMOB_FULLSCREEN_ID";
}

/*
 * Stateless static helpers of two kinds: quick local ones for text, keyboard, sharing and
 * orientation, and blocking network probes. Each probe opens its own HttpURLConnection with a
 * 15-second timeout, always disconnects, and turns every failure into a default value instead of
 * throwing, so callers cannot tell an error from a real answer.
 */
package android.vsoft.khosachnoi.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.security.MessageDigest;
import java.text.Normalizer;
import java.util.Enumeration;

/**
 * Small helpers shared by the screens: connection state, the request key, text and network
 * utilities. Every network call goes through URL.openConnection, so the JVM proxy settings apply.
 */
public class MyUtils {
	/**
	 * Connect and read timeout in milliseconds.
	 */
	private static final int TIMEOUT = 15000;

	/**
	 * True when there is an active network and it is connected.
	 */
	public static boolean checkInternetConnection(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when there is no network, which counts as offline.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static void showThongBao(Context context) {
		Toast.makeText(context,
				"Không có kết nối Internet. Vui lòng kiểm tra kết nối mạng!",
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * Lowercase hex MD5 of the UTF-8 text user + password + token, the Key every service call
	 * carries.
	 */
	public static String getKey(String user, String password, String token) {
		// Left empty if MD5 or UTF-8 is unavailable, so a failed key is the empty string rather
		// than null.
		String result = "";
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// The three parts are joined with no separator before hashing, so ("ab", "c") and
			// ("a", "bc") give the same key.
			byte[] digest = md.digest((user + password + token).getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff turns the signed byte into 0 to 255, so -1 prints as ff; the 16 MD5
				// bytes give 32 hex characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			result = sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Vietnamese text without accents, e.g. "Truyện Kiều đây" gives "Truyen Kieu day".
	 */
	public static String getUnsignedString(String s) {
		// NFD splits an accented letter into its base letter and combining marks, e.g. ệ into e
		// plus two marks, which the next line removes.
		String temp = Normalizer.normalize(s, Normalizer.Form.NFD);
		temp = temp.replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
		// đ and Đ are letters of their own, not d with a mark, so NFD leaves them and they are
		// mapped by hand.
		return temp.replace('đ', 'd').replace('Đ', 'D');
	}

	public static void hideKeyboard(Activity activity) {
		// With no focused view there is no window token to pass, and the keyboard is left as it
		// is.
		View view = activity.getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public static void share(Activity activity, String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		activity.startActivity(Intent.createChooser(intent, "Chia sẻ"));
	}

	/**
	 * 0 (portrait) when the width is below the height, otherwise 1 (landscape).
	 */
	public static int changeOrientation(int width, int height) {
		// Equal sides count as landscape: 800 by 800 gives 1.
		if (width < height)
			return 0;
		return 1;
	}

	/**
	 * Height divided by width of the picture at url, read from its header only. 1 (a square) when
	 * the picture cannot be read.
	 */
	public static double getRatioImageOnline(String url, Context context) {
		double ratio = 1;
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream is = conn.getInputStream();
				BitmapFactory.Options o = new BitmapFactory.Options();
				// Only the dimensions are decoded, so no pixel memory is used; decodeStream then
				// returns null and fills outWidth and outHeight.
				o.inJustDecodeBounds = true;
				BitmapFactory.decodeStream(is, null, o);
				is.close();
				// The bounds stay at -1 when the data is not a picture, and the ratio then keeps
				// its default of 1.
				if (o.outWidth > 0 && o.outHeight > 0) {
					// A picture 400 wide and 600 high gives 600 / 400 = 1.5.
					ratio = (double) o.outHeight / o.outWidth;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null)
				conn.disconnect();
		}
		return ratio;
	}

	/**
	 * True when a HEAD request to url answers 200.
	 */
	public static boolean urlExists(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("HEAD");
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			// Any code other than 200, such as 404 or 204, gives false.
			return conn.getResponseCode() == HttpURLConnection.HTTP_OK;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	/**
	 * First IPv4 address of this device that is not a loopback address, or "" when there is none.
	 */
	public static String getIPAddress() {
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			// getNetworkInterfaces may return null when there are no interfaces, which the loop
			// condition covers.
			while (interfaces != null && interfaces.hasMoreElements()) {
				Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses();
				while (addresses.hasMoreElements()) {
					InetAddress address = addresses.nextElement();
					// IPv6 addresses are skipped, so a device with only IPv6 addresses gives "".
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
}

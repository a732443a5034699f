/*
 * Drives LoadingActivity through its three launch paths and checks where each one leads. Offline,
 * it stores the screen size and a user id and later opens MainActivity on the device tab listing
 * saved books. Online, it writes the fetched ad provider into the app's files. With a cached
 * interstitial provider and an unreachable ad server, it opens the main screen in under five
 * seconds.
 */
package android.vsoft.khosachnoi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.vsoft.khosachnoi.admob.AdModCache;
import android.vsoft.khosachnoi.admob.AdModUtils;
import android.vsoft.khosachnoi.database.Database;
import android.vsoft.khosachnoi.objects.ads.AdmobAdUnitModel;
import android.vsoft.khosachnoi.objects.ads.AdsProviderModel;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import epapersmart.khosachnoi.R;

public class LaunchTest extends AppTest {

	@Test
	public void offlineLaunchStoresDefaultsAndOpensTheLibraryWithSavedBooks() throws Exception {
		// With no network, the launch skips fetching and uses the book saved next.
		offline();
		Database.getInstance(app).insertBookInfo(book(7, "Số Đỏ"));

		LoadingActivity loading = Robolectric.setupActivity(LoadingActivity.class);
		assertTrue(prefs().contains("SIZE_SCREEN"));
		// A launch always stores USER_ID 100 in the preferences.
		assertEquals(100, prefs().getInt("USER_ID", 0));

		// A real sleep of just over ten seconds, then an idle of the main looper, lets the loading
		// screen's delayed start of the main screen run.
		Thread.sleep(10300);
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(loading).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		// Offline, the main screen opens on the DEVICE tab, whose list is the database's books.
		assertEquals(MainActivity.DEVICE, main.getSupportActionBar().getSelectedTab().getText());
		ListView list = (ListView) main.findViewById(R.id.listMain);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(1, list.getAdapter().getCount());
		TextView title = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.title);
		assertEquals("Số Đỏ", title.getText().toString());
	}

	@Test
	public void onlineLaunchFetchesTheAdConfigurationIntoTheAppsFiles() throws Exception {
		Robolectric.setupActivity(LoadingActivity.class);
		// Polls the file written after the fetch; it is read again below because the lambda only
		// checks for a non-null result.
		waitFor(() -> AdModUtils.loadListFromFile(app, AdModCache.OBJECT_ADSMOB) != null);
		AdsProviderModel fetched = (AdsProviderModel) AdModUtils.loadListFromFile(app, AdModCache.OBJECT_ADSMOB);
		assertEquals(1, fetched.ProviderId);
		assertEquals(2, fetched.Ads.size());
	}

	@Test
	public void aFailedInterstitialOfTheCachedProviderOpensTheMainScreenAtOnce() throws Exception {
		AdsProviderModel cached = new AdsProviderModel();
		cached.ProviderId = 2;
		AdmobAdUnitModel fullscreen = new AdmobAdUnitModel();
		fullscreen.AdUnitId = "interstitial";
		cached.AdmobAdUnits.add(fullscreen);
		AdModUtils.writeListToFile(app, cached, AdModCache.OBJECT_ADSMOB);
		// the ad server can't be reached this time, so the cached provider stays
		String proxyPort = System.getProperty("http.proxyPort");
		// Port 1 refuses connections, so the ad fetch fails and the provider cached above is the
		// one in use.
		System.setProperty("http.proxyPort", "1");
		try {
			long start = System.currentTimeMillis();
			LoadingActivity loading = Robolectric.setupActivity(LoadingActivity.class);
			waitFor(() -> shadowOf(loading).peekNextStartedActivity() != null);
			// The failed interstitial starts the main screen right away, well before the
			// ten-second path taken offline.
			assertTrue(System.currentTimeMillis() - start < 5000);
			assertEquals(MainActivity.class.getName(), shadowOf(loading).getNextStartedActivity().getComponent().getClassName());
		} finally {
			// Restored so later tests in this JVM reach StubServer again.
			System.setProperty("http.proxyPort", proxyPort);
		}
	}
}

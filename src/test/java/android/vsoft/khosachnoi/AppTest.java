/*
 * Base class that every test class here extends; the before-method runs ahead of each test. The
 * first run starts StubServer and points the JVM's HTTP proxy properties at it, so the app's
 * HttpURLConnection requests reach that server. After that it resets the app's static fields by
 * hand, because Robolectric gives each test a new Application but keeps the statics of earlier
 * tests in the same JVM. Helpers cut the network, read the app's preferences, build a BookInfo,
 * and poll until background work finishes.
 */
package android.vsoft.khosachnoi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.vsoft.khosachnoi.cache.Cache;
import android.vsoft.khosachnoi.database.Database;
import android.vsoft.khosachnoi.objects.BookInfo;
import android.vsoft.khosachnoi.player.PlayerService;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import stubs.server.StubServer;

/**
 * Common host for the app's tests: the stand-in server reached through the JVM proxy setting, the
 * device's media player told the chapters' durations, and the app's static state as at a new start.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	private static StubServer server;
	protected Application app;

	@Before
	public void hostAndFreshProcess() throws Exception {
		// The server is static and started only once per JVM, and the proxy properties stay set
		// for all later tests.
		if (server == null) {
			server = StubServer.start();
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(server.port()));
		}
		app = RuntimeEnvironment.getApplication();
		// Every media source reports a duration of 60000 ms, so the player can prepare and start
		// any chapter URL.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		// A new process starts with the app's static fields at their initial values.
		Field instance = Database.class.getDeclaredField("mInstance");
		instance.setAccessible(true);
		instance.set(null, null);
		PlayerService.mp = null;
		PlayerService.currentSongIndex = -1;
		PlayerService.currentBookID = 0;
		PlayerTabFragment.book = null;
		PlayerTabFragment.audios = new ArrayList<>();
		Cache.ratio = 1;
		Cache.positionCategorySelected = 0;
		Cache.positionPlaylistSelected = 0;
		Cache.positionBookmarkSelected = -1;
		Cache.audioQueue.clear();
		LoadingActivity.mInterstitialAd = null;
	}

	protected void offline() {
		// A null active network is what the app's connectivity check sees as offline.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	protected SharedPreferences prefs() {
		// The preferences file whose keys, such as USER_ID and BOOK_ID, the tests assert on.
		return app.getSharedPreferences("MyFileRef", Context.MODE_PRIVATE);
	}

	protected static BookInfo book(int id, String name) {
		BookInfo b = new BookInfo();
		b.setBookId(id);
		b.setBookName(name);
		return b;
	}

	/** Runs the main looper until the app's background work has brought about the condition. */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// At most 300 rounds of idle, check and 50 ms sleep, about 15 s. Idling first lets posted
		// AsyncTask results run on the main thread before each check.
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("condition not reached");
	}
}

/*
 * Drives the player screen and its service through Robolectric. open() stores the user id, fetches
 * a book from the web service, builds PlayerTabActivity with it, then builds PlayerService from
 * the start the activity asked for and waits until the static PlayerService.mp plays. The host
 * never runs a requested service start by itself, so every later start the app asks for (chapter
 * taps, bookmark taps, notification buttons) is passed on by deliver(). Clicks go to views of the
 * first tab and then drain the main looper, so the icons, titles, toasts and database rows read
 * afterwards show the new state. Tests share only the fields set by open(), and each test calls
 * open() first.
 */
package android.vsoft.khosachnoi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.vsoft.khosachnoi.cache.Cache;
import android.vsoft.khosachnoi.database.Database;
import android.vsoft.khosachnoi.objects.BookAudioInfo;
import android.vsoft.khosachnoi.objects.BookInfo;
import android.vsoft.khosachnoi.objects.Bookmark;
import android.vsoft.khosachnoi.player.PlayerService;
import android.vsoft.khosachnoi.utils.AudioDownload;
import android.vsoft.khosachnoi.utils.MyUtils;
import android.vsoft.khosachnoi.webservices.WebServices;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import epapersmart.khosachnoi.R;

/** The player's four tabs, PlayerService and its notification. */
public class PlayerTest extends AppTest {
	/**
	 * Base URL of the chapter files the tests download or compare against; the tests name chapter
	 * n of book b as b-n.mp3 under it.
	 */
	private static final String AUDIO = "http://books.example/files/audio/";
	/**
	 * Kept so a test can drive the activity's lifecycle again after setup.
	 */
	private ActivityController<PlayerTabActivity> controller;
	private PlayerTabActivity activity;
	/**
	 * The service controller that deliver() feeds with each new start intent.
	 */
	private ServiceController<PlayerService> player;
	/**
	 * Raised after every startCommand, so no two starts in one test share an id.
	 */
	private int startId = 1;

	@Test
	public void nowPlayingLoadsTheChaptersAndFollowsThePlayerRules() throws Exception {
		open(1, 100);
		// Book 1 has three chapters; later asserts use their ids 101 to 103.
		assertEquals(3, db().getListBookAudioInfo(1).size());
		assertPlaying("Phần 1: Gặp gỡ và đính ước");
		assertEquals("Truyện Kiều", text(tab(0), R.id.songTitle));

		// ±5 s, then pause saves the position and play goes on
		click(R.id.btnForward);
		// Starting from 0, forward, forward, back gives 0 → 5 → 10 → 5 seconds.
		click(R.id.btnForward);
		click(R.id.btnBackward);
		assertEquals(5, seconds(PlayerService.mp.getCurrentPosition()));
		click(R.id.btnPlay);
		assertFalse(PlayerService.mp.isPlaying());
		assertEquals(R.drawable.btn_play, icon(R.id.btnPlay));
		assertEquals("Đã lưu vị trí phát", ShadowToast.getTextOfLatestToast());
		// The position is stored in milliseconds; seconds() truncates it, so for example 5000 or
		// 5400 both read as 5.
		assertEquals(5, seconds(db().getBookmarkPositionInTblBookAudioInfo(101)));
		click(R.id.btnPlay);
		assertPlaying("Phần 1: Gặp gỡ và đính ước");

		// previous wraps to the last chapter, next wraps back to the first, which resumes at 5 s;
		// the player of the chapter left behind is released
		MediaPlayer left = PlayerService.mp;
		// The reference is taken before the switch so the old player's shadow state can be checked
		// once the service has moved to a new one.
		click(R.id.btnPrevious);
		assertPlaying("Phần 3: Đoàn tụ");
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(left).getState());
		click(R.id.btnNext);
		assertPlaying("Phần 1: Gặp gỡ và đính ước");
		// Chapter 1 resumes at the 5 s that the pause above saved for chapter 101.
		assertEquals(5, seconds(PlayerService.mp.getCurrentPosition()));

		// repeat replays the chapter at its end; shuffle turns repeat off; without both the next
		// chapter follows
		click(R.id.btnRepeat);
		assertEquals(R.drawable.btn_repeat_focused, icon(R.id.btnRepeat));
		// The shadow player never reaches its end by itself, so the completion listener is fired
		// directly.
		trackEnds();
		assertPlaying("Phần 1: Gặp gỡ và đính ước");
		click(R.id.btnShuffle);
		assertEquals(R.drawable.btn_shuffle_focused, icon(R.id.btnShuffle));
		assertEquals(R.drawable.btn_repeat, icon(R.id.btnRepeat));
		// Shuffle on then off leaves both repeat and shuffle off, so the next completion moves on
		// to chapter 2.
		click(R.id.btnShuffle);
		assertEquals(R.drawable.btn_shuffle, icon(R.id.btnShuffle));
		trackEnds();
		assertPlaying("Phần 2: Gia biến và lưu lạc");

		// a downloaded chapter plays from its file
		assertTrue(AudioDownload.DownloadFromUrl(AUDIO + "1-3.mp3"));
		click(R.id.btnNext);
		assertPlaying("Phần 3: Đoàn tụ");
		assertEquals(DataSource.toDataSource(AudioDownload.getFileExists(AUDIO + "1-3.mp3").getAbsolutePath()),
				shadowOf(PlayerService.mp).getDataSource());

		// a link that is not audio (the stand-in has none, so one is made) is skipped for the next
		// chapter, which then is the current one: pausing saves its position
		PlayerTabFragment.audios.get(1).setFileName("http://books.example/files/covers/1.png");
		// From chapter 3, next wraps to chapter 1, and next again meets chapter 2's image link,
		// which is skipped forward to chapter 3.
		click(R.id.btnNext);
		click(R.id.btnNext);
		assertEquals("Không phải file audio", ShadowToast.getTextOfLatestToast());
		assertPlaying("Phần 3: Đoàn tụ");
		click(R.id.btnForward);
		click(R.id.btnPlay);
		// Five seconds forward from the start of chapter 3 and a pause store 5 s under id 103,
		// which shows that chapter 3 is the current one.
		assertEquals(5, seconds(db().getBookmarkPositionInTblBookAudioInfo(103)));

		// with repeat on, that link is skipped as well, and the chapter played is then repeated
		click(R.id.btnRepeat);
		// Previous from chapter 3 reaches chapter 2's link, and the skip goes forward, so chapter
		// 3 plays again.
		click(R.id.btnPrevious);
		assertPlaying("Phần 3: Đoàn tụ");
		trackEnds();
		assertPlaying("Phần 3: Đoàn tụ");
	}

	@Test
	public void detailTabAndDetailActivityShowTheBookAndItsCover() throws Exception {
		open(8, 100);
		// Tab 1 is the detail fragment; book 8 is the one whose fields checkDetail expects.
		checkDetail(tab(1));

		BookInfo book = fetch(8);
		DetailActivity detail = Robolectric.buildActivity(DetailActivity.class,
				new Intent(app, DetailActivity.class).putExtra("BOOK_INFO", book)).setup().get();
		// The same checks run against the root content view of a standalone DetailActivity that
		// got the same BookInfo through the BOOK_INFO extra.
		checkDetail(detail.findViewById(android.R.id.content));

		// offline the cover keeps a height
		offline();
		detail = Robolectric.buildActivity(DetailActivity.class,
				new Intent(app, DetailActivity.class).putExtra("BOOK_INFO", book)).setup().get();
		// Without a network the cover cannot load, yet the image view must still be given a
		// positive height.
		assertTrue(detail.findViewById(R.id.imageView1).getLayoutParams().height > 0);
	}

	@Test
	public void chaptersTabListsPlaysAndDownloadsAllPermittedChapters() throws Exception {
		open(1, 100);
		ListView list = (ListView) tab(2).findViewById(android.R.id.list);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Phần 2: Gia biến và lưu lạc", text(row(list, 1), R.id.txt));
		// "Tải" is the label of a chapter that is not on disk yet; after a download the same
		// button reads "Xóa".
		assertEquals("Tải", text(row(list, 1), R.id.btnDownload));

		// a tap on a chapter's title plays it, also after the screen was left and shown again
		controller.pause().stop().restart().resume();
		row(list, 1).findViewById(R.id.txt).performClick();
		// The tap only asks for a service start, which deliver() then passes on.
		deliver();
		assertPlaying("Phần 2: Gia biến và lưu lạc");

		// "Tải tất cả" turns into "Dừng", which stops the chain; a new start downloads every chapter
		Button all = (Button) tab(2).findViewById(R.id.btnDownloadAll);
		assertEquals("Đã tải 0/3 file", text(tab(2), R.id.txtPercent));
		all.performClick();
		assertEquals("Dừng", all.getText().toString());
		all.performClick();
		assertEquals("Tải tất cả", all.getText().toString());
		// A task already running when "Dừng" was pressed may finish and post to the main looper,
		// and that post may queue one more task; draining executor, looper, executor lets all of
		// it end, so at most one chapter got saved.
		backgroundDone();
		idle();
		backgroundDone();
		assertTrue(db().getNumberDownloaded(1) <= 1);
		all.performClick();
		// Only after a fresh start are all three chapters downloaded, and the counter reaches 3/3.
		waitFor(() -> "Đã tải 3/3 file".equals(text(tab(2), R.id.txtPercent)));
		for (int i = 1; i <= 3; i++) {
			assertTrue(AudioDownload.isFileExists(AUDIO + "1-" + i + ".mp3"));
			assertTrue(db().isBookAudioInfoDownloaded(100 + i));
		}
		// Once every chapter is on disk, the whole download-all row is hidden.
		assertEquals(View.GONE, tab(2).findViewById(R.id.linearAll).getVisibility());
		assertEquals("Xóa", text(row(list, 1), R.id.btnDownload));
	}

	@Test
	public void aChapterThatFailsToDownloadLeavesTheQueueAndTheOthersAreDownloaded() throws Exception {
		open(1, 100);
		// Chapter 2 is pointed at a missing file both in the database and in the fragment's static
		// list, so the download and the list refer to the same link.
		BookAudioInfo missing = db().getListBookAudioInfo(1).get(1);
		missing.setFileName(AUDIO + "missing.mp3");
		db().updateBookAudioInfo(missing);
		PlayerTabFragment.audios.get(1).setFileName(missing.getFileName());
		ListView list = (ListView) tab(2).findViewById(android.R.id.list);

		// the chapter's own download button
		row(list, 1).findViewById(R.id.btnDownload).performClick();
		// A failed download must still leave the queue, otherwise the queue would never become
		// empty.
		waitFor(() -> Cache.audioQueue.isEmpty());
		backgroundDone();
		idle();
		assertTrue(Cache.audioQueue.isEmpty());

		// download all
		tab(2).findViewById(R.id.btnDownloadAll).performClick();
		// 2/3 counts chapters 1 and 3; chapter 2 fails and is left out.
		waitFor(() -> Cache.audioQueue.isEmpty() && "Đã tải 2/3 file".equals(text(tab(2), R.id.txtPercent)));
		backgroundDone();
		idle();
		assertTrue(Cache.audioQueue.isEmpty());
		assertTrue(db().isBookAudioInfoDownloaded(103));
		assertFalse(db().isBookAudioInfoDownloaded(102));
	}

	@Test
	public void withoutAUserTheChaptersTabOffersNoDownload() throws Exception {
		// User id 0 also means open() stores no book in the database.
		open(1, 0);
		ListView list = (ListView) tab(2).findViewById(android.R.id.list);
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.btnDownload).getVisibility());
		assertEquals(View.GONE, tab(2).findViewById(R.id.linearAll).getVisibility());
	}

	@Test
	public void bookmarkStoresChapterAndPositionAndPlaysItFromTheBookmarksTab() throws Exception {
		open(1, 100);
		// One step forward puts the position at 5 s before the bookmark is made.
		click(R.id.btnForward);
		click(R.id.btnBookmark);
		// The dialog's view is the EditText that holds the bookmark note.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("Kiều gặp Kim Trọng");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Draining the looper lets the save that the positive button starts take effect before the
		// database is read.
		idle();
		ArrayList<Bookmark> saved = db().getListBookmark();
		assertEquals(1, saved.size());
		assertEquals(101, saved.get(0).getBookAudioId());
		assertEquals(5, seconds(saved.get(0).getBookmarkPosition()));

		ListView list = (ListView) tab(3).findViewById(android.R.id.list);
		View bookmark = row(list, 0);
		assertEquals("Truyện Kiều", text(bookmark, R.id.txt1));
		// The second line joins the chapter title and the bookmarked position as mm:ss.
		assertEquals("Phần 1: Gặp gỡ và đính ước - 00:05", text(bookmark, R.id.txt2));
		assertEquals("Kiều gặp Kim Trọng", text(bookmark, R.id.txt3));

		// from another chapter and the bookmarks tab, a tap plays the bookmark and shows the player
		click(R.id.btnNext);
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		pager.setCurrentItem(3);
		// The row is an unattached view built by row(); performItemClick still reaches the list's
		// item listener, with position 0 and id 0.
		list.performItemClick(bookmark, 0, 0);
		deliver();
		assertPlaying("Phần 1: Gặp gỡ và đính ước");
		assertEquals(5, seconds(PlayerService.mp.getCurrentPosition()));
		// Playing a bookmark brings the pager back to the player tab.
		assertEquals(0, pager.getCurrentItem());

		// the chapters, now read back from the device, keep their permission
		row((ListView) tab(2).findViewById(android.R.id.list), 1).findViewById(R.id.txt).performClick();
		deliver();
		assertPlaying("Phần 2: Gia biến và lưu lạc");
	}

	@Test
	public void downloadButtonSavesThePlayingChapterAndHidesWhenAllAreOnDisk() throws Exception {
		open(5, 100);
		View download = tab(0).findViewById(R.id.btnDownload);

		// without a user the app is asked to log in, and nothing is downloaded
		prefs().edit().putInt("USER_ID", 0).commit();
		download.performClick();
		backgroundDone();
		// The broadcasts are copied so the last one sent can be read by index.
		ArrayList<Intent> sent = new ArrayList<>(shadowOf(app).getBroadcastIntents());
		assertEquals("ACTION_LOGIN", sent.get(sent.size() - 1).getAction());
		assertFalse(AudioDownload.isFileExists(AUDIO + "5-1.mp3"));
		prefs().edit().putInt("USER_ID", 100).commit();

		download.performClick();
		waitFor(() -> "Tải thành công!".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(AudioDownload.isFileExists(AUDIO + "5-1.mp3"));
		assertTrue(db().isBookAudioInfoDownloaded(501));
		// The button stays visible because chapter 2 of book 5 is not on disk yet.
		assertEquals(View.VISIBLE, download.getVisibility());

		click(R.id.btnNext);
		assertPlaying("Phần 2");
		download.performClick();
		// Book 5 has no more chapters, so with both on disk the button is hidden.
		waitFor(() -> download.getVisibility() == View.GONE);
		assertTrue(AudioDownload.isFileExists(AUDIO + "5-2.mp3"));
		assertTrue(db().isBookAudioInfoDownloaded(502));
	}

	@Test
	public void notificationButtonsReachThePlayerService() throws Exception {
		open(1, 100);
		PlayerService service = player.get();
		// The notification must be ongoing, so it cannot be swiped away while playing.
		Notification notification = shadowOf(service).getLastForegroundNotification();
		assertNotNull(notification);
		assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		// The RemoteViews are inflated into real views so that their buttons can be clicked; each
		// click asks for a service start, which deliver() passes on.
		View shown = notification.contentView.apply(app, null);
		assertEquals("Truyện Kiều", text(shown, R.id.caption1));
		assertEquals("Phần 1: Gặp gỡ và đính ước", text(shown, R.id.caption2));

		shown.findViewById(R.id.play).performClick();
		deliver();
		assertFalse(PlayerService.mp.isPlaying());
		assertEquals(R.drawable.btn_play, icon(R.id.btnPlay));

		shown.findViewById(R.id.close).performClick();
		deliver();
		assertTrue(shadowOf(service).isForegroundStopped());
		// the service stops itself, and the host then destroys it
		assertTrue(shadowOf(service).isStoppedBySelf());
		// The service only flags that it stopped itself; destroying it is left to the host, and
		// only after that are mp null and the activity finishing.
		player.destroy();
		idle();
		assertNull(PlayerService.mp);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void youTubeChapterPlaysItsThreeGpStream() throws Exception {
		// In book 10 the chapter after the first is the video entry.
		open(10, 100);
		click(R.id.btnNext);
		DataSource stream = DataSource.toDataSource(AUDIO + "yt-Qw3rTy7uI9o.3gp");
		// The stream is set on the player asynchronously, so the test waits for it instead of
		// asserting it at once.
		waitFor(() -> stream.equals(shadowOf(PlayerService.mp).getDataSource()));
		assertPlaying("Chiếc lá cuối cùng (bản video)");
	}

	// ---------------------------------------------------------------------------------------------

	/** Opens the book as MainActivity does, and lets the host create the player service the app starts. */
	private void open(int bookId, int userId) throws Exception {
		// commit() writes at once, so the activity built below already reads the new user id.
		prefs().edit().putInt("USER_ID", userId).commit();
		BookInfo book = fetch(bookId);
		// The book is stored only for a logged-in user; the test with user 0 relies on it being
		// absent.
		if (userId > 0) {
			db().insertBookInfo(book);
		}
		controller = Robolectric.buildActivity(PlayerTabActivity.class,
				new Intent(app, PlayerTabActivity.class).putExtra("BOOK_INFO", book)).setup();
		activity = controller.get();
		// The service is created from the start intent the activity asked for, then gets its first
		// start command.
		player = Robolectric.buildService(PlayerService.class, started()).create().startCommand(0, startId++);
		waitFor(() -> PlayerService.mp.isPlaying());
	}

	private BookInfo fetch(int bookId) {
		WebServices services = new WebServices(app);
		String key = MyUtils.getKey(Cache.USERNAME, Cache.PASSWORD, services.GetToken());
		// Only the first page of up to 100 top-viewed books is searched; a book outside it fails
		// the test with an AssertionError.
		for (BookInfo b : services.GetTopViewBook(1, 100, key)) {
			if (b.getBookId() == bookId) {
				return b;
			}
		}
		throw new AssertionError("no book " + bookId);
	}

	private Intent started() throws InterruptedException {
		// Each call takes one pending start request from the queue, so every start the app asks
		// for has to be taken exactly once, in order.
		waitFor(() -> shadowOf(app).peekNextStartedService() != null);
		return shadowOf(app).getNextStartedService();
	}

	/** Hands the next start the app asks for to the running service (the host's part). */
	private void deliver() throws InterruptedException {
		// withIntent swaps in the new intent, so onStartCommand sees the action of this start and
		// not of the first one.
		player.withIntent(started()).startCommand(0, startId++);
		idle();
	}

	private Database db() {
		return Database.getInstance(app);
	}

	private void checkDetail(View v) throws InterruptedException {
		assertEquals("Những Người Khốn Khổ", text(v, R.id.txt1));
		assertEquals("1862", text(v, R.id.txt2));
		assertEquals("Victor Hugo", text(v, R.id.txt3));
		assertEquals("Huỳnh Lý", text(v, R.id.txt4));
		assertEquals("Phương Thảo", text(v, R.id.txt5));
		assertEquals("Hành trình chuộc lỗi của Giăng Van Giăng.", text(v, R.id.txt6).trim());
		assertEquals("Đại tiểu thuyết của văn hào Pháp Victor Hugo.", text(v, R.id.txt7).trim());
		ImageView cover = (ImageView) v.findViewById(R.id.imageView1);
		// The cover loads in the background, so the check waits for a drawable rather than reading
		// it once.
		waitFor(() -> cover.getDrawable() != null);
	}

	private void assertPlaying(String chapter) throws InterruptedException {
		// The looper is drained first so that posted UI updates reach the views before they are
		// read.
		idle();
		assertTrue(PlayerService.mp.isPlaying());
		assertEquals(chapter, text(tab(0), R.id.chapterTitle));
		assertEquals(R.drawable.btn_pause, icon(R.id.btnPlay));
	}

	/** The device tells the player the chapter has reached its end. */
	private void trackEnds() {
		shadowOf(PlayerService.mp).invokeCompletionListener();
	}

	private View tab(int position) {
		// the tag FragmentPagerAdapter gives each tab's fragment
		String tag = "android:switcher:" + R.id.pager + ":" + position;
		return activity.getSupportFragmentManager().findFragmentByTag(tag).getView();
	}

	private static View row(ListView list, int position) {
		// Passing a null convertView builds a fresh row that is not attached to the list; clicks
		// on its children still reach their listeners.
		return list.getAdapter().getView(position, null, list);
	}

	private void click(int id) {
		tab(0).findViewById(id).performClick();
		idle();
	}

	private int icon(int id) {
		// getCreatedFromResId gives the resource the drawable was inflated from, so it can be
		// compared with R.drawable ids.
		return shadowOf(((ImageView) tab(0).findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Waits for the app's AsyncTasks queued so far (they run one after another). */
	private static void backgroundDone() throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		// The latch task runs on the same serial executor, so it can only count down after every
		// task queued before it has run; after 15 s without that the test fails.
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		assertTrue(done.await(15, TimeUnit.SECONDS));
	}

	private static int seconds(int milliseconds) {
		// Integer division truncates, so 5999 ms gives 5.
		return milliseconds / 1000;
	}

	private static void idle() {
		// Runs every task posted to the main looper that is due now.
		shadowOf(Looper.getMainLooper()).idle();
	}
}

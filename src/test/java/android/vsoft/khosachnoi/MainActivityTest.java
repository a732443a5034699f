/*
 * Covers MainActivity online against StubServer and offline against the database. The scenarios
 * are: update dialogs, the category panel and its first three sorted rows, search with and without
 * accents, deleting a saved book, opening the player, menu actions, the login link and cached ads.
 * Each test starts the screen through startOnline or startOffline, which wait until the background
 * loads have filled the lists. The helpers read titles and category names from fresh row views and
 * wait for a new adapter after every action that reloads the list.
 */
package android.vsoft.khosachnoi;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.vsoft.khosachnoi.admob.AdModCache;
import android.vsoft.khosachnoi.admob.AdModUtils;
import android.vsoft.khosachnoi.cache.Cache;
import android.vsoft.khosachnoi.database.Database;
import android.vsoft.khosachnoi.login.LoginActivity;
import android.vsoft.khosachnoi.objects.AppVersionModel;
import android.vsoft.khosachnoi.objects.BookAudioInfo;
import android.vsoft.khosachnoi.objects.BookCategoryInfo;
import android.vsoft.khosachnoi.objects.BookInfo;
import android.vsoft.khosachnoi.objects.ads.AdmobAdUnitModel;
import android.vsoft.khosachnoi.objects.ads.AdsModel;
import android.vsoft.khosachnoi.objects.ads.AdsProviderModel;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.loopj.android.image.SmartImageView;

import java.io.File;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import epapersmart.khosachnoi.R;

public class MainActivityTest extends AppTest {

	@Test
	public void newerServerVersionShowsTheOptionalUpdateDialog() throws Exception {
		MainActivity main = startOnline();
		// The server's version number is stored in the preferences as APP_VERSION.
		assertEquals(2, prefs().getInt("APP_VERSION", 0));
		AlertDialog dialog = updateDialog();
		assertEquals(main.getString(R.string.exit), dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		// An optional update is cancelable and keeps its exit button.
		assertTrue(shadowOf(dialog).isCancelable());
		assertEquals(main.getString(R.string.update), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The update button's activity start runs through the main looper, so it is idled before
		// the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("market://details?id=epapersmart.khosachnoi", shadowOf(main).getNextStartedActivity().getDataString());
	}

	@Test
	public void requiredUpdateCannotBeDismissedAndNoNewerVersionShowsNothing() throws Exception {
		MainActivity main = startOffline();
		// showDialogUpdate is private and is called by reflection with a version model built here,
		// without any fetch.
		Method show = MainActivity.class.getDeclaredMethod("showDialogUpdate", AppVersionModel.class);
		show.setAccessible(true);
		AppVersionModel version = new AppVersionModel();
		version.Version = 1;
		version.NeedUpdate = true;
		show.invoke(main, version);
		// A version of 1 shows no dialog, so it is not newer than the installed one.
		assertNull(updateDialog());

		version.Version = 2;
		show.invoke(main, version);
		AlertDialog dialog = updateDialog();
		// NeedUpdate hides the exit button and makes the dialog impossible to cancel.
		assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
		assertFalse(shadowOf(dialog).isCancelable());
	}

	@Test
	public void onlineShelfShowsCategoriesHotBooksAndAChosenCategorysBooks() throws Exception {
		MainActivity main = startOnline();
		assertEquals(MainActivity.CLOUD, main.getSupportActionBar().getSelectedTab().getText());
		// The first three rows are the fixed hot, most-viewed and favourite lists; the other five
		// are the server's categories.
		assertEquals(asList("Sách nổi bật", "Sách xem nhiều", "Sách ưa thích", "Tiểu thuyết", "Thơ ca",
				"Truyện thiếu nhi", "Kinh điển thế giới", "Truyện ngắn"), categories(main));
		// The fetched categories are also saved to the database, eight rows in all.
		assertEquals(8, Database.getInstance(app).getListBookCategoryInfo().size());
		assertEquals(asList("Truyện Kiều", "Dế Mèn Phiêu Lưu Ký", "Chí Phèo", "Những Người Khốn Khổ", "Hoàng Tử Bé"),
				titles(main));

		// Thơ ca is fetched, though the hot books begin with one of its books
		chooseCategory(main, 4);
		assertEquals(asList("Truyện Kiều", "Lục Vân Tiên"), titles(main));
		chooseCategory(main, 3);
		assertEquals(asList("Số Đỏ", "Tắt Đèn", "Chí Phèo"), titles(main));
	}

	@Test
	public void rowsOneAndTwoSortByViewsAndLikesAndTheSortButtonTogglesThePanel() throws Exception {
		MainActivity main = startOnline();
		ListView right = (ListView) main.findViewById(R.id.listRight);
		View sort = main.findViewById(R.id.button_sort);
		// button_sort toggles the category panel between visible and invisible.
		sort.performClick();
		assertEquals(View.VISIBLE, right.getVisibility());
		sort.performClick();
		assertEquals(View.INVISIBLE, right.getVisibility());

		chooseCategory(main, 1);
		// Row 1 lists books by views and row 2 by likes; only the first three titles are pinned.
		assertEquals(asList("Dế Mèn Phiêu Lưu Ký", "Những Người Khốn Khổ", "Truyện Kiều"), titles(main).subList(0, 3));
		chooseCategory(main, 2);
		assertEquals(asList("Hoàng Tử Bé", "Chiếc Lá Cuối Cùng", "Những Người Khốn Khổ"), titles(main).subList(0, 3));

		// With the panel open a tap on a book only closes the panel.
		sort.performClick();
		// The tap goes to closing the panel, so no activity starts.
		tapBook(main, 0);
		assertEquals(View.INVISIBLE, right.getVisibility());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void laterStartTakesCategoriesFromTheDatabaseAndRestoresTheChosenRow() throws Exception {
		// The saved category with id 11 sits at row 3.
		String[] names = { "Sách nổi bật", "Sách xem nhiều", "Sách ưa thích", "Tiểu thuyết (đã lưu)" };
		int[] ids = { 0, 1, 2, 11 };
		for (int i = 0; i < ids.length; i++) {
			BookCategoryInfo category = new BookCategoryInfo();
			category.setBookCategoryId(ids[i]);
			category.setCategoryName(names[i]);
			Database.getInstance(app).insertBookCategoryInfo(category);
		}
		// The row chosen in an earlier run is restored from Cache on start.
		Cache.positionCategorySelected = 3;

		MainActivity main = startOnline();
		// The names come from the database as saved, not from the server's list.
		assertEquals(asList(names), categories(main));
		assertEquals(asList("Số Đỏ", "Tắt Đèn", "Chí Phèo"), titles(main));
	}

	@Test
	public void onlineSearchShowsMatchesAndTellsBlankOrUnmatchedKeywords() throws Exception {
		MainActivity main = startOnline();
		ListView list = (ListView) main.findViewById(R.id.listMain);
		// A keyword of spaces only gets a toast and leaves the list unchanged.
		search(main, "  ");
		assertEquals("Vui lòng nhập từ khóa", ShadowToast.getTextOfLatestToast());

		ListAdapter hot = list.getAdapter();
		search(main, "nguyen");
		// Results arrive from background work as a new adapter, so the test waits for the adapter
		// to change.
		waitFor(() -> list.getAdapter() != hot);
		assertEquals(asList("Truyện Kiều", "Lục Vân Tiên"), titles(main));

		// No match gets a toast and keeps the previous results.
		search(main, "khongcosach");
		waitFor(() -> "Không tìm thấy!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(asList("Truyện Kiều", "Lục Vân Tiên"), titles(main));
		// a book of the list still shown opens
		tapBook(main, 1);
		// Row 1 of the kept results is book 6.
		assertEquals(6, ((BookInfo) shadowOf(main).getNextStartedActivity().getSerializableExtra("BOOK_INFO")).getBookId());
	}

	@Test
	public void offlineShelfListsSavedBooksAndSearchesNamesWithoutAccents() throws Exception {
		Database.getInstance(app).insertBookInfo(book(1, "Truyện Kiều"));
		Database.getInstance(app).insertBookInfo(book(3, "Số Đỏ"));
		MainActivity main = startOffline();
		assertEquals(asList("Truyện Kiều", "Số Đỏ"), titles(main));

		ListView list = (ListView) main.findViewById(R.id.listMain);
		ListAdapter all = list.getAdapter();
		// The keyword has no accents but still matches "Truyện Kiều", so the offline search
		// ignores accents.
		search(main, "kieu");
		waitFor(() -> list.getAdapter() != all);
		assertEquals(asList("Truyện Kiều"), titles(main));
		// capitals and accents in the keyword
		ListAdapter found = list.getAdapter();
		// Capitals and accents in the keyword are ignored as well, so only Số Đỏ matches.
		search(main, "Số ĐỎ");
		waitFor(() -> list.getAdapter() != found);
		assertEquals(asList("Số Đỏ"), titles(main));
	}

	@Test
	public void longPressDeletesTheBookWithItsChaptersFilesAndBookmarks() throws Exception {
		Database db = Database.getInstance(app);
		db.insertBookInfo(book(1, "Truyện Kiều"));
		db.insertBookInfo(book(3, "Số Đỏ"));
		BookAudioInfo chapter = new BookAudioInfo();
		chapter.setBookAudioId(101);
		chapter.setBookId(1);
		// The file deleted with the book is named after the last path segment of this URL,
		// 1-1.mp3.
		chapter.setFileName("http://books.example/files/audio/1-1.mp3");
		db.insertBookAudioInfo(chapter);
		db.insertBookmark(chapter, 5000, "Đoạn hay");
		// The chapter's file sits in Cache.FOLDER_NAME on external storage, so the test can check
		// its removal.
		File file = new File(new File(Environment.getExternalStorageDirectory(), Cache.FOLDER_NAME), "1-1.mp3");
		file.getParentFile().mkdirs();
		assertTrue(file.createNewFile());

		MainActivity main = startOffline();
		ListView list = (ListView) main.findViewById(R.id.listMain);
		// Long-pressing the first visible child, book 1, asks for confirmation before deleting.
		assertTrue(list.getChildAt(0).performLongClick());
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Xóa download", shadowOf(ask).getTitle().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The list is rebuilt after the delete, and the test waits until it is filled again.
		waitFor(() -> list.getAdapter() != null);

		assertEquals(asList("Số Đỏ"), titles(main));
		assertEquals("Xóa thành công Truyện Kiều", ShadowToast.getTextOfLatestToast());
		assertFalse(db.isBookInfoExists(1));
		assertTrue(db.getListBookAudioInfo(1).isEmpty());
		assertTrue(db.getListBookmark().isEmpty());
		assertFalse(file.exists());
	}

	@Test
	public void tappingABookSavesItForAUserAndOpensThePlayer() throws Exception {
		// With a user id set, tapping a book records it as BOOK_ID and saves it to the database
		// before the player opens.
		prefs().edit().putInt("USER_ID", 100).commit();
		MainActivity main = startOnline();
		tapBook(main, 0);
		Intent player = shadowOf(main).getNextStartedActivity();
		assertEquals(PlayerTabActivity.class.getName(), player.getComponent().getClassName());
		assertEquals(1, ((BookInfo) player.getSerializableExtra("BOOK_INFO")).getBookId());
		assertEquals(1, prefs().getInt("BOOK_ID", 0));
		assertTrue(Database.getInstance(app).isBookInfoExists(1));

		// With USER_ID 0, the player still opens but book 2 is not saved.
		prefs().edit().putInt("USER_ID", 0).commit();
		tapBook(main, 1);
		assertEquals(2, ((BookInfo) shadowOf(main).getNextStartedActivity().getSerializableExtra("BOOK_INFO")).getBookId());
		assertFalse(Database.getInstance(app).isBookInfoExists(2));
	}

	@Test
	public void menuContactsByEmailOpensAboutAndShares() throws Exception {
		MainActivity main = startOnline();
		ShadowActivity shadow = shadowOf(main);
		shadow.clickMenuItem(R.id.menu_contact);
		AlertDialog contact = ShadowAlertDialog.getLatestAlertDialog();
		// The negative button of the contact dialog starts an email send, and idling lets that
		// start happen.
		contact.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent mail = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { "lienhe@mail.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

		shadow.clickMenuItem(R.id.menu_about);
		// AboutActivity is built from the intent the menu started, to read its version label.
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, shadow.getNextStartedActivity()).setup().get();
		assertEquals("Kho Sách Nói\nPhiên bản 1.0", ((TextView) about.findViewById(R.id.txtAbout)).getText().toString());

		// Sharing wraps a text intent with the store link in a chooser.
		shadow.clickMenuItem(R.id.menu_share);
		Intent chooser = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("https://play.google.com/store/apps/details?id=epapersmart.khosachnoi",
				share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void withoutUserTheLinkAndTheBroadcastOpenLoginAndOnlyASuccessHidesTheLink() throws Exception {
		MainActivity main = startOnline();
		ShadowActivity shadow = shadowOf(main);
		TextView link = (TextView) main.findViewById(R.id.txtLogin);
		// With no user logged in, the login link shows.
		assertEquals(View.VISIBLE, link.getVisibility());
		link.performClick();
		ShadowActivity.IntentForResult login = shadow.getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		// LoginActivity is started for a result with MainActivity.REQUEST_CODE.
		assertEquals(MainActivity.REQUEST_CODE, login.requestCode);

		// The ACTION_LOGIN broadcast also opens LoginActivity, after the main looper runs the
		// receiver.
		app.sendBroadcast(new Intent(MainActivity.ACTION_LOGIN));
		shadowOf(Looper.getMainLooper()).idle();
		Intent again = shadow.getNextStartedActivityForResult().intent;
		assertEquals(LoginActivity.class.getName(), again.getComponent().getClassName());

		// A cancelled result keeps the link; only RESULT_OK with IS_LOGIN_SUCCESS true hides it.
		shadow.receiveResult(login.intent, Activity.RESULT_CANCELED, null);
		assertEquals(View.VISIBLE, link.getVisibility());
		shadow.receiveResult(again, Activity.RESULT_OK, new Intent().putExtra(MainActivity.IS_LOGIN_SUCCESS, true));
		assertEquals(View.GONE, link.getVisibility());
	}

	@Test
	public void cachedOwnAdsShowTheirImageWithItsLinkAndABannerProviderSetsUpTheBanner() throws Exception {
		AdsProviderModel own = new AdsProviderModel();
		own.ProviderId = 1;
		// Provider 1 shows the cached ads as images, using Content as the picture and LinkUrl as
		// the target.
		own.Ads.add(imageAd(1));
		own.Ads.add(imageAd(2));
		AdModUtils.writeListToFile(app, own, AdModCache.OBJECT_ADSMOB);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		LinearLayout ads = (LinearLayout) controller.get().findViewById(R.id.linearAdmod);
		// The ad layout is shown only after the cached provider has been read, so the test polls.
		waitFor(() -> ads.getVisibility() == View.VISIBLE);
		SmartImageView image = (SmartImageView) ads.getChildAt(0);
		// SmartImageView loads Content in the background, so the test waits for a drawable before
		// clicking.
		waitFor(() -> image.getDrawable() != null);
		image.performClick();
		Intent link = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http://books.example/ads/1", link.getDataString());
		// The first screen is torn down before the cache is replaced, so the next screen reads
		// provider 2.
		controller.pause().stop().destroy();

		AdsProviderModel admob = new AdsProviderModel();
		admob.ProviderId = 2;
		AdmobAdUnitModel unit = new AdmobAdUnitModel();
		unit.AdUnitId = "ca-app-pub-0000000000000000/0000000000";
		// A banner unit of provider 2 makes the ad layout hold a single AdView.
		unit.IsBannerAd = true;
		admob.AdmobAdUnits.add(unit);
		AdModUtils.writeListToFile(app, admob, AdModCache.OBJECT_ADSMOB);
		LinearLayout banner = (LinearLayout) startOnline().findViewById(R.id.linearAdmod);
		assertEquals(1, banner.getChildCount());
		assertTrue(banner.getChildAt(0) instanceof AdView);
	}

	@Test
	public void leftToRightSwipeOverTheBooksClosesTheCategoryPanel() throws Exception {
		MainActivity main = startOnline();
		ListView list = (ListView) main.findViewById(R.id.listMain);
		ListView right = (ListView) main.findViewById(R.id.listRight);
		main.findViewById(R.id.button_sort).performClick();
		// The point (20, 100) lies on row 1, so the swipe starts over a book.
		assertEquals(1, list.pointToPosition(20, 100));
		// A 200 px left-to-right swipe closes the open panel.
		swipe(list, 200);
		assertEquals(View.INVISIBLE, right.getVisibility());
		// A second of idle shows that the swipe's touch did not also open the book.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNull(shadowOf(main).getNextStartedActivity());
		main.findViewById(R.id.button_sort).performClick();
		// A 60 px swipe is too short and leaves the panel open.
		swipe(list, 60);
		assertEquals(View.VISIBLE, right.getVisibility());
	}

	private MainActivity startOnline() throws InterruptedException {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = (ListView) main.findViewById(R.id.listMain);
		ListView right = (ListView) main.findViewById(R.id.listRight);
		// Online, both the books and the categories load in the background, so the test waits for
		// both adapters.
		waitFor(() -> list.getAdapter() != null && right.getAdapter() != null);
		return main;
	}

	private MainActivity startOffline() throws InterruptedException {
		offline();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = (ListView) main.findViewById(R.id.listMain);
		// Offline, only the book list is waited for.
		waitFor(() -> list.getAdapter() != null);
		return main;
	}

	private static View row(ListView list, int position) {
		// Passing null as the recycled view makes the adapter build a new row every time.
		return list.getAdapter().getView(position, null, list);
	}

	private static List<String> titles(MainActivity main) {
		ListView list = (ListView) main.findViewById(R.id.listMain);
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			titles.add(((TextView) row(list, i).findViewById(R.id.title)).getText().toString());
		return titles;
	}

	private static List<String> categories(MainActivity main) {
		ListView right = (ListView) main.findViewById(R.id.listRight);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < right.getAdapter().getCount(); i++)
			names.add(((TextView) row(right, i).findViewById(R.id.txt)).getText().toString());
		return names;
	}

	private static void chooseCategory(MainActivity main, int position) throws InterruptedException {
		ListView list = (ListView) main.findViewById(R.id.listMain);
		ListView right = (ListView) main.findViewById(R.id.listRight);
		ListAdapter before = list.getAdapter();
		// The row position also serves as the item id.
		right.performItemClick(row(right, position), position, position);
		// A category choice replaces the adapter, so waiting for a different one means the new
		// books are in.
		waitFor(() -> list.getAdapter() != null && list.getAdapter() != before);
	}

	private static void tapBook(MainActivity main, int position) {
		ListView list = (ListView) main.findViewById(R.id.listMain);
		list.performItemClick(row(list, position), position, position);
	}

	private static void search(MainActivity main, String keyword) {
		// The search field has to be opened before text can be typed into it.
		main.findViewById(R.id.btnShowSearch).performClick();
		((TextView) main.findViewById(R.id.txtSearch)).setText(keyword);
		main.findViewById(R.id.btnSearch).performClick();
	}

	private static void swipe(View view, float distance) {
		long now = SystemClock.uptimeMillis();
		// Down and up 100 ms apart at y 100, from x 20 to x 20 + distance, on uptime so the list
		// accepts the gesture's timing.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 20 + distance, 100, 0));
	}

	/** The latest update dialog shown (an AlertDialog that is not a loading dialog), or null. */
	private static AlertDialog updateDialog() {
		AlertDialog found = null;
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog))
				found = (AlertDialog) dialog;
		return found;
	}

	private static AdsModel imageAd(int id) {
		AdsModel ad = new AdsModel();
		ad.AdId = id;
		ad.AdTypeId = AdsModel.AD_TYPE_IMAGE;
		// Both URLs are built from the id, so ad 1 links to the address asserted in the image
		// test.
		ad.Content = "http://books.example/files/ads/" + id + ".png";
		ad.LinkUrl = "http://books.example/ads/" + id;
		return ad;
	}
}

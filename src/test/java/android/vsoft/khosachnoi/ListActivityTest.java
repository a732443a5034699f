/*
 * Drives ListActivity and the player screens it opens against StubServer. The first test walks
 * from a category to a book, into PlayerUIActivity, then through PlayerService and
 * PlayListActivity back to a new chapter. It starts every service and delivers every result by
 * hand, because Robolectric only records started services and activities. The second test checks
 * that only a long left-to-right swipe over the books toggles the category list.
 */
package android.vsoft.khosachnoi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.vsoft.khosachnoi.objects.BookInfo;
import android.vsoft.khosachnoi.player.PlayListActivity;
import android.vsoft.khosachnoi.player.PlayerService;
import android.vsoft.khosachnoi.player.PlayerUIActivity;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import epapersmart.khosachnoi.R;

public class ListActivityTest extends AppTest {

	@Test
	public void aBookOfACategoryPlaysInThePlayerAndThePlaylistPicksAChapter() throws Exception {
		ListActivity list = Robolectric.buildActivity(ListActivity.class).setup().get();
		ListView categories = (ListView) list.findViewById(R.id.listRight);
		ListView books = (ListView) list.findViewById(R.id.listMain);
		// The loading dialog closing marks the end of the category fetch, not just the arrival of
		// an adapter.
		waitFor(() -> categories.getAdapter() != null && !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(8, categories.getAdapter().getCount());
		assertEquals("Tiểu thuyết", row(categories, 3, R.id.txt));
		// Row 3 is the category whose books are asserted next: three titles led by Số Đỏ.
		tap(categories, 3);
		waitFor(() -> books.getAdapter() != null);
		assertEquals(3, books.getAdapter().getCount());
		assertEquals("Số Đỏ", row(books, 0, R.id.title));

		// a category without books leaves the books shown, and they still open
		tap(categories, 0);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		// Row 0 of the still-shown books is book 3, which the player intent carries as BOOK_INFO.
		tap(books, 0);
		Intent open = shadowOf(list).getNextStartedActivity();
		assertEquals(PlayerUIActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(3, ((BookInfo) open.getSerializableExtra("BOOK_INFO")).getBookId());
		PlayerUIActivity player = Robolectric.buildActivity(PlayerUIActivity.class, open).setup().get();
		// The player starts PlayerService from background work, so the test waits for the
		// started-service record before building the service from that intent.
		waitFor(() -> shadowOf(player).peekNextStartedService() != null);
		ServiceController<PlayerService> service = Robolectric
				.buildService(PlayerService.class, shadowOf(player).getNextStartedService()).create().startCommand(0, 1);
		// Playback begins once the service's MediaPlayer has prepared the first chapter, whose
		// length AppTest set to 60 s.
		waitFor(() -> PlayerService.mp.isPlaying());
		assertEquals("Số Đỏ", text(player, R.id.songTitle));
		assertEquals("Chương 1: Hạnh phúc của một tang gia", text(player, R.id.chapterTitle));

		player.findViewById(R.id.btnPlay).performClick();
		// btnPlay toggles, so on a playing chapter it pauses.
		assertFalse(PlayerService.mp.isPlaying());

		// btnShare opens the chapter list for a result.
		player.findViewById(R.id.btnShare).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(player).getNextStartedActivityForResult();
		assertEquals(PlayListActivity.class.getName(), pick.intent.getComponent().getClassName());
		PlayListActivity playList = Robolectric.buildActivity(PlayListActivity.class, pick.intent).setup().get();
		// Row 1 is the second chapter, which is why chapter 2's title is expected below.
		tap((ListView) playList.findViewById(android.R.id.list), 1);
		assertEquals(PlayerUIActivity.REQUEST_CODE, shadowOf(playList).getResultCode());
		// Handing the list's result to the player makes it start the service again for the picked
		// chapter.
		shadowOf(player).receiveResult(pick.intent, shadowOf(playList).getResultCode(), shadowOf(playList).getResultIntent());
		// Start id 2 delivers the new intent to the same service instance, so it switches tracks
		// instead of starting a new service.
		service.withIntent(shadowOf(player).getNextStartedService()).startCommand(0, 2);
		waitFor(() -> PlayerService.mp.isPlaying());
		assertEquals("Chương 2: Xuân Tóc Đỏ", text(player, R.id.chapterTitle));
	}

	@Test
	public void aLeftToRightSwipeOnTheBooksTogglesTheCategories() throws Exception {
		offline();
		ListActivity list = Robolectric.buildActivity(ListActivity.class).setup().get();
		// Offline, the test only waits for the loading dialog to close, since no categories are
		// fetched.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		View books = list.findViewById(R.id.listMain);
		View categories = list.findViewById(R.id.listRight);
		assertEquals(View.INVISIBLE, categories.getVisibility());
		// A 240 px left-to-right swipe shows the hidden categories.
		swipe(books, 10, 250);
		assertEquals(View.VISIBLE, categories.getVisibility());
		// A 90 px swipe and a right-to-left swipe both leave the list as it was.
		swipe(books, 10, 100);
		swipe(books, 250, 10);
		assertEquals(View.VISIBLE, categories.getVisibility());
		// The same long swipe again hides it, so it is a toggle.
		swipe(books, 10, 250);
		assertEquals(View.INVISIBLE, categories.getVisibility());
	}

	private static void swipe(View view, float fromX, float toX) {
		// Down at x fromX and up at x toX 100 ms later, both at y 50.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 50, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, toX, 50, 0));
	}

	private static void tap(ListView list, int position) {
		// A fresh row view stands in for the clicked child, and the adapter's own id is passed
		// along.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
	}

	private static String row(ListView list, int position, int id) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}
}

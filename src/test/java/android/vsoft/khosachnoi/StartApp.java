/*
 * Sets up LoadingActivity, polls for the activity it starts, and builds MainActivity from that
 * intent. It then waits until both the book list and the category list have adapters and reports
 * the tabs, whether the login link is shown, the categories and the books. Last it draws the
 * window into a bitmap; the NATIVE graphics mode is what makes that drawing produce real pixels.
 */
package android.vsoft.khosachnoi;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.vsoft.khosachnoi.objects.BookCategoryInfo;
import android.vsoft.khosachnoi.objects.BookInfo;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import epapersmart.khosachnoi.R;

/**
 * Starts the app as its host would (README: the start command), against the stand-in server:
 * LoadingActivity, then MainActivity; prints what the screen shows and saves a picture of it to
 * target/screen-main.png. Kept out of the default test run; it asserts nothing.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

	@Test
	public void start() throws Exception {
		LoadingActivity loading = Robolectric.setupActivity(LoadingActivity.class);
		System.out.println("LoadingActivity shown; waiting for it to open the main screen...");
		Intent next = null;
		// At most 240 rounds of 50 ms, roughly 12 seconds, each draining the main looper so that
		// LoadingActivity's posted work can open the next screen.
		for (int i = 0; i < 240 && next == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(loading).getNextStartedActivity();
		}
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		ListView books = (ListView) main.findViewById(R.id.listMain);
		ListView categories = (ListView) main.findViewById(R.id.listRight);
		waitFor(() -> books.getAdapter() != null && categories.getAdapter() != null);
		// A fixed pause lets background loads finish; the idle that follows applies the results
		// they posted.
		Thread.sleep(2500);
		shadowOf(Looper.getMainLooper()).idle();

		StringBuilder out = new StringBuilder("\n== MainActivity ==\nTabs:");
		for (int i = 0; i < main.getSupportActionBar().getTabCount(); i++) {
			com.actionbarsherlock.app.ActionBar.Tab tab = main.getSupportActionBar().getTabAt(i);
			// The selected tab is marked with " *]", every other tab with "]".
			out.append(" [").append(tab.getText()).append(tab == main.getSupportActionBar().getSelectedTab() ? " *]" : "]");
		}
		out.append("\nLogin link: ").append(((TextView) main.findViewById(R.id.txtLogin)).getVisibility() == View.VISIBLE ? "shown" : "hidden");
		out.append("\nCategories (panel ").append(categories.getVisibility() == View.VISIBLE ? "open" : "closed").append("):");
		ListAdapter c = categories.getAdapter();
		for (int i = 0; i < c.getCount(); i++) {
			out.append("\n  ").append(((BookCategoryInfo) c.getItem(i)).getCategoryName());
		}
		out.append("\nBooks:");
		ListAdapter b = books.getAdapter();
		for (int i = 0; i < b.getCount(); i++) {
			BookInfo item = (BookInfo) b.getItem(i);
			out.append("\n  ").append(item.getBookName()).append(" - ").append(item.getAuthor());
		}
		System.out.println(out);

		View window = main.getWindow().getDecorView();
		// The bitmap matches the decor view's measured size, so the whole window is drawn.
		Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(picture));
		try (FileOutputStream png = new FileOutputStream("target/screen-main.png")) {
			// PNG is lossless, so the quality argument does not change the result.
			picture.compress(Bitmap.CompressFormat.PNG, 100, png);
		}
		System.out.println("Picture of the screen: target/screen-main.png");
	}
}

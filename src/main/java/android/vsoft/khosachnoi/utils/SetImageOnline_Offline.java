/*
 * Loads a book's cover into an ImageView from a file named by the book id, in a covers folder
 * under the app cache, and fetches that file through AudioDownload.save when it is missing.
 * download clears and tags the view on the main thread. A LoadTask on the shared pool then fetches
 * and decodes the file and, back on the main thread, sets the bitmap only if the view's tag still
 * holds the same URL. decodeFile reads the image bounds first, then decodes with a power-of-two
 * sample size chosen from the width given to the constructor.
 */
package android.vsoft.khosachnoi.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.vsoft.khosachnoi.objects.BookInfo;
import android.widget.ImageView;

import java.io.File;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Shows book covers. A cover is downloaded once from the book's Avatar URL and kept in the app's
 * cache folder under the book id, so it still shows offline. Reading and decoding run off the
 * main thread; the bitmap is scaled down to about the width given here.
 */
public class SetImageOnline_Offline {
	// Shared by every instance; the queue is unbounded, so a long list can ask for all its covers.
	private static final Executor EXECUTOR = Executors.newFixedThreadPool(3);
	private File cacheDir;
	/**
	 * Target display width in pixels; 0 or less turns off down-sampling in decodeFile.
	 */
	private int width;

	public SetImageOnline_Offline(Context context, int width) {
		this.width = width;
		cacheDir = new File(context.getCacheDir(), "covers");
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
	}

	public void download(BookInfo book, ImageView imageView) {
		String url = book.getAvatar();
		// A recycled view that showed another cover is cleared first, and the tag tells a finished
		// load whether the view still wants its cover.
		if (!TextUtils.equals(url, (String) imageView.getTag())) {
			imageView.setImageDrawable(null);
		}
		imageView.setTag(url);
		// One file per book, named by its id alone (book 7 gives covers/7), so a changed Avatar
		// URL still reuses the old file.
		File file = new File(cacheDir, String.valueOf(book.getBookId()));
		// An empty URL still loads a file that is already cached; only with no URL and no file is
		// there nothing to do.
		if (TextUtils.isEmpty(url) && !file.exists())
			return;
		// The pool has three threads, so at most three covers are fetched or decoded at once and
		// the rest wait in its queue.
		new LoadTask(url, file, imageView).executeOnExecutor(EXECUTOR);
	}

	private class LoadTask extends AsyncTask<Void, Void, Bitmap> {
		private final String url;
		private final File file;
		private final ImageView imageView;

		LoadTask(String url, File file, ImageView imageView) {
			this.url = url;
			this.file = file;
			this.imageView = imageView;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			// An existing file is decoded without any network call; a missing file that save
			// cannot produce gives null, and the view stays cleared.
			if (!file.exists() && !AudioDownload.save(url, file))
				return null;
			return decodeFile(file);
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// A view recycled for another book carries a different tag by now, so this late result
			// is dropped instead of showing the wrong cover.
			if (bitmap != null && TextUtils.equals(url, (String) imageView.getTag())) {
				imageView.setImageBitmap(bitmap);
			}
		}
	}

	// Decodes with the largest power-of-two sample size that keeps the width at or above the
	// wanted width. For a 600 px cover and a width of 144, the sample size is 4 (150 px).
	private Bitmap decodeFile(File file) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), o);
		// A width of 0 or less after the bounds pass means the file could not be read as an image.
		if (o.outWidth <= 0)
			return null;
		int scale = 1;
		if (width > 0) {
			while (o.outWidth / (scale * 2) >= width) {
				scale *= 2;
			}
		}
		BitmapFactory.Options o2 = new BitmapFactory.Options();
		o2.inSampleSize = scale;
		return BitmapFactory.decodeFile(file.getAbsolutePath(), o2);
	}
}

/*
 * Downloads chapter audio over HTTP into a folder on external storage, and finds, tests or deletes
 * those files by their URL. DownloadFromUrl derives the file name and creates the folder, then
 * save streams the data into a temporary file and renames it into place. The lookup methods
 * rebuild the same path from the URL, so no index of downloads is kept. The calls block, so
 * network ones belong off the main thread.
 */
package android.vsoft.khosachnoi.utils;

import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.vsoft.khosachnoi.cache.Cache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Chapters saved for offline listening. A chapter is kept in the Cache.FOLDER_NAME folder of the
 * external storage under the last path segment of its URL, so the URL alone finds its file.
 */
public class AudioDownload {
	/**
	 * Connect and read timeout in milliseconds, 15 seconds each.
	 */
	private static final int TIMEOUT = 15000;

	/**
	 * Downloads url into the folder.
	 */
	public static boolean DownloadFromUrl(String url) {
		// A URL with no path, such as one that ends at the host, gives no name, and the download
		// is refused.
		String name = getFileName(url);
		if (TextUtils.isEmpty(name))
			return false;
		File dir = new File(Environment.getExternalStorageDirectory(), Cache.FOLDER_NAME);
		if (!dir.exists()) {
			// The result of mkdirs is not checked; if the folder cannot be made, creating the
			// temporary file throws and save returns false.
			dir.mkdirs();
		}
		return save(url, new File(dir, name));
	}

	/**
	 * Saves url into file. The data goes to a temporary file that is renamed only once it is
	 * complete, so a failed download never leaves a file that would be taken for a whole one.
	 */
	static boolean save(String url, File file) {
		File temp = null;
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return false;
			// Created in the target folder so the rename stays on one file system; createTempFile
			// adds a unique part to the name.
			temp = File.createTempFile("dl_" + file.getName(), ".part", file.getParentFile());
			InputStream is = conn.getInputStream();
			OutputStream os = new FileOutputStream(temp);
			try {
				byte[] buffer = new byte[8192];
				int len;
				while ((len = is.read(buffer)) != -1) {
					os.write(buffer, 0, len);
				}
			} finally {
				os.close();
				is.close();
			}
			if (temp.renameTo(file))
				return true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null)
				conn.disconnect();
		}
		// Reached only after an exception or a failed rename; the partial temporary file is
		// removed.
		if (temp != null)
			temp.delete();
		return false;
	}

	public static boolean isFileExists(String url) {
		return getFileExists(url) != null;
	}

	/**
	 * The downloaded file of url, or null when it has not been downloaded.
	 */
	public static File getFileExists(String url) {
		String name = getFileName(url);
		if (TextUtils.isEmpty(name))
			return null;
		File file = new File(new File(Environment.getExternalStorageDirectory(),
				Cache.FOLDER_NAME), name);
		// Only existence is checked, so a file of any size counts as downloaded.
		if (file.exists())
			return file;
		return null;
	}

	public static boolean deleteFileExists(String url) {
		File file = getFileExists(url);
		if (file != null)
			return file.delete();
		return false;
	}

	// Last path segment of the URL, e.g. "http://host/files/audio/1-1.mp3" gives "1-1.mp3".
	private static String getFileName(String url) {
		if (TextUtils.isEmpty(url))
			return null;
		return Uri.parse(url).getLastPathSegment();
	}
}

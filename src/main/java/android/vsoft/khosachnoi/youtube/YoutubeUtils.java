/*
 * Extracts the video id from common YouTube link forms with one anchored pattern.
 */
package android.vsoft.khosachnoi.youtube;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class YoutubeUtils {
	// youtube.com/watch?...v=ID, youtu.be/ID and youtube.com/embed/ID, with or without scheme and
	// www. or m.
	private static final Pattern VIDEO_ID = Pattern
			.compile("^(?:https?://)?(?:www\\.|m\\.)?(?:youtube\\.com/(?:watch\\?(?:[^#]*&)?v=|embed/)|youtu\\.be/)([A-Za-z0-9_-]+)");

	/**
	 * The video id of a YouTube link, or "" when url is not one. Both
	 * "https://www.youtube.com/watch?v=abc123" and "http://youtu.be/abc123" give "abc123".
	 */
	public static String getVideoId(String url) {
		// The pattern is anchored, so text before the link fails, and the id stops at the first
		// character outside the class: "youtu.be/abc123?t=10" gives "abc123".
		Matcher m = VIDEO_ID.matcher(url.trim());
		if (m.find())
			return m.group(1);
		return "";
	}
}

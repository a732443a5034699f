/*
 * Stateless arithmetic for the player: it formats a duration for a label and converts between a
 * position in milliseconds and a 0 to 100 seek bar value.
 */
package android.vsoft.khosachnoi.utils;

import java.util.Locale;

/**
 * Time and progress conversions for the player's labels and seek bar.
 */
public class Utilities {

	/**
	 * Milliseconds as "m:ss", or "h:mm:ss" from one hour on. 65000 gives "1:05" and 3725000 gives
	 * "1:02:05".
	 */
	public String milliSecondsToTimer(long milliseconds) {
		long totalSeconds = milliseconds / 1000;
		long hours = totalSeconds / 3600;
		long minutes = (totalSeconds % 3600) / 60;
		long seconds = totalSeconds % 60;
		if (hours > 0) {
			return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
		}
		return String.format(Locale.US, "%d:%02d", minutes, seconds);
	}

	/**
	 * Position as a percentage of the duration, from 0 to 100; 0 when the duration is 0.
	 */
	public int getProgressPercentage(long currentDuration, long totalDuration) {
		if (totalDuration <= 0)
			return 0;
		// Multiplying before dividing keeps precision under integer division: 30000 of 120000
		// gives 3000000 / 120000 = 25.
		long percentage = currentDuration * 100 / totalDuration;
		return (int) Math.max(0, Math.min(100, percentage));
	}

	/**
	 * A seek bar value (0 to 100) back to milliseconds of the track.
	 */
	public int progressToTimer(int progress, int totalDuration) {
		// The long cast stops the product from overflowing int: 100 times a 30000000 ms track is
		// 3000000000. A value of 25 of 200000 gives 50000.
		return (int) ((long) progress * totalDuration / 100);
	}
}

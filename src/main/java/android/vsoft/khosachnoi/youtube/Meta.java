/*
 * Immutable holder for a stream's file extension, set only from within the package.
 */
package android.vsoft.khosachnoi.youtube;

/**
 * Format description of a YouTube stream: its file extension, e.g. "3gp" or "mp4".
 */
public class Meta {
	private String ext;

	Meta(String ext) {
		this.ext = ext;
	}

	public String getExt() {
		return ext;
	}
}

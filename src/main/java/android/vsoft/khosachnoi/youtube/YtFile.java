/*
 * Immutable pair of a stream's direct URL and its format, built only inside the package.
 */
package android.vsoft.khosachnoi.youtube;

/**
 * One stream of a YouTube video: its direct URL and its format.
 */
public class YtFile {
	private Meta meta;
	private String url;

	YtFile(Meta meta, String url) {
		this.meta = meta;
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	public Meta getMeta() {
		return meta;
	}
}

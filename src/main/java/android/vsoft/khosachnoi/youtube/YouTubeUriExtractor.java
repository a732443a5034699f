/*
 * Turns a YouTube link into its video id, fetches the get_video_info page with RestClient and
 * parses it as a form-encoded query. The page's stream-map values are themselves comma-separated
 * lists of form-encoded entries, so each entry is parsed again to get its itag, URL and MIME type.
 * Entries whose MIME type maps to a known extension become YtFiles keyed by itag. Any failure ends
 * with a null result, and onPostExecute always calls onUrisAvailable, even with a null map.
 */
package android.vsoft.khosachnoi.youtube;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.SparseArray;
import android.vsoft.khosachnoi.webservices.ads.RestClient;

import java.net.URLDecoder;
import java.util.HashMap;

/**
 * Finds the direct stream URLs of a YouTube video. execute(youtubeUrl) reads the video-info page
 * off the main thread, then onUrisAvailable gets, on the main thread, the streams keyed by itag,
 * or null when none was found or the page could not be read.
 */
public abstract class YouTubeUriExtractor extends AsyncTask<String, Void, SparseArray<YtFile>> {
	private static final String INFO_URL = "http://www.youtube.com/get_video_info?video_id=";
	/**
	 * MIME type to extension; a stream whose type is not listed here is skipped.
	 */
	private static final HashMap<String, String> EXTENSIONS = new HashMap<String, String>();

	static {
		EXTENSIONS.put("video/3gpp", "3gp");
		EXTENSIONS.put("video/mp4", "mp4");
		EXTENSIONS.put("video/webm", "webm");
		EXTENSIONS.put("audio/mp4", "m4a");
	}

	private String videoId;
	private String videoTitle;
	private boolean includeWebM = true;
	private boolean parseDashManifest = false;

	/**
	 * The context is taken for callers' convenience; reading the page does not need it.
	 */
	public YouTubeUriExtractor(Context context) {
		super();
	}

	public abstract void onUrisAvailable(String videoId, String videoTitle,
			SparseArray<YtFile> ytFiles);

	public void setIncludeWebM(boolean includeWebM) {
		this.includeWebM = includeWebM;
	}

	/**
	 * Also read the adaptive (DASH) streams of the page, not only the ones with audio and video
	 * together.
	 */
	public void setParseDashManifest(boolean parseDashManifest) {
		this.parseDashManifest = parseDashManifest;
	}

	@Override
	protected SparseArray<YtFile> doInBackground(String... params) {
		// Only params[0] is read, so execute needs at least one argument.
		videoId = YoutubeUtils.getVideoId(params[0]);
		if (TextUtils.isEmpty(videoId))
			return null;
		try {
			RestClient client = new RestClient(INFO_URL + videoId);
			client.Execute(RestClient.RequestMethod.GET);
			String page = client.getResponse();
			if (page == null)
				return null;
			HashMap<String, String> info = parseQuery(page);
			// Only an exact "ok" status goes on, and a missing status counts as a failure.
			if (!"ok".equals(info.get("status")))
				return null;
			videoTitle = info.get("title");
			SparseArray<YtFile> ytFiles = new SparseArray<YtFile>();
			// The combined streams go in first; with the DASH flag set, an adaptive stream with
			// the same itag replaces the earlier one, because SparseArray.put overwrites.
			addStreams(info.get("url_encoded_fmt_stream_map"), ytFiles);
			if (parseDashManifest) {
				addStreams(info.get("adaptive_fmts"), ytFiles);
			}
			if (ytFiles.size() > 0)
				return ytFiles;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(SparseArray<YtFile> ytFiles) {
		onUrisAvailable(videoId, videoTitle, ytFiles);
	}

	// A stream map is a comma-separated list of entries such as
	// "itag=17&url=http%3A%2F%2F...&type=video%2F3gpp%3B+codecs%3D%22...%22".
	private void addStreams(String streamMap, SparseArray<YtFile> ytFiles) throws Exception {
		if (TextUtils.isEmpty(streamMap))
			return;
		for (String entry : streamMap.split(",")) {
			HashMap<String, String> stream = parseQuery(entry);
			String itag = stream.get("itag");
			String url = stream.get("url");
			String type = stream.get("type");
			if (TextUtils.isEmpty(itag) || TextUtils.isEmpty(url) || type == null)
				continue;
			int semicolon = type.indexOf(';');
			// "video/mp4; codecs=..." gives "video/mp4" and so "mp4"; a type with no ';' is used
			// whole.
			String mime = (semicolon >= 0 ? type.substring(0, semicolon) : type).trim();
			String ext = EXTENSIONS.get(mime);
			if (ext == null || (ext.equals("webm") && !includeWebM))
				continue;
			ytFiles.put(Integer.parseInt(itag.trim()), new YtFile(new Meta(ext), url));
		}
	}

	private static HashMap<String, String> parseQuery(String text) throws Exception {
		HashMap<String, String> map = new HashMap<String, String>();
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			// A pair with no '=' or an empty name is skipped; a repeated name keeps its last
			// value, and URLDecoder turns '+' into a space.
			if (eq > 0) {
				map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
						URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return map;
	}
}

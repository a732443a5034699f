/*
 * Builds one HTTP request from a base URL plus the params and headers added so far, sends it with
 * HttpURLConnection and keeps the body of a 200 answer as a UTF-8 string. The params and headers
 * lists are never cleared, so calling Execute again sends everything added before as well.
 */
package android.vsoft.khosachnoi.webservices.ads;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Minimal HTTP client for the JSON services. GET sends the params URL-encoded in the query
 * string, POST sends them as a form body; headers go as request headers. After Execute,
 * getResponse holds the body of a 200 answer, or null.
 */
public class RestClient {
	/**
	 * Milliseconds, applied separately to connecting and to each read.
	 */
	private static final int TIMEOUT = 15000;

	public enum RequestMethod {
		GET, POST
	}

	private String url;
	private ArrayList<String[]> params = new ArrayList<String[]>();
	private ArrayList<String[]> headers = new ArrayList<String[]>();
	private String response;

	public RestClient(String url) {
		this.url = url;
	}

	public String getResponse() {
		return response;
	}

	public void AddParam(String name, String value) {
		params.add(new String[] { name, value });
	}

	public void AddHeader(String name, String value) {
		headers.add(new String[] { name, value });
	}

	public void Execute(RequestMethod method) throws Exception {
		// Cleared first, so a failing or non-200 call never leaves the body of an earlier call;
		// connection, timeout and read exceptions propagate to the caller.
		response = null;
		String query = getQuery();
		String address = url;
		// With no params the address is used as given; if the URL already has a '?', the query is
		// joined to it with '&'.
		if (method == RequestMethod.GET && query.length() > 0) {
			address += (url.contains("?") ? "&" : "?") + query;
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod(method.name());
			for (String[] h : headers) {
				conn.setRequestProperty(h[0], h[1]);
			}
			if (method == RequestMethod.POST) {
				// The fixed length must count bytes, not chars: a letter such as 'ỏ' takes several
				// UTF-8 bytes.
				byte[] body = query.getBytes("UTF-8");
				conn.setDoOutput(true);
				// Set after the caller's headers, so it replaces any Content-Type the caller
				// added.
				conn.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded; charset=UTF-8");
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream os = conn.getOutputStream();
				try {
					os.write(body);
				} finally {
					os.close();
				}
			}
			// Asking for the code sends the request; any other status leaves response null.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				response = readAll(conn.getInputStream());
			}
		} finally {
			conn.disconnect();
		}
	}

	private String getQuery() throws Exception {
		StringBuilder sb = new StringBuilder();
		for (String[] p : params) {
			if (sb.length() > 0)
				sb.append('&');
			// Names and values are form-encoded, so ("q", "a b") becomes "q=a+b"; with no params
			// the result is "".
			sb.append(URLEncoder.encode(p[0], "UTF-8")).append('=')
					.append(URLEncoder.encode(p[1], "UTF-8"));
		}
		return sb.toString();
	}

	private static String readAll(InputStream is) throws Exception {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = is.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			return new String(bos.toByteArray(), "UTF-8");
		} finally {
			is.close();
		}
	}
}

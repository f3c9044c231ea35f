/*
 * Sends blocking HTTP GET and form-encoded POST requests through HttpURLConnection and returns
 * each response body as one string. Every request opens its own connection with a one-minute
 * connect and read timeout, reads the body through readStream, and disconnects in a finally block
 * whether or not reading succeeded. POST bodies are built by getQuery from a map and sent as
 * UTF-8, with an optional Basic Authorization header. GET callers may name the response charset;
 * otherwise UTF-8 is used.
 */
package com.jalrotec.tac.api.network;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;

public abstract class HttpBase {

	private static final String TAG = HttpBase.class.getSimpleName();
	public static final String AUTHORIZATION = "Authorization";
	/**
	 * The trailing space matters: the credential is appended directly after it, giving "Basic " +
	 * userPass.
	 */
	protected final static String BASIC = "Basic ";
	private static final String POST = "POST";
	/**
	 * 1000 * 60 = 60000 ms, applied to both the connect and the read timeout of each request.
	 */
	public static final int CONNECTION_TIMEOUT_MILLISECONDS = 1000 * 60;

	public static String executeGetHttpRequest(final String strUrl) throws ClientProtocolException, IOException {
		return executeGetHttpRequest(strUrl, null);
	}

	/**
	 * A null strEncoding makes readStream decode as UTF-8; an unknown charset name makes
	 * Charset.forName throw before any text is read.
	 */
	public static String executeGetHttpRequest(final String strUrl, final String strEncoding) throws ClientProtocolException, IOException {
		Log.d(TAG, "Http Get: " + strUrl);
		HttpURLConnection conn = null;
		try {
			URL url = new URL(strUrl);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(CONNECTION_TIMEOUT_MILLISECONDS);
			conn.setReadTimeout(CONNECTION_TIMEOUT_MILLISECONDS);
			// For an error status HttpURLConnection throws an IOException here instead of
			// returning the error body, and the finally block still disconnects.
			InputStream in = conn.getInputStream();
			return readStream(in, strEncoding);
		}
		finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	public static String executePostHttpRequest(final String strUrl, final Map<String, String> params) throws ClientProtocolException, IOException {
		return executePostHttpRequest(strUrl, params, null);
	}

	/**
	 * userPass is appended to the header exactly as given; no Base64 encoding is done here, so the
	 * caller passes the already encoded credential.
	 */
	public static String executePostHttpRequest(final String strUrl, final Map<String, String> params, final String userPass) throws ClientProtocolException, IOException {
		HttpURLConnection conn = null;
		try {
			String query = getQuery(params);
			// The body is encoded before connecting so Content-Length can be set in bytes, not
			// characters, which differ once values hold non-ASCII text.
			byte[] postData = query.getBytes("UTF-8");
			URL url = new URL(strUrl);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(CONNECTION_TIMEOUT_MILLISECONDS);
			conn.setReadTimeout(CONNECTION_TIMEOUT_MILLISECONDS);
			if(userPass != null) {
				conn.setRequestProperty(AUTHORIZATION, BASIC + userPass);
			}
			conn.setRequestMethod(POST);
			// setDoOutput(true) must come before getOutputStream, or the connection refuses to
			// give an output stream.
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			conn.setRequestProperty("charset", "UTF-8");
			conn.setRequestProperty("Content-Length", Integer.toString(postData.length));
			OutputStream out = conn.getOutputStream();
			out.write(postData);
			// The whole body is written and closed before getInputStream asks for the response.
			out.close();
			InputStream in = conn.getInputStream();
			// POST responses always use the UTF-8 default because no encoding is passed here.
			return readStream(in);
		}
		finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Entries with a null value are skipped entirely; a null or empty map yields "", so the POST
	 * goes out with Content-Length 0. Example: {a="x y", b=null, c="1"} becomes "a=x+y&c=1", in
	 * the map's iteration order.
	 */
	private static String getQuery(final Map<String, String> params) throws UnsupportedEncodingException {
		StringBuilder result = new StringBuilder();
		boolean first = true;
		boolean isParam = params != null && params.size() > 0;
		if (isParam) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				String value = entry.getValue();
				if (value != null) {
					// The flag tracks whether any pair was written, not the loop index, so a
					// skipped null first entry leaves no leading "&".
					if (first) {
						first = false;
					}
					else {
						result.append("&");
					}
					result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
					result.append("=");
					result.append(URLEncoder.encode(value, "UTF-8"));
				}
			}
		}
		return result.toString();
	}

	private static String readStream(final InputStream in) throws IOException {
		return readStream(in, null);
	}

	/**
	 * readLine strips line terminators and the lines are joined with nothing between them, so a
	 * body of "a\nb" comes back as "ab". Closing the reader also closes the connection's stream.
	 */
	private static String readStream(final InputStream in, final String strEncoding) throws IOException {
		String encoding = strEncoding == null ? "UTF-8" : strEncoding;
		Charset charset = Charset.forName(encoding);
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, charset));
		String str;
		StringBuilder text = new StringBuilder();
		while ((str = reader.readLine()) != null) {
			text.append(str);
		}
		reader.close();
		return text.toString();
	}
}

/*
 * Opens an HTTP input stream for an image URL. URLs containing p/dwurl, p/thurl, u/avurl or
 * cat/dwurl are first resolved by fetching a JSON body and reading its url field. If resolving
 * throws, or the resolved request does not answer 200, the original URL is opened with p/dwurl
 * rewritten to p/cont. The chosen connection then follows up to five redirects, and a 401 leads to
 * one retry before the stream is returned. Each connection comes from createConnectionInner, which
 * encodes the URL and sets the timeouts.
 */
package com.solrinia.t2333.frescoUtil;

import android.net.Uri;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageDownloadWrapperUtils {
	protected static final int MAX_REDIRECT_COUNT = 5;
	protected static final int BUFFER_SIZE = 32 * 1024;
	public static final int DEFAULT_HTTP_CONNECT_TIMEOUT = 5 * 1000;
	public static final int DEFAULT_HTTP_READ_TIMEOUT = 20 * 1000;
	private static final String TAG = "ImageDownloadWrapperUtils";
	private static final String ALLOWED_URI_CHARS = "@#&=*+-_.,:!?()/~'%";

	/**
	 * Opens the image stream, resolving download-url endpoints and following redirects.
	 * 
	 * @param imageUri
	 * @return
	 * @throws IOException
	 */
	public static InputStream getStreamFromNetwork(String imageUri)
			throws IOException {
		HttpURLConnection conn = null;
		// Any exception during resolving, including a body without a url field, reaches the catch
		// and takes the same fallback. Only p/dwurl is rewritten, so for the other three markers
		// the fallback reopens the unchanged URL.
		if (imageUri.contains("p/dwurl") || imageUri.contains("p/thurl") || imageUri.contains("u/avurl") || imageUri.contains("cat/dwurl")) {
			try {
				String dwUrl = getDWUrl(imageUri);
				conn = createConnectionInner(dwUrl);
                Log.d("ImageDownloadUtils", "getStreamFromNetwork src: " + imageUri + ", dwUrl: " + dwUrl
                        + ", responseCode: " + conn.getResponseCode());
				if(conn.getResponseCode() != HttpURLConnection.HTTP_OK){
					conn.disconnect();
					imageUri = imageUri.replace("p/dwurl", "p/cont");
					conn = createConnectionInner(imageUri);
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (conn != null)
					conn.disconnect();
				imageUri = imageUri.replace("p/dwurl", "p/cont");
				conn = createConnectionInner(imageUri);
			}
		} else {
			conn = createConnectionInner(imageUri);
		}
		InputStream imageStream;
		int redirectCount = 0;
		// Follows 3xx responses through the Location header at most MAX_REDIRECT_COUNT (5) times.
		// After that the last response is used as it is. Each replaced connection is let go.
		while (conn.getResponseCode() / 100 == 3
				&& redirectCount < MAX_REDIRECT_COUNT) {
			String location = conn.getHeaderField("Location");
			conn.disconnect();
			conn = createConnectionInner(location);
			redirectCount++;
		}
		// A 401 reopens imageUri once. After a fallback this is the p/cont form, not the last
		// redirect target.
		if (conn.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
			conn.disconnect();
			conn = createConnectionInner(imageUri);
		}
		try {
			imageStream = conn.getInputStream();
		} catch (IOException e) {
			throw e;
		}
		return imageStream;
	}

	private static String getDWUrl(String imageUri) throws IOException {
		HttpURLConnection conn = createConnectionInner(imageUri);
		return parseDWUrl(readConnection(conn));
	}

	/**
	 * Returns the body with its lines joined and the line breaks dropped. If the status is not 200
	 * or reading fails, it returns an empty string. The connection is disconnected in all cases.
	 */
	private static String readConnection(HttpURLConnection conn) {
		InputStream in = null;
		BufferedReader reader = null;
		StringBuffer response = new StringBuffer();
		try {
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				in = conn.getInputStream();
				reader = new BufferedReader(new InputStreamReader(in));
				String inputLine;
				while ((inputLine = reader.readLine()) != null) {
					response.append(inputLine);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (reader != null)
					reader.close();
				if (in != null)
					in.close();
				conn.disconnect();
			} catch (IOException exc) {
				exc.printStackTrace();
			}
		}
		return response.toString();
	}
	private static HttpURLConnection createConnectionInner(String url)
			throws IOException {
	
		// Characters other than letters, digits, the unreserved marks and ALLOWED_URI_CHARS are
		// percent-encoded. Because % is allowed, an already encoded %20 stays %20 and does not
		// become %2520.
		String encodedUrl = Uri.encode(url, ALLOWED_URI_CHARS);
		HttpURLConnection conn = (HttpURLConnection) new URL(encodedUrl)
				.openConnection();
		{
			conn.setConnectTimeout(DEFAULT_HTTP_CONNECT_TIMEOUT);
			conn.setReadTimeout(DEFAULT_HTTP_READ_TIMEOUT);
		}
		return conn;
	}

	/**
	 * Reads the "url" field from the JSON response.
	 * 
	 * @param jsonString
	 * @return url
	 */
	private static String parseDWUrl(String jsonString) {
		// Returns null when the text is not a JSON object or has no url string, for example the
		// empty string readConnection returns for a non-200 reply.
		String url = null;
		try {
			JSONObject json = new JSONObject(jsonString);
			url = json.getString("url");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return url;
	}
}

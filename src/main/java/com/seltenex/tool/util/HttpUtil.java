/*
 * Builds URLs on the server_url string resource and reads them with HttpURLConnection. get reads
 * into a string and download into a file, and both go through one private copy loop.
 */
package com.seltenex.tool.util;

import com.seltenex.tool.MainApplication;
import com.seltenex.tool.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Requests to the app's server, whose address is the server_url setting.
 */
public class HttpUtil {

	public static String url(String path) {
		return MainApplication.getContext().getString(R.string.server_url) + path;
	}

	/** The body of a GET, as UTF-8 text; an answer other than 200 is an IOException. */
	public static String get(String url) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		download(url, out);
		// The body is decoded as UTF-8 whatever charset the server declares.
		return out.toString("UTF-8");
	}

	public static void download(String url, File file) throws IOException {
		try (OutputStream out = new FileOutputStream(file)) {
			download(url, out);
		}
	}

	private static void download(String url, OutputStream out) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// The limits are five seconds to connect and ten seconds for each read; a timeout surfaces
		// as an IOException from the calls below.
		connection.setConnectTimeout(5000);
		connection.setReadTimeout(10000);
		try {
			// Any status but 200 throws before the body is read, and the finally block still
			// disconnects.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException(url + ": " + connection.getResponseCode());
			}
			try (InputStream in = connection.getInputStream()) {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
				}
			}
		} finally {
			connection.disconnect();
		}
	}
}

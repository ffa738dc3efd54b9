/*
 * Sends a GET over HttpURLConnection and returns the response body as a UTF-8 string. Every
 * failure is logged and becomes null, so callers need only a null check.
 */
package com.ximalaya.subting.android.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class HttpUtil {
	/**
	 * 15 s in milliseconds, applied separately to connecting and to reading.
	 */
	private static final int TIMEOUT = 15000;

	/**
	 * The context is accepted but not kept.
	 */
	public HttpUtil(Context context) {
		super();
	}

	/**
	 * GET with the parameters URL-encoded (UTF-8) in the query, null values left out. Returns the
	 * body, or null on a failure or a status other than 200.
	 */
	public String executeGet(String url, HashMap<String, String> params) {
		StringBuilder query = new StringBuilder();
		try {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (entry.getValue() != null) {
					// Example: {page_id=1} gives "?page_id=1", and each further entry adds
					// "&key=value". The order follows HashMap iteration, so it is not fixed.
					query.append(query.length() == 0 ? '?' : '&')
							.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
							.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
				}
			}
			// The first parameter always starts with '?', so url must not already carry a query.
			HttpURLConnection conn = (HttpURLConnection) new URL(url + query).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			try {
				// getResponseCode sends the request. Any status other than 200, other 2xx codes
				// included, gives null.
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return null;
				}
				InputStream in = conn.getInputStream();
				// Reads the whole body into memory before decoding it.
				return new String(in.readAllBytes(), "UTF-8");
			} finally {
				// Runs on every way out of the inner try, including the early null return.
				conn.disconnect();
			}
		} catch (IOException e) {
			// Bad URLs and unsupported encodings are IOExceptions too, so they also end here.
			Logger.log("请求失败：" + url + " " + e.getMessage() + Logger.getLineInfo());
			return null;
		}
	}
}

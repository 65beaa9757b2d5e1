/*
 * Checks connectivity, then opens a connection on each openStream call and maps failures to
 * RequestResult states. No active connection gives NO_NETWORK, a socket timeout gives TIMEOUT, and
 * any other I/O failure or a non-200 reply gives SERVER_ERROR. The connection stays in a field
 * until release disconnects it, so the caller must read the returned stream before calling
 * release.
 */
package com.evrotia.goscreenlock.theme.gridy.weather.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * HttpConnector on HttpURLConnection, which also honours the http.proxyHost setting.
 */
public final class SimpleHttpConnector implements HttpConnector {
	/**
	 * Applies to both connecting and reading, so a stalled server fails with TIMEOUT after 15
	 * seconds in either phase.
	 */
	private static final int TIMEOUT_MS = 15000;

	private HttpURLConnection connection;

	@Override
	public boolean isNetworkAvailable(RequestResult result, Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		boolean available = info != null && info.isConnected();
		if (!available) {
			result.setState(RequestResult.NO_NETWORK);
		}
		return available;
	}

	@Override
	public InputStream openStream(String url, RequestParams params, RequestResult result) {
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			if (params != null && params.getClientInfo() != null) {
				connection.setRequestProperty("Client-Info", params.getClientInfo());
			}
			// Any code other than 200, even another 2xx code, returns null with SERVER_ERROR.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				result.setState(RequestResult.SERVER_ERROR);
				return null;
			}
			return connection.getInputStream();
		} catch (SocketTimeoutException e) {
			result.setState(RequestResult.TIMEOUT);
		} catch (IOException e) {
			result.setState(RequestResult.SERVER_ERROR);
		}
		return null;
	}

	@Override
	public void release() {
		if (connection != null) {
			connection.disconnect();
			connection = null;
		}
	}
}

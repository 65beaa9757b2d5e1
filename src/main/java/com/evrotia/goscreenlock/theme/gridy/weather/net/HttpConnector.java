package com.evrotia.goscreenlock.theme.gridy.weather.net;

import android.content.Context;

import java.io.InputStream;

/**
 * Fetches one address. Failures are told through the RequestResult's state.
 */
public interface HttpConnector {
	boolean isNetworkAvailable(RequestResult result, Context context);

	/**
	 * The answer's body, or null with the result's state telling why.
	 */
	InputStream openStream(String url, RequestParams params, RequestResult result);

	void release();
}

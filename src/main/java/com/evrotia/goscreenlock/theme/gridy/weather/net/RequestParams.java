package com.evrotia.goscreenlock.theme.gridy.weather.net;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A GET request to the city server: its address, its query parameters and the client info that
 * goes with it as a header.
 */
public final class RequestParams {
	private String url;
	private Map<String, String> params = new LinkedHashMap<String, String>();
	private String clientInfo;

	public RequestParams(String url) {
		this.url = url;
	}

	public void addParam(String name, String value) {
		params.put(name, value);
	}

	public void setClientInfo(Context context, String clientInfo) {
		this.clientInfo = clientInfo;
	}

	public String getClientInfo() {
		return clientInfo;
	}

	/**
	 * The address with the parameters UTF-8 encoded into its query.
	 */
	public String getUrl() throws UnsupportedEncodingException {
		StringBuilder builder = new StringBuilder(url);
		char separator = '?';
		for (Map.Entry<String, String> param : params.entrySet()) {
			builder.append(separator).append(URLEncoder.encode(param.getKey(), "UTF-8"))
					.append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
			separator = '&';
		}
		return builder.toString();
	}
}

package com.evrotia.goscreenlock.theme.gridy.weather.common;

import android.content.Context;
import android.os.Build;

import com.evrotia.goscreenlock.theme.gridy.weather.net.HttpConnector;
import com.evrotia.goscreenlock.theme.gridy.weather.net.RequestParams;
import com.evrotia.goscreenlock.theme.gridy.weather.net.RequestResult;
import com.evrotia.goscreenlock.theme.gridy.weather.net.SimpleHttpConnector;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public final class RequestUtils {
	/**
	 * The city and weather server.
	 */
	public static final String SERVER = "http://citydata.example";

	/**
	 * Who asks: the theme's package, the Android version and the language.
	 */
	public static String buildClientInfo(Context context) {
		return context.getPackageName() + ";sdk=" + Build.VERSION.SDK_INT + ";lang="
				+ Locale.getDefault().getLanguage();
	}

	/**
	 * Reads the whole stream as UTF-8 text; the caller closes it.
	 */
	public static String readStream(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int count;
		while ((count = in.read(buffer)) != -1) {
			out.write(buffer, 0, count);
		}
		return out.toString("UTF-8");
	}

	/**
	 * Asks the server and returns its answer when its head's result is "1"; otherwise null, with
	 * the result's state telling why.
	 */
	public static JSONObject requestJson(Context context, RequestParams params, RequestResult result) {
		params.setClientInfo(context, buildClientInfo(context));
		HttpConnector http = new SimpleHttpConnector();
		JSONObject answer = null;
		try {
			if (http.isNetworkAvailable(result, context)) {
				InputStream in = http.openStream(params.getUrl(), params, result);
				if (in != null) {
					try {
						answer = new JSONObject(readStream(in));
					} finally {
						in.close();
					}
					if ("1".equals(answer.getJSONObject("head").getString("result"))) {
						result.setState(RequestResult.SUCCESS);
					} else {
						result.setState(RequestResult.NO_RESULT);
						answer = null;
					}
				}
			}
		} catch (Exception e) {
			result.setState(RequestResult.BAD_DATA);
			answer = null;
		} finally {
			http.release();
		}
		return answer;
	}
}

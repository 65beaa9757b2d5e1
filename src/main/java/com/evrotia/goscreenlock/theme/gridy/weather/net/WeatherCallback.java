package com.evrotia.goscreenlock.theme.gridy.weather.net;

import com.evrotia.goscreenlock.theme.gridy.weather.bean.WeatherBean;

/**
 * Told how a WeatherTask goes: onStart, then onResult or onError, then onFinish.
 */
public interface WeatherCallback {
	void onStart();

	void onFinish();

	void onResult(WeatherBean result);

	void onError();
}

package com.evrotia.goscreenlock.theme.gridy.util;

import android.os.Bundle;

/**
 * Lifecycle callbacks for a weather display; three of them also receive the weather bundle.
 */
public interface WeatherLifecycle {
	/**
	 * 监控 天气服务 生命周期
	 */
	void onMonitor(Bundle weatherBundle);
	/**
	 * 更新 已经获得的天气信息
	 */
	void updateWeatherInfos(Bundle weatherBundle);

	void onResume();

	void onPause();

	void onDestroy();

	void onStart(Bundle weatherBundle);

	void onStop();
	
}

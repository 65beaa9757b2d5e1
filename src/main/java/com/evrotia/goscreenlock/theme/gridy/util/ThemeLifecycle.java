package com.evrotia.goscreenlock.theme.gridy.util;

import android.os.Bundle;

/**
 * The lock screen's lifecycle as the host drives it, handed down from RootView to its views.
 */
public interface ThemeLifecycle {
	/**
	 * The host's events: calls, messages, battery and notifications.
	 */
	void onMonitor(Bundle event);
	/**
	 * 更新 已经获得的天气信息
	 */
	void updateWeatherInfos(Bundle weatherBundle);

	void onResume();

	void onPause();

	void onDestroy();

	void onStart(Bundle settings);

	void onStop();
	
}

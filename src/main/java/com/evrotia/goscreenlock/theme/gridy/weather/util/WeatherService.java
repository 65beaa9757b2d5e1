/*
 * Refreshes the weather when the service is started and when the refresh broadcast arrives. It
 * hands a WeatherLoader the saved city, or asks it to locate one when none is saved. The loader is
 * given the main-thread handler, whose messages save a located city, store fetched weather, and
 * broadcast either success with the weather or a failure message. Each refresh first stops the
 * previous loader, so only the newest loader is kept.
 */
package com.evrotia.goscreenlock.theme.gridy.weather.util;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.evrotia.goscreenlock.theme.gridy.weather.bean.CityBean;

/**
 * Fetches the weather of the saved city, or of the located one when none is saved, and broadcasts
 * it to the lock screen. The lock screen's "weatherreflush" asks for it again.
 */
public class WeatherService extends Service {
	/**
	 * An unforced refresh fetches only weather older than this.
	 */
	static final long MAX_AGE_MS = 60 * 60 * 1000L;

	private WeatherLoader loader;

	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 4:
				// a located city becomes the saved one, marked as located
				CityBean city = (CityBean) msg.obj;
				WeatherStore.saveWeatherData(WeatherService.this, city);
				ContentValues values = new ContentValues();
				values.put(MyProvider.COLUMNS[1], "1");
				getContentResolver().insert(MyProvider.CONTENT_URI, values);
				// Resets the stored city index to 0, then loads the located city's weather with
				// the current loader.
				WeatherStore.saveIndex(WeatherService.this, 0);
				loader.loadWeather(city);
				break;
			case 13:
				WeatherInfo info = (WeatherInfo) msg.obj;
				try {
					WeatherFetcher.store(WeatherService.this, info);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Broadcasts even when storing failed, so the lock screen still gets this weather
				// while the store may keep the previous one.
				sendWeather(true, "", info);
				break;
			case 2:
				sendWeather(false, "no network", null);
				break;
			case 5:
				sendWeather(false, "location failed", null);
				break;
			case 12:
				sendWeather(false, "weather failed", null);
				break;
			default:
				break;
			}
		}
	};

	private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			boolean forced = intent.getBooleanExtra("weather_isforce_reflush", false);
			// Unforced requests refresh only when the last update is more than an hour old:
			// weather from 30 minutes ago is kept, and weather from 61 minutes ago is fetched
			// again.
			if (forced || System.currentTimeMillis() - WeatherStore.getUpdateTime(context) > MAX_AGE_MS) {
				refresh();
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		registerReceiver(refreshReceiver, new IntentFilter(
				"com.evrotia.goscreenlock.theme.gridy.weatherreflush"));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		refresh();
		// Not sticky: if the system kills the service, it stays stopped until something starts it
		// again.
		return START_NOT_STICKY;
	}

	private void refresh() {
		if (loader != null) {
			loader.stop();
		}
		CityBean city = WeatherStore.getWeatherData(this);
		loader = new WeatherLoader(this, handler, city == null ? null : city.getCityId());
		if (city == null) {
			loader.refresh();
		} else {
			loader.loadWeather(city);
		}
	}

	private void sendWeather(boolean success, String msg, WeatherInfo info) {
		Intent intent = new Intent("com.evrotia.goscreenlock.theme.gridy.weatherdfilter");
		intent.putExtra("issucced", success);
		intent.putExtra("msg", msg);
		intent.putExtra("content", info);
		sendBroadcast(intent);
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(refreshReceiver);
		if (loader != null) {
			loader.stop();
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}

/*
 * Entry point the host drives through ThemeLifecycle. Construction sets density, theme config and
 * a process-wide typeface. onStart loads settings from the bundle and writes the screen size and
 * scale factors into ThemeConfig's static fields, which the child views read in their
 * constructors, so the grid must be created only after that. Half a second later it registers a
 * weather receiver, shows cached weather if it matches the chosen city mode, and starts
 * WeatherService. All weather passes through updateWeather, which may convert units and then
 * dispatches a bundle to the children. onDestroy undoes the receiver, the delayed start and the
 * service.
 */
package com.evrotia.goscreenlock.theme.gridy.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.evrotia.goscreenlock.theme.gridy.util.BitmapManager;
import com.evrotia.goscreenlock.theme.gridy.util.DrawUtils;
import com.evrotia.goscreenlock.theme.gridy.util.LockSettings;
import com.evrotia.goscreenlock.theme.gridy.util.ThemeConfig;
import com.evrotia.goscreenlock.theme.gridy.util.ThemeLifecycle;
import com.evrotia.goscreenlock.theme.gridy.weather.util.TemperatureFormatter;
import com.evrotia.goscreenlock.theme.gridy.weather.util.WeatherFetcher;
import com.evrotia.goscreenlock.theme.gridy.weather.util.WeatherInfo;
import com.evrotia.goscreenlock.theme.gridy.weather.util.WeatherService;
import com.evrotia.goscreenlock.theme.gridy.weather.util.WeatherStore;

import java.util.Locale;

/**
 * Root of the theme. It builds the grid layout in onStart and forwards every lifecycle and monitor
 * call to each child implementing ThemeLifecycle.
 */
public class RootView extends LinearLayout implements ThemeLifecycle {
	/**
	 * Static, so it is loaded once per process; AlarmBatteryView reads it when setting its text
	 * fonts.
	 */
	public static Typeface typeface = null;
	private BroadcastReceiver weatherReceiver;
	private Runnable weatherStarter;
	/**
	 * Stays 0 until the delayed runnable reads WeatherStore, so before that isCelsius follows the
	 * locale.
	 */
	private int unitMode = 0;

	/**
	 * 构造方法
	 * 
	 * @param context
	 */
	public RootView(Context context) {
		super(context);
		init(context);
	}

	/**
	 * 构造方法
	 * 
	 * @param context
	 * @param attrs
	 */
	public RootView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * 初始化
	 * 
	 * @param context
	 */
	private void init(Context context) {
		try {
			setOrientation(VERTICAL);
			// If anything in this block throws, the remaining steps are skipped and typeface can
			// stay null.
			DrawUtils.resetDensity(context);
			// 更新选项
			ThemeConfig.loadFromProvider(getContext());
			if (typeface == null) {
				AssetManager mgr = getContext().getAssets();// 得到AssetManager
				typeface = Typeface.createFromAsset(mgr,
						"font/ErasMediumITC.ttf");// 根据路径得到Typeface
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void updateBG() {
		if (!LockSettings.lockBackground) {
			// With lockBackground true, the current background is left as it is.
			setBackgroundDrawable(null);
		}
	}

	/**
	 * 监听通知
	 * 
	 * @param bundle
	 */
	@Override
	public void onMonitor(Bundle bundle) {
		// LockSettings is updated before dispatch because children such as AlarmBatteryView read
		// the new values from it, not from the bundle. A missing "type" throws at equals.
		if (bundle != null) {
			String eventType = bundle.getString("type");
			if (eventType.equals("call")) {
				LockSettings.call = bundle.getInt("param");
			} else if (eventType.equals("sms")) {
				LockSettings.sms = bundle.getInt("param");
			} else if (eventType.equals("batterystate")) {
				LockSettings.batteryState = bundle.getInt("param");
			} else if (eventType.equals("batterylevel")) {
				LockSettings.batteryLevel = bundle.getInt("param");
			}
			// 将消息分发下去
			int count = getChildCount();
			for (int i = 0; i < count; i++) {
				View view = getChildAt(i);
				if (view instanceof ThemeLifecycle) {
					((ThemeLifecycle) view).onMonitor(bundle);

					// Logs once for each child that receives the event, not once per event.
					Log.e("dly", "RootView onMonitor eventType : " + eventType
							+ "         PARAM: " + bundle.getInt("param"));

				}
			}
		}
	}

	@Override
	public void onStart(Bundle bundle) {

		if (bundle != null) {
			try {
				// 更新选项
				LockSettings.loadFromBundle(bundle);
				// 更新尺寸相关数据
				ThemeConfig.screenWidth = DrawUtils.widthPixels;
				// Screen height is the full display when full screen, or the display minus the
				// status bar, such as 1920 − 75 = 1845.
				int statusBarHeight = DrawUtils
						.loadStatusBarHeight(getContext());
				if (LockSettings.fullScreen) {
					ThemeConfig.screenHeight = DrawUtils.heightPixels;
				} else {
					ThemeConfig.screenHeight = DrawUtils.heightPixels
							- statusBarHeight;
				}
				// Below KitKat, ThemeConfig.statusBarHeight keeps whatever value it already had.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					ThemeConfig.statusBarHeight = statusBarHeight;
				}
				// For 1080×1845 this gives scale 1.5 and heightScale about 1.441; these must be
				// set before the grid is created.
				ThemeConfig.scale = ThemeConfig.screenWidth / 720.0F;
				ThemeConfig.heightScale = ThemeConfig.screenHeight / 1280.0F;
				// 生成整体布局
				ThemeGridLayout themeLayout = new ThemeGridLayout(getContext());
				// Each onStart with a non-null bundle adds a new grid layout to this view.
				LinearLayout.LayoutParams lp = new LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				addView(themeLayout, lp);
				updateBG();
				// 将消息分发下去
				int count = getChildCount();
				// Runs after the grid is added, so the new layout receives onStart.
				for (int i = 0; i < count; i++) {
					View view = getChildAt(i);
					if (view instanceof ThemeLifecycle) {
						((ThemeLifecycle) view).onStart(bundle);
					}
				}

				// The receiver is registered only when this runs, 500 ms later. A later onStart or
				// onDestroy takes back a run still waiting.
				removeCallbacks(weatherStarter);
				postDelayed(weatherStarter = new Runnable() {

					@Override
					public void run() {
						/*
						 * 获取是手动还是自动设置温度单位
						 */
						unitMode = WeatherStore.getUnitMode(getContext());
						// An earlier onStart's receiver goes before this one takes its place.
						if (weatherReceiver != null) {
							// Unregistering first keeps only one receiver registered when onStart
							// has run more than once.
							getContext().unregisterReceiver(weatherReceiver);
						}
						weatherReceiver = new BroadcastReceiver() {

							@Override
							public void onReceive(Context context, Intent intent) {
								// 拿出消息
								String action = intent.getAction();
								if ("com.evrotia.goscreenlock.theme.gridy.weatherdfilter"
										.equals(action)) {
									try {

										// Missing extras throw here, and the catch below swallows
										// the error, so the event is dropped.
										boolean success = intent.getExtras()
												.getBoolean("issucced");
										WeatherInfo weatherInfo = (WeatherInfo) intent
												.getExtras().getSerializable(
														"content");
										updateWeather(weatherInfo, success);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						};
						// 注册消息
						IntentFilter filter = new IntentFilter();
						filter.addAction("com.evrotia.goscreenlock.theme.gridy.weatherdfilter");
						getContext().registerReceiver(weatherReceiver, filter);
						// 获取天气
						WeatherFetcher task = new WeatherFetcher(getContext());
						WeatherInfo weatherInfo = task.fetch();
						// With auto-location off, cached weather is shown only if its city ID
						// matches the chosen city, ignoring case. With it on, the weather is shown
						// only while the stored city index is 0 or below.
						if (weatherInfo != null) {
							boolean autoLocated = WeatherStore
									.getAutoLocated(getContext()) == 1;
							boolean hasSelectCity = WeatherStore
									.getIndex(getContext()) > 0;
							if (!autoLocated) {
								// 手动选择的当前城市
								String cityId = WeatherStore.getWeatherData(
										getContext()).getCityId();
								// 相同的话
								if (cityId.equalsIgnoreCase(weatherInfo.getCityId())) {
									updateWeather(weatherInfo, true);
								}
							} else if (!hasSelectCity) {
								updateWeather(weatherInfo, true);
							}
						}
						// 还是启动服务吧
						Intent startIntent = new Intent();
						startIntent
								.setClass(getContext(), WeatherService.class);
						// The service is started whether or not cached weather was found.
						getContext().startService(startIntent);
					}
				}, 500);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onResume() {
		try {
			LockSettings.lockScreenShowing = true;
			// 将消息分发下去
			int count = getChildCount();
			for (int i = 0; i < count; i++) {
				View view = getChildAt(i);
				if (view instanceof ThemeLifecycle) {
					((ThemeLifecycle) view).onResume();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPause() {
		LockSettings.lockScreenShowing = false;
		// Each pause broadcasts a non-forced refresh request before the children are paused.
		reflushWeatherInfo(false);
		// 将消息分发下去
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View view = getChildAt(i);
			if (view instanceof ThemeLifecycle) {
				((ThemeLifecycle) view).onPause();
			}
		}
	}

	@Override
	public void onStop() {
		// 将消息分发下去
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View view = getChildAt(i);
			if (view instanceof ThemeLifecycle) {
				((ThemeLifecycle) view).onStop();
			}
		}
	}

	/**
	 * 销毁时调用
	 */
	@Override
	public void onDestroy() {
		// Calling onPause first gives the children onPause before onDestroy and sends one more
		// refresh broadcast.
		onPause();
		BitmapManager.getInstance().clearCache();
		removeCallbacks(weatherStarter);
		// 清理广播
		if (weatherReceiver != null) {
			getContext().unregisterReceiver(weatherReceiver);
		}
		// 停止服务
		Intent startIntent = new Intent();
		startIntent.setClass(getContext(), WeatherService.class);
		getContext().stopService(startIntent);
		// 将消息分发下去
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View view = getChildAt(i);
			if (view instanceof ThemeLifecycle) {
				((ThemeLifecycle) view).onDestroy();
			}
		}
		removeAllViews();
	}

	/**
	 * 更新天气
	 * 
	 * @param bundle
	 */
	@Override
	public void updateWeatherInfos(Bundle bundle) {
		// 将消息分发下去
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View view = getChildAt(i);
			if (view instanceof ThemeLifecycle) {
				((ThemeLifecycle) view).updateWeatherInfos(bundle);
			}
		}
	}

	/**
	 * 更新天气信息
	 * 
	 * @param weatherInfo
	 * @param important
	 */
	final void updateWeather(WeatherInfo weatherInfo, boolean important) {
		// Nothing is sent when important is false or the info is null. Conversion changes the
		// given WeatherInfo and its forecasts through their setters.
		if (important && weatherInfo != null) {
			// 属性转换
			if (isCelsius()) {
				convertUnits(weatherInfo);
			}
			// 未来天气也需要转换
			if (weatherInfo.getForecasts() != null && isCelsius()) {
				for (WeatherInfo forecast : weatherInfo.getForecasts()) {
					convertUnits(forecast);
				}
			}
			Bundle bundle = new Bundle();
			// The unit label matches the conversion choice, so unconverted values go out labelled
			// °F.
			bundle.putString("unit", isCelsius() ? "\u00b0C"
					: "\u00b0F");
			bundle.putSerializable("content",
					weatherInfo);
			updateWeatherInfos(bundle);
		}
	}

	private static void convertUnits(WeatherInfo info) {
		if (info != null) {
			info.setNowTemp(TemperatureFormatter.convert(info
					.getNowTemp()));
			info.setHighTemp(TemperatureFormatter.convert(info.getHighTemp()));
			info.setLowTemp(TemperatureFormatter.convert(info.getLowTemp()));
		}
	}

	// unitMode 2: Celsius; 0: automatic (Celsius unless the locale language is English)
	private boolean isCelsius() {
		// && binds tighter than ||, so this means mode 2, or mode 0 with a non-English locale.
		// Mode 1 gives false; mode 0 with "fr" gives true, and with "en" gives false.
		return unitMode == 2
				|| unitMode == 0
				&& !Locale.getDefault().getLanguage().equalsIgnoreCase("en");
	}

	/**
	 * 通知天气服务重新获取天气信息
	 * */
	public void reflushWeatherInfo(boolean forcereflush) {
		// Sent as a broadcast with this action; a true flag asks the receiver for a forced
		// refresh.
		Intent serviceIntent = new Intent(
				"com.evrotia.goscreenlock.theme.gridy.weatherreflush");
		Bundle b = new Bundle();
		b.putBoolean("weather_isforce_reflush", forcereflush);
		serviceIntent.putExtras(b);
		getContext().sendBroadcast(serviceIntent);
	}
}

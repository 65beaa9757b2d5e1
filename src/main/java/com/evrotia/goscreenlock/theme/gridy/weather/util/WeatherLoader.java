/*
 * Finds the user's city and then loads its weather, reporting each step to the Handler as
 * messages. refresh asks CityLocator to locate, and each error moves on to the next locate type,
 * from 1 to 2 to 3. loadWeather runs a WeatherTask on a new thread, and WeatherFetcher turns its
 * result into a WeatherInfo with a forecast list. Every message is dropped when the handler is
 * null.
 */
package com.evrotia.goscreenlock.theme.gridy.weather.util;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Message;

import com.evrotia.goscreenlock.theme.gridy.weather.bean.CityBean;
import com.evrotia.goscreenlock.theme.gridy.weather.bean.ForecastBean;
import com.evrotia.goscreenlock.theme.gridy.weather.bean.WeatherBean;
import com.evrotia.goscreenlock.theme.gridy.weather.location.CityLocator;
import com.evrotia.goscreenlock.theme.gridy.weather.location.LocateListener;
import com.evrotia.goscreenlock.theme.gridy.weather.net.WeatherCallback;
import com.evrotia.goscreenlock.theme.gridy.weather.net.WeatherTask;

import java.util.ArrayList;
import java.util.List;

/**
 * 加载天气
 */
public final class WeatherLoader
{
	Context context;
	private Handler handler;
	private CityLocator locator;
	/**
	 * Set once in the constructor and given to CityLocator and to every WeatherTask, whatever city
	 * loadWeather receives.
	 */
	private String cityId;

	public WeatherLoader(final Context context, final Handler handler, String id)
	{
		this.context = context;
		this.handler = handler;
		cityId = id;
		// 定位
		locator = new CityLocator(context, id);
	}

	public final void refresh()
	{
		// Starts the fallback chain at index 0 and locate type 1, with a retry value of 15.
		requestWeather(0, 1, 15);
	}

	/**
	 * 请求天气
	 * 
	 * @param index
	 * @param type
	 * @param retry
	 */
	private void requestWeather(final int index, final int type, final int retry)
	{
		locator.locate(index, type, retry, new LocateListener()
		{
			@Override
			public void onFailed(final int state)
			{
				// State 3 ends the attempt with message 2; any other state is handled like error
				// code 2 and moves on to the next locate type.
				if (state == 3)
				{
					if (handler != null)
					{
						handler.sendEmptyMessage(2);
					}
				} else
				{
					handleLocateError(index, type, 2);
				}
			}

			@Override
			public void onStart()
			{
				if (handler != null)
				{
					handler.sendEmptyMessage(3);
				}
			}

			@Override
			public void onError(final int errorCode)
			{
				handleLocateError(index, type, errorCode);
			}

			@Override
			public void onLocationChanged(final Location loc)
			{
				// A location fix only starts the city lookup, and its result comes back through
				// onCityLoaded on this same listener.
				locator.requestCity(loc);
			}

			@Override
			public void onCityLoaded(CityBean weatherData)
			{
				Message msg = Message.obtain();
				msg.obj = weatherData;
				msg.what = 4;
				if (handler != null)
				{
					handler.sendMessage(msg);
				}
			}
		});
	}

	/**
	 * 定位失败后按类型换下一种方式重试
	 */
	private void handleLocateError(int index, int type, int errorCode)
	{
		// Type 1 retries as type 2 with 15, type 2 retries as type 3 with 50, and type 3 gives up
		// with message 5. The new index is the old type unless the error is one of the listed
		// pair. For example, type 1 with error 4 calls requestWeather(1, 2, 15), while error 6
		// calls requestWeather(0, 2, 15).
		switch (type)
		{
			case 1:
				if (errorCode != 6 && errorCode != 7)
				{
					requestWeather(type, 2, 15);
				} else
				{
					requestWeather(index, 2, 15);
				}
				break;
			case 2:
				if (errorCode != 2 && errorCode != 1)
				{
					requestWeather(type, 3, 50);
				} else
				{
					requestWeather(index, 3, 50);
				}
				break;
			case 3:
				if (handler != null)
				{
					handler.sendEmptyMessage(5);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * 加载天气
	 * 
	 * @param data
	 *            城市信息
	 */
	public void loadWeather(final CityBean data)
	{
		// The task is started off the calling thread, and the Handler delivers the resulting
		// messages on its own looper.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				WeatherFetcher weatherFetch = new WeatherFetcher(new WeatherBean(data.getCityName(), data.getCityId()));
				weatherFetch.execute();
			}
		}).start();

	}

	/**
	 * 停止定位
	 */
	public void stop()
	{
		if (locator != null)
		{
			locator.stop();
		}
	}

	private final class WeatherFetcher implements WeatherCallback
	{
		private WeatherBean request;
		private final boolean cancelled = false;

		public WeatherFetcher(WeatherBean infoRequest)
		{
			request = infoRequest;
		}

		public final void execute()
		{
			// This fetcher is the task's callback, so the task's start, finish, error and result
			// arrive as messages 10, 11, 12 and 13.
			WeatherTask task = new WeatherTask(context, request, this);

			task.prepare();
			task.setCityId(cityId);
			task.start();
		}

		@Override
		public void onStart()
		{
			if (handler != null)
			{
				handler.sendEmptyMessage(10);
			}

		}

		@Override
		public void onFinish()
		{
			if (handler != null)
			{
				handler.sendEmptyMessage(11);
			}
		}

		@Override
		public void onResult(final WeatherBean result)
		{
			// 聚焦天气
			WeatherInfo weatherInfo = new WeatherInfo();
			weatherInfo.setCityName(result.cityName);
			weatherInfo.setCityId(result.cityId);
			weatherInfo.setType(result.now.getType());
			weatherInfo.setNowTemp(result.now.getNowTemp());
			weatherInfo.setHighTemp(result.now.getHighTemp());
			weatherInfo.setLowTemp(result.now.getLowTemp());
			weatherInfo.setUpdateTime(System.currentTimeMillis());
			weatherInfo.setStatus(result.now.getStatus());

			List<WeatherInfo> dayList = new ArrayList<WeatherInfo>();
			// 未来几天天气
			for (int i = 0; i < result.forecasts.size(); i++)
			{
				WeatherInfo dayInfo = new WeatherInfo();
				ForecastBean forecast = result.forecasts.get(i);
				dayInfo.setCityName(result.cityName);
				dayInfo.setCityId(result.cityId);
				dayInfo.setType(forecast.getType());
				dayInfo.setNowTemp(0f);
				dayInfo.setHighTemp(forecast.getHighTemp());
				dayInfo.setLowTemp(forecast.getLowTemp());
				dayInfo.setStatus(forecast.getStatus());
				// Forecast i is stamped i+1 days ahead, at 86400000 ms per day, so i = 0 gives now
				// plus one day and i = 2 gives now plus three days.
				dayInfo.setUpdateTime(System.currentTimeMillis() + (i + 1) * 86400000);
				dayInfo.setWeek(forecast.getWeek());

				dayList.add(dayInfo);
			}
			weatherInfo.setForecasts(dayList);

			// Message 13 carries the WeatherInfo, and its forecast list is empty when
			// result.forecasts is.
			Message msg = Message.obtain();
			msg.obj = weatherInfo;
			msg.what = 13;
			if (handler != null)
			{
				handler.sendMessage(msg);
			}

		}

		@Override
		public void onError()
		{
			if (handler != null)
			{
				handler.sendEmptyMessage(12);
			}
		}
	}
}

package com.evrotia.goscreenlock.theme.gridy.weather.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A weather request for one city, and once WeatherTask is done its answer: now and the forecasts.
 */
public final class WeatherBean {
	public String cityName;
	public String cityId;
	public NowBean now;
	public List<ForecastBean> forecasts = new ArrayList<ForecastBean>();

	public WeatherBean(String cityName, String cityId) {
		this.cityName = cityName;
		this.cityId = cityId;
	}
}

/*
 * Serializable weather record that the service broadcasts and WeatherFetcher stores as a
 * Java-serialized blob. A day's forecasts are nested instances of this same class in the forecasts
 * list. Several fields have only setters, but they are still carried in the serialized form.
 */
package com.evrotia.goscreenlock.theme.gridy.weather.util;

import java.io.Serializable;
import java.util.List;

/**
 * The weather of a city as the service broadcasts it: today, and its forecasts as more of these.
 */
public final class WeatherInfo implements Serializable {
	/**
	 * Fixed so that stored blobs stay readable while the fields change compatibly; after an
	 * incompatible change, WeatherFetcher.fetch catches the read failure and returns null for
	 * older stored weather.
	 */
	private static final long serialVersionUID = 1L;

	private String cityName;
	private String cityId;
	private int type;
	private float nowTemp;
	private float highTemp;
	private float lowTemp;
	private long updateTime;
	private String status;
	private String week;
	private List<WeatherInfo> forecasts;

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getCityId() {
		return cityId;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public void setType(int type) {
		this.type = type;
	}

	public float getNowTemp() {
		return nowTemp;
	}

	public void setNowTemp(float nowTemp) {
		this.nowTemp = nowTemp;
	}

	public float getHighTemp() {
		return highTemp;
	}

	public void setHighTemp(float highTemp) {
		this.highTemp = highTemp;
	}

	public float getLowTemp() {
		return lowTemp;
	}

	public void setLowTemp(float lowTemp) {
		this.lowTemp = lowTemp;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setWeek(String week) {
		this.week = week;
	}

	public List<WeatherInfo> getForecasts() {
		return forecasts;
	}

	public void setForecasts(List<WeatherInfo> forecasts) {
		this.forecasts = forecasts;
	}
}

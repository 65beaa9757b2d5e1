/*
 * Plain holder of a city's id, name, state, country and time zone, all strings, with a getter and
 * setter for each. WeatherService hands it to WeatherStore to save, and City fills it from the
 * city browser's entries.
 */
package com.evrotia.goscreenlock.theme.gridy.weather.bean;

/**
 * A city as the weather store keeps it.
 */
public class CityBean {
	private String cityId;
	private String cityName;
	private String stateName;
	private String countryName;
	private String timeZone;

	public String getCityId() {
		return cityId;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getStateName() {
		return stateName;
	}

	public void setStateName(String stateName) {
		this.stateName = stateName;
	}

	public String getCountryName() {
		return countryName;
	}

	public void setCountryName(String countryName) {
		this.countryName = countryName;
	}

	public String getTimeZone() {
		return timeZone;
	}

	public void setTimeZone(String timeZone) {
		this.timeZone = timeZone;
	}
}

package com.evrotia.goscreenlock.theme.gridy.weather.model;

import com.evrotia.goscreenlock.theme.gridy.weather.bean.CityBean;

/**
 * A city of the browser's last level, ready for the weather store.
 */
public final class City extends CityBean {
	private String name;

	public City(String cityId, String locationName, String stateName, String countryName,
			String timeZone, String name) {
		setCityId(cityId);
		setCityName(locationName);
		setStateName(stateName);
		setCountryName(countryName);
		setTimeZone(timeZone);
		this.name = name;
	}

	/**
	 * The name the browser lists the city under.
	 */
	public String getLocationName() {
		return getCityName();
	}

	public String getName() {
		return name;
	}
}

package com.evrotia.goscreenlock.theme.gridy.weather.bean;

/**
 * One coming day: its weekday and its high and low, with no current temperature.
 */
public final class ForecastBean extends NowBean {
	private String week;

	public ForecastBean(String week, float highTemp, float lowTemp, int type, String status) {
		super(0f, highTemp, lowTemp, type, status);
		this.week = week;
	}

	public String getWeek() {
		return week;
	}
}

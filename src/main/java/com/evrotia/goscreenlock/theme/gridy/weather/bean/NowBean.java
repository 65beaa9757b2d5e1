/*
 * Record of the current, high and low temperature, a numeric weather type and a status text. Its
 * fields are package-private, so only classes in this package can change them after construction;
 * ForecastBean reuses it with the current temperature fixed at 0.
 */
package com.evrotia.goscreenlock.theme.gridy.weather.bean;

/**
 * The weather of today: temperatures in degrees Fahrenheit, as the server reports them.
 */
public class NowBean {
	float nowTemp;
	float highTemp;
	float lowTemp;
	int type;
	String status;

	public NowBean(float nowTemp, float highTemp, float lowTemp, int type, String status) {
		this.nowTemp = nowTemp;
		this.highTemp = highTemp;
		this.lowTemp = lowTemp;
		this.type = type;
		this.status = status;
	}

	public float getNowTemp() {
		return nowTemp;
	}

	public float getHighTemp() {
		return highTemp;
	}

	public float getLowTemp() {
		return lowTemp;
	}

	public int getType() {
		return type;
	}

	public String getStatus() {
		return status;
	}
}

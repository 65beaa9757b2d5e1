package com.evrotia.goscreenlock.theme.gridy.weather.util;

public final class TemperatureFormatter {
	/**
	 * The server's degrees Fahrenheit in degrees Celsius.
	 */
	public static float convert(float fahrenheit) {
		return (fahrenheit - 32f) * 5f / 9f;
	}
}

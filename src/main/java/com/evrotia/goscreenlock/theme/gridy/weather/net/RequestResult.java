package com.evrotia.goscreenlock.theme.gridy.weather.net;

/**
 * How a request to the city server ended, and when it ran.
 */
public final class RequestResult {
	/** The server answered, but with no result. */
	public static final int NO_RESULT = 0;
	public static final int SUCCESS = 1;
	public static final int NO_NETWORK = 3;
	public static final int TIMEOUT = 6;
	/** The answer could not be read or parsed. */
	public static final int BAD_DATA = 7;
	public static final int SERVER_ERROR = 8;

	private int state = SERVER_ERROR;
	private long startTime;
	private long endTime;

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}
}

package com.evrotia.goscreenlock.theme.gridy.weather.model;

import java.util.ArrayList;

/**
 * A state's cities; a large state first lists the first letters of its cities instead.
 */
public final class State extends Place {
	private ArrayList<City> cities = new ArrayList<City>();
	private ArrayList<String> alphabet = new ArrayList<String>();
	private boolean hasAlphabet = false;

	public State(int id, String name, String displayName) {
		super(id, name, displayName);
	}

	public ArrayList<City> getCities() {
		return cities;
	}

	public ArrayList<String> getAlphabet() {
		return alphabet;
	}

	public boolean hasAlphabet() {
		return hasAlphabet;
	}

	public void setHasAlphabet(boolean hasAlphabet) {
		this.hasAlphabet = hasAlphabet;
	}
}

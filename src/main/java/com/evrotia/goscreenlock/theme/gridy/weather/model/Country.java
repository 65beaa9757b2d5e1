/*
 * Second level of the city browser: a named place whose states list is handed out for callers to
 * fill.
 */
package com.evrotia.goscreenlock.theme.gridy.weather.model;

import java.util.ArrayList;

public final class Country extends Place {
	private ArrayList<State> states = new ArrayList<State>();

	public Country(int id, String name, String displayName) {
		super(id, name, displayName);
	}

	public ArrayList<State> getStates() {
		return states;
	}
}

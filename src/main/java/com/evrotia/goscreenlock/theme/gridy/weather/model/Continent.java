/*
 * Top level of the city browser: a named place whose countries list is handed out for callers to
 * fill.
 */
package com.evrotia.goscreenlock.theme.gridy.weather.model;

import java.util.ArrayList;

public final class Continent extends Place {
	private ArrayList<Country> countries = new ArrayList<Country>();

	public Continent(int id, String name, String displayName) {
		super(id, name, displayName);
	}

	public ArrayList<Country> getCountries() {
		return countries;
	}
}

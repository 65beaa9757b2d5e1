package com.evrotia.goscreenlock.theme.gridy.weather.model;

/**
 * A level of the city browser: its server id, its name and the name it is listed under.
 */
abstract class Place {
	private int id;
	private String name;
	private String displayName;

	Place(int id, String name, String displayName) {
		this.id = id;
		this.name = name;
		this.displayName = displayName;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDisplayName() {
		return displayName;
	}
}

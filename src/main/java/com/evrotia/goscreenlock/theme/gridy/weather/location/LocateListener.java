package com.evrotia.goscreenlock.theme.gridy.weather.location;

import android.location.Location;

import com.evrotia.goscreenlock.theme.gridy.weather.bean.CityBean;

/**
 * Told how a CityLocator goes: onStart, then onError (no fix from that provider) or
 * onLocationChanged; after requestCity, onCityLoaded or onFailed with the request's state.
 */
public interface LocateListener {
	void onFailed(int state);

	void onStart();

	void onError(int errorCode);

	void onLocationChanged(Location location);

	void onCityLoaded(CityBean city);
}

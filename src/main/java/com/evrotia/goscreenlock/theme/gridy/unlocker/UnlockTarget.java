package com.evrotia.goscreenlock.theme.gridy.unlocker;

/**
 * What an unlock opens; UnlockActions.launchAction says what each one sends.
 */
public enum UnlockTarget {
	HOME, CAMERA, PHONE, MESSAGING, WEATHER, CALENDAR, CALCULATOR, ALARM, BATTERY, GALLERY, EMAIL,
	MAPS, MARKET, BROWSER, MUSIC, GUI, GOLOCKER
}

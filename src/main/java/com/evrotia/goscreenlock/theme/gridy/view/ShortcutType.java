package com.evrotia.goscreenlock.theme.gridy.view;

/**
 * What stands in a slot of the 3x3 shortcut grid.
 */
public enum ShortcutType {
	None, Weather, Camera, Home, Phone, Message
}

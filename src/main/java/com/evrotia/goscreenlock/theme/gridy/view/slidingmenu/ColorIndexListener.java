package com.evrotia.goscreenlock.theme.gridy.view.slidingmenu;

/**
 * Told which face the menu chose: its row of ThemeConfig.colorRate.
 */
public interface ColorIndexListener {
	void setColorIndex(int colorIndex);
}

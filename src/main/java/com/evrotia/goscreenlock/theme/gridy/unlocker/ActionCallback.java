/*
 * Single no-argument callback that an implementer runs to carry out an action.
 */
package com.evrotia.goscreenlock.theme.gridy.unlocker;

public interface ActionCallback {
	void perform();
}

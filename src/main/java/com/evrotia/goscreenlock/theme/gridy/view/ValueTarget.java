/*
 * Takes a row of floats through setValues, then redraws on refresh.
 */
package com.evrotia.goscreenlock.theme.gridy.view;

public interface ValueTarget {
	
	public void refresh();
	public void setValues(float[] args);
}

/*
 * Fills candidates with the calculator activities of several makers, in a fixed list order. Each
 * entry is marked as a launcher entry.
 */
package com.evrotia.goscreenlock.theme.gridy.unlocker;

/**
 * The calculators of stock Android and the big phone makers.
 */
public final class CalculatorLaunchTarget extends LaunchTarget {
	public CalculatorLaunchTarget() {
		candidates.add(new LaunchTarget("com.android.calculator2", "com.android.calculator2.Calculator", true));
		// The Google package reuses the com.android.calculator2 class name.
		candidates.add(new LaunchTarget("com.google.android.calculator", "com.android.calculator2.Calculator", true));
		candidates.add(new LaunchTarget("com.sec.android.app.popupcalculator", "com.sec.android.app.popupcalculator.Calculator", true));
		candidates.add(new LaunchTarget("com.htc.calculator", "com.htc.calculator.Calculator", true));
		candidates.add(new LaunchTarget("com.sonyericsson.calculator", "com.sonyericsson.calculator.CalculatorActivity", true));
		candidates.add(new LaunchTarget("com.miui.calculator", "com.miui.calculator.cal.CalculatorActivity", true));
	}
}

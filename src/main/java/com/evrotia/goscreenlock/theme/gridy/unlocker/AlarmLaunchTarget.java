/*
 * Fills candidates with the clock activities of several makers, in a fixed list order. Each entry
 * is marked as a launcher entry.
 */
package com.evrotia.goscreenlock.theme.gridy.unlocker;

/**
 * The clock and alarm apps of stock Android and the big phone makers.
 */
public final class AlarmLaunchTarget extends LaunchTarget {
	public AlarmLaunchTarget() {
		candidates.add(new LaunchTarget("com.android.deskclock", "com.android.deskclock.DeskClock", true));
		// The Google package keeps the class name of com.android.deskclock, so only the package
		// differs between these two entries.
		candidates.add(new LaunchTarget("com.google.android.deskclock", "com.android.deskclock.DeskClock", true));
		candidates.add(new LaunchTarget("com.android.alarmclock", "com.android.alarmclock.AlarmClock", true));
		candidates.add(new LaunchTarget("com.sec.android.app.clockpackage", "com.sec.android.app.clockpackage.ClockPackage", true));
		candidates.add(new LaunchTarget("com.htc.android.worldclock", "com.htc.android.worldclock.WorldClockTabControl", true));
		candidates.add(new LaunchTarget("com.motorola.blur.alarmclock", "com.motorola.blur.alarmclock.AlarmClock", true));
		candidates.add(new LaunchTarget("com.sonyericsson.organizer", "com.sonyericsson.organizer.Organizer_WorldClock", true));
	}
}

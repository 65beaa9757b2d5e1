package com.evrotia.goscreenlock.theme.gridy.unlocker;

import android.content.Intent;
import android.net.Uri;

/**
 * The intent that opens the phone's calendar on the day of the unlock.
 */
public final class CalendarIntents {
	private static long startMillis;

	/**
	 * Takes the moment the calendar opens on; call it before buildIntent.
	 */
	public static void prepare() {
		startMillis = System.currentTimeMillis();
	}

	public static Intent buildIntent() {
		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("content://com.android.calendar/time/" + startMillis));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}
}

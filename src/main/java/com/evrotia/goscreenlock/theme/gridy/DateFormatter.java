package com.evrotia.goscreenlock.theme.gridy;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.Date;

/**
 * Formats a date with Android's DateFormat patterns, e.g. "kk:mm", "hh:mm", "EE", "MM-dd".
 */
public final class DateFormatter {
	public static CharSequence format(String pattern, Date date, Context context) {
		return DateFormat.format(pattern, date);
	}
}

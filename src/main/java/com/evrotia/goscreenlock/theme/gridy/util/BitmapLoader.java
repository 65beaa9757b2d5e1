package com.evrotia.goscreenlock.theme.gridy.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.evrotia.goscreenlock.theme.gridy.R;

/**
 * Decodes the battery outline that AlarmBatteryView draws over its fill.
 */
public final class BitmapLoader {
	public static Bitmap loadBitmap(Context context) {
		return BitmapFactory.decodeResource(context.getResources(), R.drawable.battery);
	}
}

/*
 * Caches display metrics, touch slop and status bar height in static fields so drawing code can
 * read them without a Context. resetDensity fills them and should run before anything reads them.
 * Until then the fields hold their initial values, such as density 1.0 and touch slop 15.
 */
package com.evrotia.goscreenlock.theme.gridy.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewConfiguration;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class DrawUtils {
	public static float density = 1.0f;
	public static float scaledDensity = 0.0f;
	public static int widthPixels = 0;
	public static int heightPixels = 0;
	public static int scaledTouchSlop = 15;
	public static int densityDpi = 0;
	private static Class dimenClass = null;
	private static Method dimenFieldMethod = null;
	private static Method dimenValueMethod = null;
	public static int statusBarHeight = 0;
	public static float lastTouchX = -1;
	public static float lastTouchY = -1;

	public DrawUtils() {
	}

	public static void resetDensity(Context context) {
		if (context == null || context.getResources() == null) {
			return;
		}
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		density = dm.density;
		scaledDensity = dm.scaledDensity;
		widthPixels = dm.widthPixels;
		heightPixels = dm.heightPixels;
		densityDpi = dm.densityDpi;
		try {
			ViewConfiguration viewConfig = ViewConfiguration.get(context);
			if (viewConfig != null) {
				scaledTouchSlop = viewConfig.getScaledTouchSlop();
			}
			// The status bar height is loaded inside the same try, so an Error from
			// ViewConfiguration skips this call and statusBarHeight keeps its previous value.
			DrawUtils.loadStatusBarHeight(context);
		} catch (Error e) {
			Log.i("DrawUtils", "resetDensity has error" + e.getMessage());
		}
	}

	/**
	 * 加载状态栏高度
	 * @param context
	 * @return
	 */
	public static int loadStatusBarHeight(Context context) {
		int result = 0;
		try {
			// Looks up the platform's internal status_bar_height dimen id by reflection. On any
			// exception the method returns 0 and leaves statusBarHeight unchanged.
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object o = c.newInstance();
			Field field = c.getField("status_bar_height");
			int x = Integer.parseInt(field.get(o).toString());
			result = context.getResources().getDimensionPixelSize(x);
			statusBarHeight = result;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

}

package com.evrotia.goscreenlock.theme.gridy.unlocker;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * The theme's own choices in SharedPreferences: the remembered music app and the wallpaper. The
 * wallpaper thumbnails' index and the background type are one stored value: 0-2 are the built-in
 * backgrounds, 3 the cropped image.
 */
public final class ThemeSetProvider {
	private static final String PREFS = "com.evrotia.goscreenlock.theme.gridy.themeset";
	private static final String KEY_MUSIC = "music_package";
	private static final String KEY_WALLPAPER = "wallpaper";

	/**
	 * Every registered callback hears each change. Held weakly, so a layout that is gone drops out.
	 */
	private static final Set<ActionCallback> callbacks = Collections
			.newSetFromMap(new WeakHashMap<ActionCallback, Boolean>());

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static String loadSelection(Context context) {
		return prefs(context).getString(KEY_MUSIC, null);
	}

	public static void saveSelection(Context context, String packageName) {
		prefs(context).edit().putString(KEY_MUSIC, packageName).commit();
	}

	public static void setCallback(ActionCallback callback) {
		callbacks.add(callback);
	}

	public static int getWallpaperIndex(Context context) {
		return prefs(context).getInt(KEY_WALLPAPER, 0);
	}

	public static void setWallpaperIndex(Context context, int index) {
		prefs(context).edit().putInt(KEY_WALLPAPER, index).commit();
		for (ActionCallback callback : new ArrayList<ActionCallback>(callbacks)) {
			callback.perform();
		}
	}

	public static int getBackgroundType(Context context) {
		return getWallpaperIndex(context);
	}

	public static void setBackgroundType(Context context, int type) {
		setWallpaperIndex(context, type);
	}
}

/*
 * Holds the lock screen settings as static fields shared by the whole theme, filled from the
 * host's settings Bundle by loadFromBundle. statusMode and lockScreenShowing are not read from the
 * bundle and are left to other code.
 */
package com.evrotia.goscreenlock.theme.gridy.util;

import android.os.Bundle;

public final class LockSettings {

	/**
	 * 是否显示日期
	 */
	public static boolean isDisplayDate = true;

	/**
	 * 日期显示格式
	 */
	public static String dateFormat = null;

	/**
	 * 锁屏时的动画音效开关
	 */
	public static boolean lockSound = true;
	/**
	 * 解锁时的动画音效开关
	 */
	public static boolean unlockSound = true;
	/**
	 * 晃动开关
	 */
	public static boolean quake = true;

	public static int statusMode = 0;

	/**
	 * 用户姓名
	 */
	public static String name = null;
	/**
	 * 24小时制
	 */
	public static boolean time24Hour = false;

	public static int call = 0;
	public static int sms = 0;

	public static int batteryState = 0;
	public static int batteryLevel = 100;
	/**
	 * 锁屏背景； 通知栏背景
	 */
	public static boolean lockBackground = true;
	/**
	 * 默认非全屏显示
	 */
	public static boolean fullScreen = false;

	public static boolean weatherServiceOpened = false;
	
	
	public static boolean lockScreenShowing = false;

	public LockSettings() {
	}

	/**
	 * Load LockSettings from setting data
	 * @param mBundle
	 */
	public static void loadFromBundle(Bundle mBundle) {
		// A null bundle leaves every field as it was. Otherwise every field listed below is
		// overwritten, and a missing key takes the Bundle default, so batteryLevel becomes 0 and
		// dateFormat becomes null.
		if (mBundle != null) {
			isDisplayDate = mBundle.getBoolean("isdisplaydate");
			dateFormat = mBundle.getString("dateformat");

			lockSound = mBundle.getBoolean("islocksound");
			unlockSound = mBundle.getBoolean("isunlocksound");
			quake = mBundle.getBoolean("isquake");

			name = mBundle.getString("name");
			// The host sends this flag as an int, and only 1 means 24-hour time.
			time24Hour = mBundle.getInt("istime24") == 1;

			call = mBundle.getInt("call");
			sms = mBundle.getInt("sms");

			batteryState = mBundle.getInt("batterystate");
			batteryLevel = mBundle.getInt("batterylevel");
			// The flag is inverted: lockbg 0, or a missing key, turns the background on.
			lockBackground = mBundle.getInt("lockbg") == 0;
			fullScreen = mBundle.getBoolean("isfullscreen");

			weatherServiceOpened = mBundle.getBoolean("isweatherserviceopened");
		}
	}
}

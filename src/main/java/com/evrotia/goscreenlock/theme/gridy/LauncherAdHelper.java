package com.evrotia.goscreenlock.theme.gridy;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import com.evrotia.goscreenlock.theme.gridy.util.ThemeUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * What LauncherReceiver and the guide need for the launcher notification: the marker folder, the
 * launcher's presence and the alarms.
 */
public final class LauncherAdHelper {
	/**
	 * The launcher the notification advertises.
	 */
	public static final String LAUNCHER_PACKAGE = "com.gau.go.launcherex";

	private static final String[] HOME_FAVORITES = {
			"content://com.android.launcher.settings/favorites",
			"content://com.android.launcher2.settings/favorites" };

	/**
	 * The folder of the marker file on external storage, ending with '/'; null when no storage is
	 * mounted.
	 */
	public static String getDataPath() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return null;
		}
		return Environment.getExternalStorageDirectory().getPath() + "/gridytheme/";
	}

	public static boolean isLauncherInstalled(Context context) {
		return ThemeUtils.isPackageInstalled(context, LAUNCHER_PACKAGE);
	}

	/**
	 * True when the home screen already holds a shortcut into the launcher's package.
	 */
	public static boolean isLauncherShortcutAdded(Context context) {
		for (String favorites : HOME_FAVORITES) {
			Cursor cursor = null;
			try {
				cursor = context.getContentResolver().query(Uri.parse(favorites),
						new String[] { "intent" }, "intent LIKE ?",
						new String[] { "%" + LAUNCHER_PACKAGE + "%" }, null);
				if (cursor != null && cursor.getCount() > 0) {
					return true;
				}
			} catch (Exception e) {
				// this home screen keeps no favorites we may read
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return false;
	}

	/**
	 * Writes NotificationInfo.txt into path, the marker that the notification was shown.
	 */
	public static void markNotificationShown(String path, Context context) {
		File dir = new File(path);
		dir.mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(new File(dir, "NotificationInfo.txt"));
			try {
				out.write(String.valueOf(System.currentTimeMillis()).getBytes());
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets an alarm that broadcasts the app's package name plus suffix after delay ms.
	 */
	public static void scheduleAlarm(Context context, long delay, String suffix) {
		Intent intent = new Intent(context.getPackageName() + suffix);
		PendingIntent operation = PendingIntent.getBroadcast(context, 0, intent, 0);
		AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarms.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay, operation);
	}
}

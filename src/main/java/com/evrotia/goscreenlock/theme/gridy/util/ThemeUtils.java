/*
 * Static helpers the lock screen theme uses for locale checks, date text, the wallpaper bitmap,
 * vibration, opening links and asking the host to unlock. The unlock helpers broadcast the action
 * com.evrotia.goscreenlock.unlock with the theme's package name and a type code that tells the
 * receiver what to launch afterwards. The open helpers report with a boolean whether an activity
 * was started instead of throwing.
 */
package com.evrotia.goscreenlock.theme.gridy.util;

import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;

import com.evrotia.goscreenlock.theme.gridy.DateFormatter;

import java.io.File;
import java.util.Date;
import java.util.Locale;

public final class ThemeUtils {
	public static int defaultWidth = 480;
	public static int defaultHeight = 800;
	public static float defaultDensity = 1.0f;
	public static int defaultTextSize = 25;
	public static boolean enabled = false;

	/**
	 * 判断当前区域设置是否为中文
	 * @param context
	 * @return
	 */
	public static boolean isChineseLocale(Context context) {
		// Whole locales are compared, so only zh_CN and zh_TW match, and plain zh or zh_HK return
		// false.
		return (context.getResources().getConfiguration().locale.equals(Locale.SIMPLIFIED_CHINESE) || context
				.getResources().getConfiguration().locale.equals(Locale.TRADITIONAL_CHINESE));
	}

	/**
	 * 格式化日期格式
	 * @param format
	 * @param context
	 * @return
	 */
	public static String formatDate(String format, Context context) {
		// Formats the current time.
		return DateFormatter.format(format, new Date(), context).toString();
	}

	/**
	 * 加载变大壁纸
	 * @return
	 */
	public static Bitmap loadBackgroundBitmap() {
		Bitmap bitmap = null;
		File file = new File("/data/data/com.evrotia.goscreenlock.theme.gridy/files/background.jpg");
		Log.e("dly", "bg file isFile()" + file.isFile() + "  " + file.exists());
		// Returns null when the file is absent. RGB_565 uses 2 bytes per pixel instead of 4 and
		// drops any alpha.
		if (file.isFile()) {
			String icoPath = file.getAbsolutePath();
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			options.inPurgeable = true;
			options.inInputShareable = true;
			bitmap = BitmapFactory.decodeFile(icoPath, options);
		}
		return bitmap;
	}

	/**
	 * 发送解锁广播
	 * @param context 上下文
	 * @param action 解锁时要触发的全局接受的action动作
	 */
	public static void sendUnlockAction(Context context, String action) {
		sendUnlockActionWithIntent(context, action, null);
	}

	/**
	 * 发送解锁广播
	 * @param context 上下文
	 * @param action 解锁时要触发的action动作
	 * @param shareIntent 		 		 
	 */
	public static void sendUnlockActionWithIntent(Context context, String action, Intent shareIntent) {
		Intent unlockIntent = new Intent("com.evrotia.goscreenlock.unlock");
		unlockIntent.putExtra("theme", context.getPackageName());

		// The type depends on what is supplied: 3 when a share intent is given, even alongside an
		// action, 1 for an action alone, and 0 for a plain unlock. The share intent travels inside
		// a Bundle under "shareIntent".
		if (shareIntent != null) {
			unlockIntent.putExtra("type", 3);
			Bundle bundle = new Bundle();
			bundle.putParcelable("shareIntent", shareIntent);
			unlockIntent.putExtra("shareIntent", bundle);
		} else if (action != null) {
			unlockIntent.putExtra("type", 1);
		} else {
			unlockIntent.putExtra("type", 0);
		}

		// 自定义动作处理
		unlockIntent.putExtra("action", action);
		// 频道处理
		unlockIntent.putExtra("pkgname", (String) null);
		unlockIntent.putExtra("classname", (String) null);

		context.sendBroadcast(unlockIntent);

	}
	
	/**
	 * 发送解锁带pendingIntent的广播
	 * @param context
	 * @param pendingIntent
	 */
	public static void sendUnlockPendingIntent(Context context, PendingIntent pendingIntent) {
		if (context == null) {
			return;
		}
		Intent unlockIntent = new Intent("com.evrotia.goscreenlock.unlock");
		unlockIntent.putExtra("theme", context.getPackageName());

		// Type 4 marks a PendingIntent carried in the "shareIntent" bundle. The string extras here
		// are empty rather than null as in sendUnlockActionWithIntent.
		if (pendingIntent != null) {
			unlockIntent.putExtra("type", 4);
			Bundle bundle = new Bundle();
			bundle.putParcelable("shareIntent", pendingIntent);
			unlockIntent.putExtra("shareIntent", bundle);
		} else {
			unlockIntent.putExtra("type", 0);
		}

		unlockIntent.putExtra("action", "");
		unlockIntent.putExtra("pkgname", "");
		unlockIntent.putExtra("classname", "");

		context.sendBroadcast(unlockIntent);
	}
	
	/**
	 * <br>
	 * 功能简述:震动 <br>
	 */
	public static void vibrate(Context context) {
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		// The pattern waits 50 ms and then vibrates for 50 ms, and repeat -1 plays it once.
		long[] pattern = { 50, 50 };
		// 震动
		vibrator.vibrate(pattern, -1);
	}

	/**
	 * 打开uri 指定的url
	 * @param uri
	 * @return
	 */
	public static boolean openUri(Context context, String uri) {
		if (uri == null)
			return false;
		Uri urls = Uri.parse(uri);
		if (urls == null)
			return false;
		Intent it = new Intent(Intent.ACTION_VIEW, urls);
		// NEW_TASK is required when starting an activity from a context that is not an activity.
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		boolean startSuccess = false;
		// If no activity handles the URI, or the start fails in any other way, the error is
		// swallowed and false is returned.
		try {
			context.startActivity(it);
			startSuccess = true;
		} catch (ActivityNotFoundException exp) {
		} catch (Exception excep) {
		}
		return startSuccess;
	}

	/**
	 *通过market打开
	 * @param uri
	 * @return
	 */
	public static boolean openInMarket(Context context, String uri) {
		Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		// Restricting the intent to that package makes the call return false when that store app
		// is absent, rather than opening another handler.
		it.setPackage("com.android.vending");
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		boolean isSuccess = false;
		try {
			context.startActivity(it);
			isSuccess = true;
		} catch (ActivityNotFoundException exp) {
			// do nothing
		} catch (Exception e) {
			// do nothing
		}
		return isSuccess;
	}

	/**
	 * 	判断指定包名是否安装
	 * @param packagename
	 * @return
	 */
	public static boolean isPackageInstalled(Context context, String packagename) {
		boolean issuccess = false;
		if (context == null || packagename == null) {
			return issuccess;
		}
		try {
			// getPackageInfo throws NameNotFoundException when the package is absent, which turns
			// into false here.
			context.getPackageManager().getPackageInfo(packagename,
					PackageManager.GET_SHARED_LIBRARY_FILES);
			issuccess = true;
		} catch (PackageManager.NameNotFoundException e) {
			// Not installed..
		} catch (Exception e) {
		}
		return issuccess;
	}
}

/*
 * Turns an UnlockTarget into what happens when the lock screen is left toward it. launchAction
 * resolves each target to a ready intent, an action string, a direct broadcast or the app-choice
 * overlay. sendUnlockBroadcast then packs the intent or action into one unlock broadcast. The
 * static parentContainer and choiceView are shared with the overlay: a caller sets parentContainer
 * before a target can show the overlay, and dismiss tears both down.
 */
package com.evrotia.goscreenlock.theme.gridy.unlocker;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;

import com.evrotia.goscreenlock.theme.gridy.util.ThemeUtils;

import java.util.Iterator;
import java.util.List;

public final class UnlockActions {
	/**
	 * Overlay currently added to parentContainer, or null; showChoiceView creates it on first
	 * need.
	 */
	private static UnlockChoiceView choiceView;
	/**
	 * Host for the choice overlay; while it is null, showChoiceView does nothing and dismiss
	 * leaves choiceView untouched.
	 */
	public static ViewGroup parentContainer;

	public static final void dismiss() {
		if (parentContainer != null) {
			if (choiceView != null) {
				// Removing the view and nulling the field makes the next showChoiceView build a
				// fresh overlay.
				parentContainer.removeView(choiceView);
				choiceView = null;
			}
			parentContainer = null;
		}
	}

	public static void launchAction(Context context, UnlockTarget target) {
		Intent intent = null;
		String action = null;
		if (target == null) {
			// A null target falls to HOME, which sends the unlock broadcast with neither intent
			// nor action, type 0.
			target = UnlockTarget.HOME;
		}

		switch (target) {
		case CALENDAR:
			CalendarIntents.prepare();
			intent = CalendarIntents.buildIntent();
			break;
		case CALCULATOR:
			intent = findLaunchIntent(context, new CalculatorLaunchTarget());
			break;
		case BATTERY:
			intent = new Intent("android.intent.action.MAIN");
			intent.setClassName("com.android.settings",
					"com.android.settings.fuelgauge.PowerUsageSummary");
			// NEW_TASK is needed to start an activity from a non-activity context.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			break;
		case ALARM:
			intent = findLaunchIntent(context, new AlarmLaunchTarget());
			break;
		case WEATHER:
			intent = findWeatherIntent(context);
			break;
		case PHONE:
			action = "phone";
			break;
		case GALLERY:
			// The APP_* launcher categories exist from ICE_CREAM_SANDWICH_MR1 (API 15). Below that
			// EMAIL, MAPS and MARKET keep a null intent and fall through like HOME.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				intent = categoryIntent("android.intent.category.APP_GALLERY");
			} else {
				intent = new Intent("android.intent.action.VIEW",
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				intent.addCategory("android.intent.category.DEFAULT");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			break;
		case MESSAGING:
			action = "sms";
			break;
		case EMAIL:
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				intent = categoryIntent("android.intent.category.APP_EMAIL");
			}
			break;
		case MAPS:
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				intent = categoryIntent("android.intent.category.APP_MAPS");
			}
			break;
		case MARKET:
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				intent = categoryIntent("android.intent.category.APP_MARKET");
			}
			break;
		case BROWSER:
			action = "browser";
			break;
		case CAMERA:
			action = "camera";
			break;
		case MUSIC:
			// A saved package that resolves is launched directly; a missing, empty or unresolvable
			// one shows the overlay instead, and neither path sends the generic unlock broadcast.
			String pkgName = ThemeSetProvider.loadSelection(context);
			if ((pkgName != null) && (!pkgName.equals(""))) {
				intent = PackageIntents.getLaunchIntent(context, pkgName);
				if (PackageIntents.canResolve(context, intent)) {
					ThemeUtils
							.sendUnlockActionWithIntent(context, null, intent);
					return;
				}
				showChoiceView(context);
				return;
			}
			showChoiceView(context);
			return;
		case GUI:
			action = "themepreview";
			break;
		case GOLOCKER:
			// GOLOCKER sends its own broadcast and returns before the unlock broadcast.
			context.sendBroadcast(new Intent(
					"com.evrotia.intent.action.LAUNCHER_LOCK"));
			return;

		case HOME:
		}

		// Reached with an intent, an action string, or neither (HOME, and EMAIL, MAPS or MARKET
		// below API 15).
		sendUnlockBroadcast(context, action, intent);
	}

	private static void sendUnlockBroadcast(Context context, String action,
			Intent intent) {
		// The type extra tells which payload is set: 3 for an intent wrapped in a Bundle under
		// shareIntent, 1 for an action string alone, 0 for neither. An intent wins when both are
		// set.
		Intent accessIntent = new Intent("com.evrotia.goscreenlock.unlock");
		accessIntent.putExtra("theme", context.getPackageName());

		if (intent != null) {
			accessIntent.putExtra("type", 3);
			Bundle intentBundle = new Bundle();
			intentBundle.putParcelable("shareIntent", intent);
			accessIntent.putExtra("shareIntent", intentBundle);
		} else if (action != null) {
			accessIntent.putExtra("type", 1);
		} else {
			accessIntent.putExtra("type", 0);
		}

		// The action key is put even when null, so it is present for every type.
		accessIntent.putExtra("action", action);

		// The String casts pick the String overload of putExtra for the null values.
		accessIntent.putExtra("pkgname", (String) null);
		accessIntent.putExtra("classname", (String) null);

		context.sendBroadcast(accessIntent);
	}

	// Builds a launch intent for the first installed package among the target's candidates.
	private static Intent findLaunchIntent(Context context,
			LaunchTarget launchTarget) {
		// Installed packages drive the outer loop, so ties go by installed order, not candidate
		// order. Any exception yields null.
		Intent intent = null;
		List<PackageInfo> apps = null;
		try {
			apps = context.getPackageManager().getInstalledPackages(PackageManager.GET_ACTIVITIES);
			boolean found = false;

			// found ends the outer loop after the first match; the inner break only leaves the
			// candidate loop.
			for (int i = 0; (i < apps.size()) && (!found); ++i) {
				String packageName = apps.get(i).packageName;
				Iterator<LaunchTarget> candidatesIter = launchTarget.candidates.iterator();

				while (candidatesIter.hasNext()) {
					LaunchTarget candidate = candidatesIter.next();
					if (!packageName.contentEquals(candidate.getPackageName())) {
						continue;
					}

					intent = new Intent("android.intent.action.MAIN");
					intent.setClassName(candidate.getPackageName(),
							candidate.getClassName());
					if (candidate.isLauncherEntry()) {
						intent.addCategory("android.intent.category.LAUNCHER");
					}

					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					found = true;
					break;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// apps stays null when getInstalledPackages threw.
		if (apps != null) {
			apps.clear();
		}
		// Clearing empties the candidate list of the passed target, so one LaunchTarget instance
		// serves one lookup; each caller here passes a new instance.
		launchTarget.candidates.clear();
		return intent;
	}

	/**
	 * Before the overlay is first added, handleBackKey runs. If the picker already holds a home
	 * request or a pending package, that is launched and the view is never added.
	 */
	private static void showChoiceView(Context context) {
		if (parentContainer != null) {
			if (choiceView == null) {
				choiceView = new UnlockChoiceView(context);
				if (!choiceView.handleBackKey()) {
					parentContainer.addView(choiceView);
				}
			}

			// An existing overlay is reused and only made visible again.
			choiceView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The first installed package in the fixed list order wins. If none is installed, or its
	 * launch intent is null, the intent falls back to a custom download action.
	 */
	private static Intent findWeatherIntent(Context context) {
		Intent intent = null;
		for (String packageName : new String[] {
				"com.gau.go.launcherex.gowidget.weatherwidget",
				"com.macropinch.swan", "com.handmark.expressweather",
				"com.yahoo.mobile.client.android.weather",
				"com.weather.Weather", "com.aws.android",
				"com.accuweather.android" }) {
			if (!ThemeUtils.isPackageInstalled(context, packageName)) {
				continue;
			}
			intent = context.getPackageManager().getLaunchIntentForPackage(
					packageName);
			break;
		}

		if (intent == null) {
			intent = new Intent(
					"com.evrotia.goscreenlock.theme.gridy.downloadGOWeater");
		}

		return intent;
	}

	/**
	 * MAIN plus one app category such as APP_EMAIL matches whichever activity declares that role.
	 */
	private static Intent categoryIntent(String category) {
		Intent intent = new Intent("android.intent.action.MAIN");
		intent.addCategory(category);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}
}

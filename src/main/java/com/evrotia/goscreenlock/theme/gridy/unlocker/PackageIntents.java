/*
 * Static helpers that look up a package's launch intent and check whether an intent resolves to an
 * activity. Failures are caught, so callers get null or false instead of an exception.
 */
package com.evrotia.goscreenlock.theme.gridy.unlocker;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

public final class PackageIntents
{
	/**
	 * Any exception, such as a null intent, gives false.
	 */
	public static boolean canResolve(Context context, Intent intent)
	{
		boolean canResolve = false;
		try
		{
			List<ResolveInfo> resolveInfo = context.getPackageManager().queryIntentActivities(intent,
					PackageManager.MATCH_DEFAULT_ONLY);
			// Only activities matching MATCH_DEFAULT_ONLY count, so an intent whose target lacks
			// the DEFAULT category gives false.
			if (resolveInfo.size() > 0)
				canResolve = true;
		}
		catch (Exception e)
		{
		}
		return canResolve;
	}

	public static Intent getLaunchIntent(Context context, String packageName)
	{
		Intent intent = null;
		try
		{
			// A package with no launcher activity gives null here, the same as a caught error.
			intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return intent;
	}
}

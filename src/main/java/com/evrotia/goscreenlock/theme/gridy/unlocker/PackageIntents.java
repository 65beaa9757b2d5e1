package com.evrotia.goscreenlock.theme.gridy.unlocker;

import android.content.Context;
import android.content.Intent;

import java.util.List;

public final class PackageIntents
{
	/**
	 * 65536 is MATCH_DEFAULT_ONLY. Any exception, such as a null intent, gives false.
	 */
	public static boolean canResolve(Context context, Intent intent)
	{
		boolean canResolve = false;
		try
		{
			List resolveInfo = context.getPackageManager().queryIntentActivities(intent, 65536);
			if (resolveInfo.size() > 0)
				canResolve = true;
		}
		catch (Exception e)
		{
		}
		return canResolve;
	}

	/**
	 * Null when the package has no launcher activity or the lookup throws.
	 */
	public static Intent getLaunchIntent(Context context, String packageName)
	{
		Intent intent = null;
		try
		{
			intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return intent;
	}
}

package com.evrotia.goscreenlock.theme.gridy.unlocker;

import java.util.ArrayList;
import java.util.List;

/**
 * One activity to launch; a kind of app keeps the activities of its usual makers in candidates.
 */
public class LaunchTarget {
	public List<LaunchTarget> candidates = new ArrayList<LaunchTarget>();

	private String packageName;
	private String className;
	private boolean launcherEntry;

	public LaunchTarget() {
	}

	public LaunchTarget(String packageName, String className, boolean launcherEntry) {
		this.packageName = packageName;
		this.className = className;
		this.launcherEntry = launcherEntry;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getClassName() {
		return className;
	}

	/**
	 * True when the activity is the app's launcher entry, so the intent gets that category.
	 */
	public boolean isLauncherEntry() {
		return launcherEntry;
	}
}

package com.evrotia.goscreenlock.theme.gridy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.evrotia.goscreenlock.theme.gridy.unlocker.UnlockActions;
import com.evrotia.goscreenlock.theme.gridy.view.RootView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays the locker host for tests and the example: an activity holding the theme's RootView, fed
 * with a settings bundle, lifecycle calls and monitor events.
 */
public final class LockerHost {
	public final Activity activity;
	public final RootView root;

	private LockerHost(Activity activity, RootView root) {
		this.activity = activity;
		this.root = root;
	}

	/** Settings as the host hands them over: 12-hour clock, battery at the given level. */
	public static Bundle settings(boolean time24, int batteryLevel) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("isdisplaydate", true);
		bundle.putString("dateformat", "default");
		bundle.putBoolean("isquake", true);
		bundle.putInt("istime24", time24 ? 1 : 0);
		bundle.putInt("batterylevel", batteryLevel);
		bundle.putInt("lockbg", 0);
		return bundle;
	}

	/** Creates the RootView in a new activity, starts and resumes it as the host does. */
	public static LockerHost start(Bundle settings) {
		// the first layout of a run registers itself; a new host starts with none
		UnlockActions.parentContainer = null;
		ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class);
		Activity activity = controller.get();
		activity.setTheme(android.R.style.Theme_NoTitleBar);
		controller.create();
		RootView root = new RootView(activity);
		activity.setContentView(root);
		controller.start().resume().visible();
		root.onStart(settings);
		root.onResume();
		idle();
		return new LockerHost(activity, root);
	}

	public static Bundle event(String type, int param) {
		Bundle bundle = new Bundle();
		bundle.putString("type", type);
		bundle.putInt("param", param);
		return bundle;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The unlock broadcasts sent so far. */
	public static List<Intent> unlocks() {
		List<Intent> unlocks = new ArrayList<Intent>();
		for (Intent intent : shadowOf(app()).getBroadcastIntents()) {
			if ("com.evrotia.goscreenlock.unlock".equals(intent.getAction())) {
				unlocks.add(intent);
			}
		}
		return unlocks;
	}
}

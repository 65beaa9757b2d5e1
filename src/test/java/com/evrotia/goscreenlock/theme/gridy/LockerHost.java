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
		// a new test's phone: forget the lock screen that an earlier test left undestroyed
		UnlockActions.dismiss();
		return show(settings);
	}

	/** The host's next lock screen, as start makes it but keeping what the last one left. */
	public static LockerHost show(Bundle settings) {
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

	/** Runs the main looper and lets background threads work until done holds, for 30 s at most. */
	public static boolean waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 300; i++) {
			idleFor(100);
			if (done.getAsBoolean()) {
				return true;
			}
			Thread.sleep(100);
		}
		return false;
	}

	/** A field of the theme's own, private ones included. */
	@SuppressWarnings("unchecked")
	public static <T> T field(Object owner, String name) {
		for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
			try {
				java.lang.reflect.Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return (T) f.get(owner);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("no field " + name);
	}

	public static void touch(android.view.View view, int action, float x, float y) {
		long t = android.os.SystemClock.uptimeMillis();
		android.view.MotionEvent event = android.view.MotionEvent.obtain(t, t, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/** Drags from (x0, y0) by (dx, dy) and lets go, in screen pixels. */
	public static void drag(android.view.View view, float x0, float y0, float dx, float dy) {
		touch(view, android.view.MotionEvent.ACTION_DOWN, x0, y0);
		touch(view, android.view.MotionEvent.ACTION_MOVE, x0 + dx / 2, y0 + dy / 2);
		touch(view, android.view.MotionEvent.ACTION_MOVE, x0 + dx, y0 + dy);
		touch(view, android.view.MotionEvent.ACTION_UP, x0 + dx, y0 + dy);
		idle();
	}
	/** Installs an app whose activity answers MAIN with the given categories. */
	public static void install(String pkg, String cls, String... categories) {
		android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
		info.packageName = pkg;
		shadowOf(app().getPackageManager()).installPackage(info);
		android.content.IntentFilter filter = new android.content.IntentFilter(Intent.ACTION_MAIN);
		for (String category : categories) {
			filter.addCategory(category);
		}
		addActivity(pkg, cls, filter);
	}

	/** Installs an activity that views links of the given scheme, such as a browser or a store. */
	public static void installViewer(String pkg, String cls, String scheme) {
		android.content.IntentFilter filter = new android.content.IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme(scheme);
		addActivity(pkg, cls, filter);
	}

	private static void addActivity(String pkg, String cls, android.content.IntentFilter filter) {
		org.robolectric.shadows.ShadowPackageManager pm = shadowOf(app().getPackageManager());
		android.content.ComponentName component = new android.content.ComponentName(pkg, cls);
		pm.addActivityIfNotPresent(component);
		try {
			pm.addIntentFilterForActivity(component, filter);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}

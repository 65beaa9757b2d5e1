/*
 * Checks how the lock screen unlocks. Dragging a grid cell far enough, or calling
 * UnlockActions.launchAction for a target, sends the com.evrotia.goscreenlock.unlock broadcast
 * with a "type" extra, an optional "action" and, for targets that open an app, a bundle holding
 * the intent to launch. Calculator, alarm and music without their app fall back to type 0. MUSIC
 * with two players shows an UnlockChoiceView over the grid that can remember the pick, and
 * GOLOCKER sends a different broadcast.
 */
package com.evrotia.goscreenlock.theme.gridy.unlocker;

import static com.evrotia.goscreenlock.theme.gridy.LockerHost.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.evrotia.goscreenlock.theme.gridy.LockerHost;
import com.evrotia.goscreenlock.theme.gridy.view.SwipeUnlockCell;
import com.evrotia.goscreenlock.theme.gridy.view.ThemeGridLayout;
import com.evrotia.goscreenlock.theme.gridy.weather.util.BrowseCityActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class UnlockTest {

	/**
	 * Returns the last unlock broadcast so far, or null when none was sent, so a missing unlock
	 * fails the asserts that read it.
	 */
	static Intent lastUnlock() {
		List<Intent> unlocks = LockerHost.unlocks();
		return unlocks.isEmpty() ? null : unlocks.get(unlocks.size() - 1);
	}

	/**
	 * The app to open travels as an Intent parcel under "shareIntent", inside a bundle of the same
	 * name; the result is null when the unlock carries no such bundle.
	 */
	static Intent shareIntent(Intent unlock) {
		Bundle bundle = unlock.getBundleExtra("shareIntent");
		return bundle == null ? null : (Intent) bundle.getParcelable("shareIntent");
	}

	/** Drags a cell from its centre, as the finger moves on the screen. */
	static void drag(SwipeUnlockCell cell, float dx, float dy) {
		// The drag starts at the cell's centre in screen coordinates, since LockerHost.drag takes
		// screen pixels. For example, a 240 px square cell at (480, 300) on screen starts at (600,
		// 420).
		int[] at = new int[2];
		cell.getLocationOnScreen(at);
		LockerHost.drag(cell, at[0] + cell.getWidth() / 2f, at[1] + cell.getHeight() / 2f, dx, dy);
	}

	@Test
	public void draggingACellPastTwoThirdsUnlocksIntoIt() {
		LockerHost host = LockerHost.start(LockerHost.settings(false, 50));
		ThemeGridLayout grid = (ThemeGridLayout) host.root.getChildAt(0);
		Vibrator vibrator = (Vibrator) host.activity.getSystemService(Context.VIBRATOR_SERVICE);

		// If a cell is 240 px wide, as three columns on a 720 px screen would give, two thirds is
		// 160 px: the 200 px drags pass and the 100 px one below doesn't. Camera sends type 1 and
		// vibrates, since isquake is true in these settings.
		drag((SwipeUnlockCell) field(grid, "cameraButton"), -200, 0);
		assertEquals(1, lastUnlock().getIntExtra("type", -1));
		assertEquals("camera", lastUnlock().getStringExtra("action"));
		assertTrue(shadowOf(vibrator).isVibrating());

		drag((SwipeUnlockCell) field(grid, "phoneButton"), 200, 0);
		assertEquals("phone", lastUnlock().getStringExtra("action"));
		drag((SwipeUnlockCell) field(grid, "messagingButton"), 0, -200);
		assertEquals("sms", lastUnlock().getStringExtra("action"));
		// Home sends the plain unlock: type 0 and no action extra.
		drag((SwipeUnlockCell) field(grid, "homeButton"), 0, 200);
		assertEquals(0, lastUnlock().getIntExtra("type", -1));
		assertNull(lastUnlock().getStringExtra("action"));

		// a short drag sends nothing and puts the cell back
		SwipeUnlockCell camera = field(grid, "cameraButton");
		int sent = LockerHost.unlocks().size();
		// The camera cell rests in the third column, two cell widths from the grid's left, and a
		// failed drag must put its margin back there.
		int restLeft = grid.cellWidthPx * 2;
		drag(camera, -100, 0);
		assertEquals(sent, LockerHost.unlocks().size());
		assertEquals(restLeft, ((FrameLayout.LayoutParams) camera.getLayoutParams()).leftMargin);
	}

	@Test
	public void noVibrationWithQuakeOff() {
		Bundle settings = LockerHost.settings(false, 50);
		settings.putBoolean("isquake", false);
		LockerHost host = LockerHost.start(settings);
		drag((SwipeUnlockCell) field(host.root.getChildAt(0), "cameraButton"), -200, 0);
		assertEquals("camera", lastUnlock().getStringExtra("action"));
		Vibrator vibrator = (Vibrator) host.activity.getSystemService(Context.VIBRATOR_SERVICE);
		assertFalse(shadowOf(vibrator).isVibrating());
	}

	@Test
	public void weatherCellOpensAWeatherAppOrTheCityBrowser() {
		LockerHost host = LockerHost.start(LockerHost.settings(false, 50));
		SwipeUnlockCell weather = field(host.root.getChildAt(0), "weatherButton");
		drag(weather, 200, 0);
		// With no weather app installed, the weather cell's intent carries the theme's own action,
		// which resolves to BrowseCityActivity.
		Intent opened = shareIntent(lastUnlock());
		assertEquals("com.evrotia.goscreenlock.theme.gridy.downloadGOWeater", opened.getAction());
		ComponentName answers = opened.resolveActivity(host.activity.getPackageManager());
		assertEquals(BrowseCityActivity.class.getName(), answers.getClassName());

		// Once com.accuweather.android is installed, the intent names a component in that package
		// instead.
		LockerHost.install("com.accuweather.android", "com.accuweather.android.Main", Intent.CATEGORY_LAUNCHER);
		UnlockActions.launchAction(host.activity, UnlockTarget.WEATHER);
		assertEquals("com.accuweather.android", shareIntent(lastUnlock()).getComponent().getPackageName());
	}

	@Test
	public void everyOtherTargetSendsWhatItNeeds() {
		Context context = LockerHost.app();
		UnlockActions.launchAction(context, UnlockTarget.CALENDAR);
		// Calendar sends type 3 and a calendar time URI; the part after /time/ isn't checked.
		assertEquals(3, lastUnlock().getIntExtra("type", -1));
		assertTrue(shareIntent(lastUnlock()).getData().toString().startsWith("content://com.android.calendar/time/"));

		UnlockActions.launchAction(context, UnlockTarget.CALCULATOR);
		// Calculator and alarm send type 0 until an app answering for them is installed, and then
		// name that app's component.
		assertEquals(0, lastUnlock().getIntExtra("type", -1));
		UnlockActions.launchAction(context, UnlockTarget.ALARM);
		assertEquals(0, lastUnlock().getIntExtra("type", -1));
		LockerHost.install("com.android.calculator2", "com.android.calculator2.Calculator", Intent.CATEGORY_LAUNCHER);
		LockerHost.install("com.sec.android.app.clockpackage", "com.sec.android.app.clockpackage.ClockPackage",
				Intent.CATEGORY_LAUNCHER);
		UnlockActions.launchAction(context, UnlockTarget.CALCULATOR);
		assertEquals("com.android.calculator2.Calculator", shareIntent(lastUnlock()).getComponent().getClassName());
		UnlockActions.launchAction(context, UnlockTarget.ALARM);
		assertEquals("com.sec.android.app.clockpackage.ClockPackage",
				shareIntent(lastUnlock()).getComponent().getClassName());

		UnlockActions.launchAction(context, UnlockTarget.BATTERY);
		assertEquals("com.android.settings.fuelgauge.PowerUsageSummary",
				shareIntent(lastUnlock()).getComponent().getClassName());
		// These four targets send an intent with the matching APP_ category; the assert message
		// names the category that failed.
		UnlockTarget[] categories = { UnlockTarget.GALLERY, UnlockTarget.EMAIL, UnlockTarget.MAPS, UnlockTarget.MARKET };
		String[] expected = { "android.intent.category.APP_GALLERY", "android.intent.category.APP_EMAIL",
				"android.intent.category.APP_MAPS", "android.intent.category.APP_MARKET" };
		for (int i = 0; i < categories.length; i++) {
			UnlockActions.launchAction(context, categories[i]);
			assertTrue(expected[i], shareIntent(lastUnlock()).hasCategory(expected[i]));
		}
		UnlockActions.launchAction(context, UnlockTarget.BROWSER);
		assertEquals("browser", lastUnlock().getStringExtra("action"));
		UnlockActions.launchAction(context, UnlockTarget.GUI);
		assertEquals("themepreview", lastUnlock().getStringExtra("action"));

		int sent = LockerHost.unlocks().size();
		// GOLOCKER sends no unlock broadcast at all, and the newest broadcast is LAUNCHER_LOCK
		// instead.
		UnlockActions.launchAction(context, UnlockTarget.GOLOCKER);
		assertEquals(sent, LockerHost.unlocks().size());
		List<Intent> all = shadowOf(LockerHost.app()).getBroadcastIntents();
		assertEquals("com.evrotia.intent.action.LAUNCHER_LOCK", all.get(all.size() - 1).getAction());
	}

	/**
	 * Both apps answer MAIN with LAUNCHER and APP_MUSIC, so MUSIC finds two candidates.
	 */
	static void installTwoPlayers() {
		LockerHost.install("com.example.player", "com.example.player.Main", Intent.CATEGORY_LAUNCHER,
				Intent.CATEGORY_APP_MUSIC);
		LockerHost.install("com.example.radio", "com.example.radio.Main", Intent.CATEGORY_LAUNCHER,
				Intent.CATEGORY_APP_MUSIC);
	}

	/** Asks for MUSIC and returns the chooser, which must stand visible on top of the lock screen. */
	static UnlockChoiceView chooser(LockerHost host) {
		UnlockActions.launchAction(host.activity, UnlockTarget.MUSIC);
		ThemeGridLayout grid = (ThemeGridLayout) host.root.getChildAt(0);
		// The chooser is looked for as the grid's last child, drawn after the cells, and VISIBLE
		// means it is showing.
		UnlockChoiceView choice = (UnlockChoiceView) grid.getChildAt(grid.getChildCount() - 1);
		assertEquals(View.VISIBLE, choice.getVisibility());
		return choice;
	}

	@Test
	public void musicUsesTheRememberedAppOrAsks() {
		LockerHost host = LockerHost.start(LockerHost.settings(false, 50));
		installTwoPlayers();
		UnlockChoiceView choice = chooser(host);
		assertTrue(LockerHost.unlocks().isEmpty());

		AppPicker picker = field(choice, "appPicker");
		// Child 1 of the picker is the radio here. "Just once" launches it, saves no selection and
		// hides the chooser.
		picker.getChildAt(1).performClick();
		((Button) field(choice, "justOnceButton")).performClick();
		assertEquals("com.example.radio", shareIntent(lastUnlock()).getComponent().getPackageName());
		assertNull(ThemeSetProvider.loadSelection(host.activity));
		assertEquals(View.GONE, choice.getVisibility());

		UnlockActions.launchAction(host.activity, UnlockTarget.MUSIC);
		assertEquals(View.VISIBLE, choice.getVisibility());
		LockerHost.touch(choice, MotionEvent.ACTION_DOWN, 5, 5);
		assertEquals(View.GONE, choice.getVisibility());

		UnlockActions.launchAction(host.activity, UnlockTarget.MUSIC);
		// Picking child 0 with "always" saves the player's package as the selection.
		picker.getChildAt(0).performClick();
		((Button) field(choice, "alwaysButton")).performClick();
		assertEquals("com.example.player", ThemeSetProvider.loadSelection(host.activity));

		// remembered and resolvable: launched at once, no overlay
		choice.setVisibility(View.GONE);
		int sent = LockerHost.unlocks().size();
		UnlockActions.launchAction(host.activity, UnlockTarget.MUSIC);
		// sent + 1 proves that exactly one broadcast went out for this launch.
		assertEquals(sent + 1, LockerHost.unlocks().size());
		assertEquals("com.example.player", shareIntent(lastUnlock()).getComponent().getPackageName());
		assertEquals(View.GONE, choice.getVisibility());
	}

	@Test
	public void afterTheHostDestroysALockScreenTheNextShowsTheChooser() {
		// The first lock screen is destroyed and the next comes from show, which, unlike start,
		// keeps what the last one left; the chooser must still appear on the new one.
		LockerHost.start(LockerHost.settings(false, 50)).root.onDestroy();
		LockerHost host = LockerHost.show(LockerHost.settings(false, 50));
		installTwoPlayers();
		chooser(host);
	}

	@Test
	public void musicWithOneOrNoPlayerSkipsTheOverlay() {
		LockerHost host = LockerHost.start(LockerHost.settings(false, 50));
		UnlockActions.launchAction(host.activity, UnlockTarget.MUSIC);
		// With no player installed, MUSIC sends the plain unlock, type 0.
		assertEquals(0, lastUnlock().getIntExtra("type", -1));
		UnlockActions.dismiss();

		host = LockerHost.start(LockerHost.settings(false, 50));
		LockerHost.install("com.example.player", "com.example.player.Main", Intent.CATEGORY_LAUNCHER,
				Intent.CATEGORY_APP_MUSIC);
		UnlockActions.launchAction(host.activity, UnlockTarget.MUSIC);
		assertEquals("com.example.player", shareIntent(lastUnlock()).getComponent().getPackageName());
		ThemeGridLayout grid = (ThemeGridLayout) host.root.getChildAt(0);
		// With one player, that player is launched directly and no chooser is added to the grid.
		assertFalse(grid.getChildAt(grid.getChildCount() - 1) instanceof UnlockChoiceView);
	}
}

/*
 * Starts the lock screen through LockerHost and reads its widgets' private fields by reflection.
 * The checks cover the clock against Android's DateFormat patterns, the alarm and battery header,
 * and the cells' default slots and colours. They also cover host events reaching badges and the
 * battery bar, the weather receiver count across repeated starts and an early destroy, and the
 * clock following the time tick.
 */
package com.evrotia.goscreenlock.theme.gridy.view;

import static com.evrotia.goscreenlock.theme.gridy.LockerHost.event;
import static com.evrotia.goscreenlock.theme.gridy.LockerHost.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrotia.goscreenlock.theme.gridy.LockerHost;
import com.evrotia.goscreenlock.theme.gridy.R;
import com.evrotia.goscreenlock.theme.gridy.util.ThemeConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LockScreenTest {

	static ThemeGridLayout grid(LockerHost host) {
		return (ThemeGridLayout) host.root.getChildAt(0);
	}

	static String text(Object owner, String name) {
		return ((TextView) field(owner, name)).getText().toString();
	}

	/**
	 * Drawables loaded from one resource share a ConstantState, so comparing it tells which
	 * resource an ImageView shows without comparing pixels.
	 */
	static boolean shows(ImageView view, int drawable) {
		return view.getDrawable().getConstantState() == view.getResources().getDrawable(drawable)
				.getConstantState();
	}

	/**
	 * The clock may have been set on either side of a minute's turn. Its patterns are Android's,
	 * where k is the hour 0-23.
	 */
	static void assertTime(String pattern, Date before, String shown) {
		// Formatting both the moment before start and now lets a minute that turns mid-run pass.
		// With 10:59:59.9 before and 11:00 now, either "59" or "00" is accepted for mm.
		String then = DateFormat.format(pattern, before).toString();
		String now = DateFormat.format(pattern, new Date()).toString();
		assertTrue(shown + " is neither " + then + " nor " + now, shown.equals(then) || shown.equals(now));
	}

	@Test
	public void startShowsTheWholeLockScreenInTheSavedColours() {
		Date before = new Date();
		// The header reads the next alarm from this system setting, so it is stored before start.
		Settings.System.putString(LockerHost.app().getContentResolver(), "next_alarm_formatted", "Thu 07:30");
		LockerHost host = LockerHost.start(LockerHost.settings(false, 64));
		ThemeGridLayout grid = grid(host);

		ClockView clock = field(grid, "clockWidget");
		assertTime("hh", before, text(clock, "hourText"));
		assertTime("mm", before, text(clock, "minuteText"));
		assertTime("EE", before, text(clock, "weekText"));
		Calendar calendar = Calendar.getInstance();
		// month_short is indexed by Calendar.MONTH, where 0 is January.
		String month = host.activity.getResources().getStringArray(R.array.month_short)[calendar.get(Calendar.MONTH)];
		assertEquals(month + " " + calendar.get(Calendar.DAY_OF_MONTH), text(clock, "dateText"));
		boolean am = calendar.get(Calendar.AM_PM) == Calendar.AM;
		assertTrue(shows((ImageView) field(clock, "ampmIcon"), am ? R.drawable.time_am : R.drawable.time_pm));

		NotificationView info = field(grid, "infoWidget");
		AlarmBatteryView header = field(info, "header");
		assertEquals("Thu 07:30", text(header, "alarmText"));
		// The battery text comes from the settings' batterylevel, 64 here.
		assertEquals("64%", text(header, "batteryText"));
		assertEquals(View.VISIBLE, ((View) field(info, "emptyView")).getVisibility());

		// the five cells stand at their default slots, each with its icon
		String[] cells = { "weatherButton", "cameraButton", "homeButton", "phoneButton", "messagingButton" };
		for (int i = 0; i < cells.length; i++) {
			SwipeUnlockCell cell = field(grid, cells[i]);
			// colorOrder[i] is cell i's slot in a three-column grid: column slot % 3 and row slot
			// / 3 with integer division. Slot 5 sits at column 2, row 1, so its leftMargin is
			// round(2 × cellWidth).
			int slot = ThemeConfig.colorOrder[i];
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) cell.getLayoutParams();
			assertEquals(cells[i], Math.round(slot % 3 * grid.cellWidth), lp.leftMargin);
			assertEquals(cells[i], Math.round(slot / 3 * grid.cellHeight), lp.topMargin);
		}
		assertTrue(shows(((SwipeUnlockCell) field(grid, "cameraButton")).iconView, R.drawable.cube_unlock_camera));
		assertTrue(shows(((SwipeUnlockCell) field(grid, "messagingButton")).iconView, R.drawable.cube_unlock_message));

		LockerPagerView bar = field(grid, "navBar");
		// The nav bar sits inside the grid, with its bottom at the grid's bottom edge.
		assertEquals(grid.getHeight(), bar.getBottom());
		assertSame(grid, bar.getParent());

		// nothing saved: preset row 0, the first palette
		assertEquals(0xCCBA57FF, clock.faceColors[0]);
		assertEquals(0xFFFFFFFF, ((TextView) field(clock, "hourText")).getCurrentTextColor());
	}

	@Test
	public void twentyFourHourClockKeepsTheDots() {
		Date before = new Date();
		LockerHost host = LockerHost.start(LockerHost.settings(true, 50));
		ClockView clock = field(grid(host), "clockWidget");
		// A 24-hour clock shows no AM/PM, and the icon slot holds the dots instead.
		assertTime("kk", before, text(clock, "hourText"));
		assertTrue(shows((ImageView) field(clock, "ampmIcon"), R.drawable.time_dots));
	}

	@Test
	public void hostEventsReachTheBadgesAndTheBattery() {
		LockerHost host = LockerHost.start(LockerHost.settings(false, 50));
		ThemeGridLayout grid = grid(host);
		BadgedUnlockCell phone = field(grid, "phoneButton");
		BadgedUnlockCell sms = field(grid, "messagingButton");
		assertEquals(View.GONE, phone.countText.getVisibility());

		host.root.onMonitor(event("call", 3));
		host.root.onMonitor(event("sms", 12));
		assertEquals("3", phone.countText.getText().toString());
		assertEquals(View.VISIBLE, phone.countText.getVisibility());
		assertEquals("12", sms.countText.getText().toString());
		// A count of 0 hides only that cell's badge; the sms badge stays.
		host.root.onMonitor(event("call", 0));
		assertEquals(View.GONE, phone.countText.getVisibility());
		assertEquals(View.VISIBLE, sms.countText.getVisibility());

		AlarmBatteryView header = field(field(grid, "infoWidget"), "header");
		host.root.onMonitor(event("batterylevel", 21));
		assertEquals("21%", text(header, "batteryText"));
		Object bar = field(header, "batteryBar");
		// lastAnimTime stays 0 until a batterystate event, and state 1 makes the bar record a
		// time.
		assertEquals(0L, (long) (Long) field(bar, "lastAnimTime"));
		host.root.onMonitor(event("batterystate", 1));
		assertNotEquals(0L, (long) (Long) field(bar, "lastAnimTime"));
	}

	/**
	 * Counts receivers registered for the weather broadcast's action, whoever registered them.
	 */
	static int weatherReceivers() {
		int count = 0;
		for (org.robolectric.shadows.ShadowApplication.Wrapper wrapper : shadowOf(LockerHost.app()).getRegisteredReceivers()) {
			if (wrapper.intentFilter.hasAction("com.evrotia.goscreenlock.theme.gridy.weatherdfilter")) {
				count++;
			}
		}
		return count;
	}

	@Test
	public void startsAgainAndAnEarlyDestroyLeaveNoStrayWeatherReceiver() {
		Bundle settings = LockerHost.settings(false, 50);
		LockerHost host = LockerHost.start(settings);
		// 600 ms of main-looper time lets any delayed work that onStart posted run before the
		// count, and a second start must not add a receiver.
		LockerHost.idleFor(600);
		assertEquals(1, weatherReceivers());
		host.root.onStart(settings);
		LockerHost.idleFor(600);
		assertEquals(1, weatherReceivers());

		// the host starts it twice and takes it down within half a second
		host.root.onStart(settings);
		host.root.onStart(settings);
		host.root.onDestroy();
		shadowOf(LockerHost.app()).clearStartedServices();
		LockerHost.idleFor(600);
		assertEquals(0, weatherReceivers());
		assertNull(shadowOf(LockerHost.app()).getNextStartedService());
	}

	@Test
	public void clockFollowsTheTimeTick() {
		LockerHost host = LockerHost.start(LockerHost.settings(true, 50));
		ClockView clock = field(grid(host), "clockWidget");
		TextView minute = field(clock, "minuteText");
		// The "--" placeholder shows that the tick broadcast, not start, wrote the minute.
		minute.setText("--");
		Date before = new Date();
		LockerHost.app().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		LockerHost.idle();
		assertTime("mm", before, minute.getText().toString());
	}
}

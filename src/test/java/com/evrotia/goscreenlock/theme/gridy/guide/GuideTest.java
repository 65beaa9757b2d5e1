/*
 * Checks the guide activity, ViewPageActivity, and the alarm chain it starts. A plain opening
 * shows a three-page pager and schedules one first alarm, and a second opening doesn't add
 * another. An opening with type_download_launcher = 1 starts the launcher's store page and
 * finishes. The first alarm's broadcast posts notification 1 and schedules the second alarm, and
 * posts nothing once the marker file exists or the launcher is installed.
 */
package com.evrotia.goscreenlock.theme.gridy.guide;

import static com.evrotia.goscreenlock.theme.gridy.LockerHost.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.evrotia.goscreenlock.theme.gridy.LauncherAdHelper;
import com.evrotia.goscreenlock.theme.gridy.LockerHost;
import com.evrotia.goscreenlock.theme.gridy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class GuideTest {
	final Context context = LockerHost.app();
	final ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));

	/**
	 * First and second alarm are told apart by the action of the intent saved inside their
	 * PendingIntent.
	 */
	static String alarmAction(ShadowAlarmManager.ScheduledAlarm alarm) {
		return shadowOf(alarm.operation).getSavedIntent().getAction();
	}

	@Test
	public void openingTheAppShowsTheGuideAndSchedulesTheFirstAlarmOnce() {
		ViewPageActivity guide = Robolectric.buildActivity(ViewPageActivity.class).setup().get();
		ViewPager pager = (ViewPager) ((ViewGroup) guide.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(3, pager.getAdapter().getCount());
		// mScroller is ViewPager's private scroller; the guide must have swapped in its
		// FixedDurationScroller.
		assertTrue(field(pager, "mScroller") instanceof FixedDurationScroller);
		// a finger swipes from right to left three times: the third finds no page beyond the last
		float y = pager.getHeight() / 2f;
		// Each pass drags from 10 px inside the right edge to x = 10. Passes 1 and 2 land on pages
		// 1 and 2, and pass 3 expects min(3, 2) = 2, because 2 is the last page.
		for (int page = 1; page <= 3; page++) {
			LockerHost.touch(pager, MotionEvent.ACTION_DOWN, pager.getWidth() - 10, y);
			LockerHost.touch(pager, MotionEvent.ACTION_MOVE, pager.getWidth() - 50, y);
			LockerHost.touch(pager, MotionEvent.ACTION_MOVE, 10, y);
			LockerHost.touch(pager, MotionEvent.ACTION_UP, 10, y);
			assertEquals(Math.min(page, 2), pager.getCurrentItem());
		}

		assertEquals(1, alarms.getScheduledAlarms().size());
		assertEquals("com.evrotia.goscreenlock.theme.gridy.action.launcher_ad_first",
				alarmAction(alarms.peekNextScheduledAlarm()));
		Robolectric.buildActivity(ViewPageActivity.class).setup();
		assertEquals(1, alarms.getScheduledAlarms().size());
	}

	@Test
	public void openedFromTheNotificationItOpensTheLaunchersStorePage() {
		Intent fromNotification = new Intent(context, ViewPageActivity.class).putExtra("type_download_launcher", 1);
		// With checkActivities on, startActivity fails unless an installed activity resolves the
		// intent, so an https viewer is installed first and the web URL is expected.
		shadowOf(LockerHost.app()).checkActivities(true);
		LockerHost.installViewer("com.example.browser", "com.example.browser.Web", "https");

		ViewPageActivity guide = Robolectric.buildActivity(ViewPageActivity.class, fromNotification).setup().get();
		assertEquals("https://play.google.com/store/apps/details?id=com.gau.go.launcherex",
				shadowOf(guide).getNextStartedActivity().getDataString());
		assertTrue(guide.isFinishing());
		assertTrue(alarms.getScheduledAlarms().isEmpty());

		// Once a market viewer exists, the same intent yields the market: link instead.
		LockerHost.installViewer("com.android.vending", "com.android.vending.Store", "market");
		guide = Robolectric.buildActivity(ViewPageActivity.class, fromNotification).setup().get();
		assertEquals("market://details?id=com.gau.go.launcherex", shadowOf(guide).getNextStartedActivity().getDataString());
	}

	@Test
	public void theFirstAlarmPostsTheNotificationOnce() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File marker = new File(LauncherAdHelper.getDataPath() + "NotificationInfo.txt");
		NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// the guide sets the alarm; when it rings, Android hands its broadcast to the manifest's receiver
		Robolectric.buildActivity(ViewPageActivity.class).setup();
		// Sending the alarm's PendingIntent by hand delivers its broadcast without waiting for the
		// trigger time, and idle runs the receiver.
		PendingIntent first = alarms.getNextScheduledAlarm().operation;

		first.send();
		LockerHost.idle();
		Notification posted = shadowOf(notifications).getNotification(1);
		assertEquals(context.getString(R.string.app_name), posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(context.getString(R.string.notification_content),
				posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent opens = shadowOf(posted.contentIntent).getSavedIntent();
		assertEquals(ViewPageActivity.class.getName(), opens.getComponent().getClassName());
		assertEquals(1, opens.getIntExtra("type_download_launcher", 0));
		assertTrue(marker.exists());
		ShadowAlarmManager.ScheduledAlarm second = alarms.getNextScheduledAlarm();
		assertEquals("com.evrotia.goscreenlock.theme.gridy.action.launcher_ad_second", alarmAction(second));
		// 864000000 ms is ten days; one minute of slack covers the time spent since the alarm was
		// set.
		assertTrue(second.getTriggerAtMs() - System.currentTimeMillis() > 864000000L - 60000);

		// With the marker present, a second ring posts nothing, even after the first notification
		// has been cleared.
		notifications.cancelAll();
		first.send();
		LockerHost.idle();
		assertNull(shadowOf(notifications).getNotification(1));

		// Without the marker but with the launcher installed, a ring posts nothing and writes no
		// marker.
		marker.delete();
		LockerHost.install(LauncherAdHelper.LAUNCHER_PACKAGE, "com.gau.go.launcherex.Launcher", Intent.CATEGORY_LAUNCHER);
		first.send();
		LockerHost.idle();
		assertNull(shadowOf(notifications).getNotification(1));
		assertTrue(!marker.exists());
	}
}

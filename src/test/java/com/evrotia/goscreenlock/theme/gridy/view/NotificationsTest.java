/*
 * Robolectric tests for the lock screen's notification list. They feed notification and
 * theme-preview events straight into the root view's onMonitor, then check the rows in the list
 * layout, the empty view, and the unlock intents and broadcasts recorded through LockerHost. Each
 * test instance starts its own host. The fields reach private views by name, so they depend on the
 * host being started first. The drag test sends raw motion events to the root and reads the row's
 * layout margin.
 */
package com.evrotia.goscreenlock.theme.gridy.view;

import static com.evrotia.goscreenlock.theme.gridy.LockerHost.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.evrotia.goscreenlock.theme.gridy.LockerHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class NotificationsTest {

	/**
	 * Field initializers run in declaration order, so the host is started before the lookups below
	 * read its view tree.
	 */
	final LockerHost host = LockerHost.start(LockerHost.settings(false, 50));
	final NotificationView info = field(host.root.getChildAt(0), "infoWidget");
	final LinearLayout list = field(info, "listLayout");
	final View empty = field(info, "emptyView");

	/**
	 * Packs one notification into a nested bundle: the fields go into an inner bundle stored under
	 * INFO_BUNDLE_KEY of a "notifycation" event. That event is handed directly to the root's
	 * onMonitor, so the rows can be checked on the next line. DRAG_TYPE_KEY is always 1 here.
	 */
	void notify(String pkg, String title, String text, long id, PendingIntent pending) {
		Bundle bundle = new Bundle();
		bundle.putInt("DRAG_TYPE_KEY", 1);
		bundle.putString("PKG_KEY", pkg);
		bundle.putString("TITLE_KEY", title);
		bundle.putString("CONTENT_KEY", text);
		bundle.putLong("INFO_ID_KEY", id);
		bundle.putParcelable("PENNDING_KEY", pending);
		Bundle event = LockerHost.event("notifycation", 0);
		event.putParcelable("INFO_BUNDLE_KEY", bundle);
		host.root.onMonitor(event);
	}

	NotificationView.NotificationItem row(int index) {
		return (NotificationView.NotificationItem) list.getChildAt(index);
	}

	/**
	 * Walks the recorded broadcasts from newest to oldest, so a test that sends the same action
	 * twice sees the latest one. Returns null when nothing matches, and a chained getter then
	 * throws.
	 */
	static Intent last(String action) {
		List<Intent> sent = shadowOf(LockerHost.app()).getBroadcastIntents();
		for (int i = sent.size() - 1; i >= 0; i--) {
			if (action.equals(sent.get(i).getAction())) {
				return sent.get(i);
			}
		}
		return null;
	}

	@Test
	public void notificationsAddRowsOnePerPackageNewestOnTop() {
		// Trace: chat, then mail, then chat again gives two rows, not three. The second chat
		// notice replaces the first chat row and moves it back to the top, above mail.
		notify("com.example.chat", "Anna", "Hello", 1, null);
		assertEquals(1, list.getChildCount());
		assertEquals("Anna", row(0).titleView.getText().toString());
		assertEquals("Hello", row(0).subtitleView.getText().toString());
		assertEquals(View.GONE, empty.getVisibility());

		notify("com.example.mail", "Bob", "Invoice", 2, null);
		assertEquals("Bob", row(0).titleView.getText().toString());
		notify("com.example.chat", "Anna", "Are you there?", 3, null);
		assertEquals(2, list.getChildCount());
		assertEquals("Are you there?", row(0).subtitleView.getText().toString());
		assertEquals("Bob", row(1).titleView.getText().toString());

		// A pause and resume of the lock screen must neither duplicate nor drop rows.
		host.root.onPause();
		host.root.onResume();
		assertEquals(2, list.getChildCount());
	}

	@Test
	public void openSendsTheNotificationsIntentAndDeleteRemovesTheRow() {
		// A pending intent that the row is expected to pass through unchanged inside the unlock
		// request.
		PendingIntent pending = PendingIntent.getActivity(host.activity, 0, new Intent("com.example.SHOW"), 0);
		notify("com.example.chat", "Anna", "Hello", 41, pending);
		NotificationView.NotificationItem chat = row(0);
		FrameLayout panel = field(chat, "actionPanel");
		// The action panel stays hidden until the row's content is tapped.
		assertEquals(View.GONE, panel.getVisibility());
		((View) field(chat, "contentLayout")).performClick();
		assertEquals(View.VISIBLE, panel.getVisibility());

		chat.openButton.performClick();
		// The newest unlock request is the one the open button just made. Type 4 carries the
		// notification's own pending intent, and the opened broadcast carries the id 41.
		Intent unlock = LockerHost.unlocks().get(LockerHost.unlocks().size() - 1);
		assertEquals(4, unlock.getIntExtra("type", -1));
		assertSame(pending, unlock.getBundleExtra("shareIntent").getParcelable("shareIntent"));
		assertEquals(41L, last("com.evrotia.goscreenlock.notifycation.NOTIFYCATION_OPENED")
				.getLongExtra("INFO_ID_KEY", 0));

		// Gives the mail package a launcher activity. A notification with no pending intent then
		// unlocks with type 3 and that package's launch intent.
		LockerHost.install("com.example.mail", "com.example.mail.Inbox", Intent.CATEGORY_LAUNCHER);
		notify("com.example.mail", "Bob", "Invoice", 42, null);
		row(0).openButton.performClick();
		unlock = LockerHost.unlocks().get(LockerHost.unlocks().size() - 1);
		assertEquals(3, unlock.getIntExtra("type", -1));
		Intent launch = unlock.getBundleExtra("shareIntent").getParcelable("shareIntent");
		assertEquals("com.example.mail", launch.getComponent().getPackageName());

		// Rows are deleted from the top. The empty view comes back only when the last row is gone.
		row(0).deleteButton.performClick();
		assertEquals(1, list.getChildCount());
		assertEquals(View.GONE, empty.getVisibility());
		row(0).deleteButton.performClick();
		assertEquals(0, list.getChildCount());
		assertEquals(View.VISIBLE, empty.getVisibility());
		// a deleted row stays deleted when the lock screen comes back
		host.root.onResume();
		assertEquals(0, list.getChildCount());
	}

	@Test
	public void aThemePreviewAddsOneRowThatOpensThePreview() {
		// A preview event with 0 adds nothing. One with 1 shows a row after the next resume, and
		// its open button unlocks with the "themepreview" action.
		host.root.onMonitor(LockerHost.event("themepreview", 0));
		assertEquals(0, list.getChildCount());
		host.root.onMonitor(LockerHost.event("themepreview", 1));
		host.root.onResume();
		assertEquals(1, list.getChildCount());
		row(0).openButton.performClick();
		Intent unlock = LockerHost.unlocks().get(LockerHost.unlocks().size() - 1);
		assertEquals("themepreview", unlock.getStringExtra("action"));
	}

	@Test
	public void aRowDraggedRightSpringsBack() {
		notify("com.example.chat", "Anna", "Hello", 1, null);
		// Idling lets layout run, so the screen position and width read below are real.
		LockerHost.idle();
		NotificationView.NotificationItem chat = row(0);
		int rest = chat.params.leftMargin;
		int[] at = new int[2];
		chat.getLocationOnScreen(at);
		// The press starts 100 px left of a point 20 px inside the row's right edge and 10 px
		// below its top. The move to that point shifts the left margin by exactly 100, and the
		// release must restore it.
		float x = at[0] + chat.getWidth() - 20;
		float y = at[1] + 10;
		LockerHost.touch(host.root, MotionEvent.ACTION_DOWN, x - 100, y);
		LockerHost.touch(host.root, MotionEvent.ACTION_MOVE, x, y);
		assertEquals(rest + 100, chat.params.leftMargin);
		LockerHost.touch(host.root, MotionEvent.ACTION_UP, x, y);
		assertEquals(rest, chat.params.leftMargin);
		// the screen is laid out again with the row's new margin
		LockerHost.idleFor(100);
		assertEquals(rest, chat.getLeft());
	}
}

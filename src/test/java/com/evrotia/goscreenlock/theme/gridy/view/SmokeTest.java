package com.evrotia.goscreenlock.theme.gridy.view;

import static org.junit.Assert.assertNotNull;

import com.evrotia.goscreenlock.theme.gridy.LockerHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SmokeTest {
	@Test
	public void starts() {
		LockerHost host = LockerHost.start(LockerHost.settings(false, 50));
		LockerHost.idleFor(600);
		assertNotNull(host.root.getChildAt(0));
		System.out.println("child count " + host.root.getChildCount());
	}
}

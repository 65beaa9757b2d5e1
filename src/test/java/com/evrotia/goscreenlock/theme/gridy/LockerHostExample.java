package com.evrotia.goscreenlock.theme.gridy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.evrotia.goscreenlock.theme.gridy.weather.util.WeatherService;
import com.sun.net.httpserver.HttpServer;

import citydata.CityDataServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.nio.file.Paths;

/**
 * Not a test: the locker host, played under Robolectric on a 720x1280 screen. It starts the city
 * and weather stub, shows the theme's RootView, feeds it a few events, starts the weather service
 * as the system would, swipes the camera cell, prints each unlock broadcast it receives and saves
 * the screen to target/lockscreen.png. The README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LockerHostExample {

	@Test
	public void run() throws Exception {
		HttpServer stub = CityDataServer.start(0, Paths.get("stubs/citydata/cities.tsv"));
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(stub.getAddress().getPort()));
		LockerHost.app().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				System.out.println("unlock broadcast: type " + intent.getIntExtra("type", -1)
						+ ", action " + intent.getStringExtra("action"));
			}
		}, new IntentFilter("com.evrotia.goscreenlock.unlock"));

		LockerHost host = LockerHost.start(LockerHost.settings(false, 76));
		host.root.onMonitor(LockerHost.event("call", 2));
		host.root.onMonitor(LockerHost.event("sms", 5));
		Bundle info = new Bundle();
		info.putString("TITLE_KEY", "Anna");
		info.putString("CONTENT_KEY", "See you at eight?");
		info.putString("PKG_KEY", "com.example.chat");
		info.putLong("INFO_ID_KEY", 7);
		Bundle notification = LockerHost.event("notifycation", 0);
		notification.putParcelable("INFO_BUNDLE_KEY", info);
		host.root.onMonitor(notification);

		// The weather store starts with no city, so the service locates the phone first.
		android.location.Location here = new android.location.Location("network");
		here.setLatitude(37.77);
		here.setLongitude(-122.42);
		org.robolectric.Shadows.shadowOf((android.location.LocationManager) host.activity
				.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation("passive", here);
		LockerHost.idleFor(600);
		Robolectric.buildService(WeatherService.class).create().startCommand(0, 1);
		for (int i = 0; i < 100 && !weatherArrived(); i++) {
			Thread.sleep(100);
			LockerHost.idleFor(1000);
		}
		System.out.println("weather broadcast: " + weatherArrived());

		Bitmap screen = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
		host.root.getRootView().draw(new Canvas(screen));
		FileOutputStream out = new FileOutputStream("target/lockscreen.png");
		screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("saved target/lockscreen.png");

		// the camera cell rests at the top right of the grid; a drag left past two thirds unlocks
		swipe(host.root, 600, 400, 300, 400);
		stub.stop(0);
	}

	private static boolean weatherArrived() {
		for (Intent intent : org.robolectric.Shadows.shadowOf(LockerHost.app()).getBroadcastIntents()) {
			if ("com.evrotia.goscreenlock.theme.gridy.weatherdfilter".equals(intent.getAction())) {
				return true;
			}
		}
		return false;
	}

	private static void swipe(View root, float x0, float y0, float x1, float y1) {
		long t = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x1, y1, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x1, y1, 0));
		LockerHost.idle();
	}
}

/*
 * Robolectric tests for WeatherService and the lock screen's weather cell. The stub server is
 * reached through the proxy set by CityBrowserTest.proxyTo. Tests set up a stored city, a unit
 * mode, a stored last weather and location-manager state, then start the service directly. Results
 * are read from the weather broadcasts recorded in send order, from WeatherStore, and from the
 * cell's text views.
 */
package com.evrotia.goscreenlock.theme.gridy.weather;

import static com.evrotia.goscreenlock.theme.gridy.LockerHost.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.evrotia.goscreenlock.theme.gridy.LockerHost;
import com.evrotia.goscreenlock.theme.gridy.weather.model.City;
import com.evrotia.goscreenlock.theme.gridy.weather.util.MyProvider;
import com.evrotia.goscreenlock.theme.gridy.weather.util.WeatherFetcher;
import com.evrotia.goscreenlock.theme.gridy.weather.util.WeatherInfo;
import com.evrotia.goscreenlock.theme.gridy.weather.util.WeatherService;
import com.evrotia.goscreenlock.theme.gridy.weather.util.WeatherStore;
import com.sun.net.httpserver.HttpServer;

import citydata.CityDataServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLocationManager;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WeatherServiceTest {
	HttpServer stub;
	final Context context = LockerHost.app();

	@Before
	public void startStub() throws Exception {
		stub = CityBrowserTest.proxyTo(CityDataServer.start(0, Paths.get("stubs/citydata/cities.tsv")));
	}

	@After
	public void stopStub() {
		stub.stop(0);
	}

	/**
	 * Keeps only the weather action's broadcasts, in the order they were sent, so get(0) is the
	 * first result.
	 */
	static List<Intent> weatherBroadcasts() {
		List<Intent> found = new ArrayList<Intent>();
		for (Intent intent : shadowOf(LockerHost.app()).getBroadcastIntents()) {
			if ("com.evrotia.goscreenlock.theme.gridy.weatherdfilter".equals(intent.getAction())) {
				found.add(intent);
			}
		}
		return found;
	}

	/**
	 * Stores a city with fixed state, country and time zone, using the name for the last field as
	 * well.
	 */
	void saveCity(String id, String name) {
		WeatherStore.saveWeatherData(context, new City(id, name, "California", "United States",
				"America/Los_Angeles", name));
	}

	/**
	 * Writes the unit mode into the first column of MyProvider through the content resolver.
	 */
	void setUnitMode(String mode) {
		ContentValues values = new ContentValues();
		values.put(MyProvider.COLUMNS[0], mode);
		context.getContentResolver().insert(MyProvider.CONTENT_URI, values);
	}

	static String temperature(LockerHost host) {
		return ((TextView) field(field(host.root.getChildAt(0), "weatherButton"), "tempText")).getText().toString();
	}

	/** Starts the weather service as Android does when RootView asks for it. */
	static void startService() {
		// Creates the service and delivers one start command, with flags 0 and start id 1.
		Robolectric.buildService(WeatherService.class).create().startCommand(0, 1);
	}

	/**
	 * Polls until at least count weather broadcasts have been recorded.
	 */
	static boolean waitForBroadcasts(int count) throws InterruptedException {
		return LockerHost.waitFor(() -> weatherBroadcasts().size() >= count);
	}

	@Test
	public void theSavedCitysWeatherReachesTheCellAndRefreshesOnRequest() throws Exception {
		saveCity("us-sfo", "San Francisco");
		// With unit mode "2", the server's 59 °F is shown as (59 - 32) × 5 / 9 = 15 °C.
		setUnitMode("2");
		LockerHost host = LockerHost.start(LockerHost.settings(false, 50));
		LockerHost.idleFor(600);
		startService();
		assertTrue(waitForBroadcasts(1));
		Intent sent = weatherBroadcasts().get(0);
		assertTrue(sent.getBooleanExtra("issucced", false));
		// the server's Fahrenheit is kept as the last weather
		assertEquals(59f, new WeatherFetcher(context).fetch().getNowTemp(), 0.01f);
		LockerHost.idle();
		assertEquals("15\u00b0C", temperature(host));
		Object cell = field(host.root.getChildAt(0), "weatherButton");
		assertEquals("San Francisco", ((TextView) field(cell, "cityText")).getText().toString());
		assertEquals("Fog", ((TextView) field(cell, "statusText")).getText().toString());

		// fresh weather: an unforced refresh fetches nothing, a forced one fetches again
		host.root.reflushWeatherInfo(false);
		// Both simulated time and real time pass, so a stray background fetch would have broadcast
		// by now.
		LockerHost.idleFor(2000);
		Thread.sleep(300);
		LockerHost.idle();
		assertEquals(1, weatherBroadcasts().size());
		// An unknown city makes the forced refresh fail. The cell keeps showing the last weather,
		// 15 °C.
		saveCity("xx-nowhere", "Nowhere");
		host.root.reflushWeatherInfo(true);
		assertTrue(waitForBroadcasts(2));
		assertFalse(weatherBroadcasts().get(1).getBooleanExtra("issucced", true));
		LockerHost.idle();
		assertEquals("15\u00b0C", temperature(host));
	}

	/** The network provider off, and a passive fix that another app left in San Diego. */
	static ShadowLocationManager lastFixInSanDiego() {
		ShadowLocationManager locations = shadowOf((LocationManager) LockerHost.app()
				.getSystemService(Context.LOCATION_SERVICE));
		locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		Location here = new Location(LocationManager.PASSIVE_PROVIDER);
		here.setLatitude(32.7);
		here.setLongitude(-117.2);
		locations.setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, here);
		return locations;
	}

	@Test
	public void withNoCitySavedTheServiceLocatesThePhone() throws Exception {
		ShadowLocationManager locations = lastFixInSanDiego();
		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);

		startService();
		LockerHost.idle();
		// type 1 is off; type 2 waits its 15 retries for a GPS fix that never comes
		assertEquals(1, locations.getLocationRequests(LocationManager.GPS_PROVIDER).size());
		// 16 s of simulated time outlasts the retries. The San Diego city is then saved, marked as
		// auto-located, at index 0.
		LockerHost.idleFor(16000);
		assertTrue(waitForBroadcasts(1));
		Intent sent = weatherBroadcasts().get(0);
		assertTrue(sent.getBooleanExtra("issucced", false));
		assertEquals("us-san", ((WeatherInfo) sent.getSerializableExtra("content")).getCityId());
		assertEquals("us-san", WeatherStore.getWeatherData(context).getCityId());
		assertEquals(1, WeatherStore.getAutoLocated(context));
		assertEquals(0, WeatherStore.getIndex(context));
	}

	@Test
	public void whenEveryLocatingTypeFailsTheFailureIsBroadcast() throws Exception {
		// With all three providers off, the service broadcasts a failure without locating.
		ShadowLocationManager locations = shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
		locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		locations.setProviderEnabled(LocationManager.PASSIVE_PROVIDER, false);
		startService();
		assertTrue(waitForBroadcasts(1));
		assertFalse(weatherBroadcasts().get(0).getBooleanExtra("issucced", true));
	}

	@Test
	public void locatingWithNoNetworkOrAGarbledAnswerIsBroadcastAsAFailure() throws Exception {
		lastFixInSanDiego().setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// With no active network, the failure message is "no network". With the network back but a
		// reply of "<html>", it is "location failed".
		shadowOf(connectivity).setActiveNetworkInfo(null);
		startService();
		assertTrue(waitForBroadcasts(1));
		assertEquals("no network", weatherBroadcasts().get(0).getStringExtra("msg"));

		// the other failures try the remaining ways to locate, the passive fix being the last
		shadowOf(connectivity).setActiveNetworkInfo(network);
		stub.stop(0);
		stub = CityBrowserTest.answering(200, "<html>");
		startService();
		assertTrue(waitForBroadcasts(2));
		assertEquals("location failed", weatherBroadcasts().get(1).getStringExtra("msg"));
	}

	@Test
	public void aNewLockScreenShowsTheLastWeatherAtOnce() throws Exception {
		saveCity("us-sfo", "San Francisco");
		WeatherInfo last = new WeatherInfo();
		last.setCityId("us-sfo");
		last.setCityName("San Francisco");
		last.setNowTemp(50f);
		last.setStatus("Rain");
		WeatherFetcher.store(context, last);
		// Unit mode "1" shows the stored 50 as Fahrenheit straight from storage. No broadcast is
		// needed first.
		setUnitMode("1");

		LockerHost host = LockerHost.start(LockerHost.settings(false, 50));
		LockerHost.idleFor(600);
		assertEquals("50\u00b0F", temperature(host));
		assertTrue(weatherBroadcasts().isEmpty());
	}
}

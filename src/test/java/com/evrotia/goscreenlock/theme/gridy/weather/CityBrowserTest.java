/*
 * Robolectric tests for BrowseCityActivity, which walks continents, countries, states, an optional
 * letter grid and cities fetched over HTTP. Requests reach local servers through the JVM's http
 * proxy properties: CityDataServer serves the stub city table, and answering returns a fixed
 * reply. Every step waits until the progress dialog closes. Further tests cover back navigation, a
 * back pressed during a load, network and server failures, and the store banner.
 */
package com.evrotia.goscreenlock.theme.gridy.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.evrotia.goscreenlock.theme.gridy.LockerHost;
import com.evrotia.goscreenlock.theme.gridy.R;
import com.evrotia.goscreenlock.theme.gridy.weather.util.BrowseCityActivity;
import com.evrotia.goscreenlock.theme.gridy.weather.util.WeatherStore;
import com.sun.net.httpserver.HttpServer;

import citydata.CityDataServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CityBrowserTest {
	HttpServer server;

	/** Points the HTTP proxy setting at a server. */
	static HttpServer proxyTo(HttpServer server) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		return server;
	}

	/** Starts a server that gives every request the same answer, and points the proxy at it. */
	static HttpServer answering(int code, String body) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		server.createContext("/", exchange -> {
			exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		server.start();
		return proxyTo(server);
	}

	@Before
	public void startStub() throws Exception {
		// A fresh stub server for each test on a free port. stopServer shuts down whichever server
		// the test left in the field.
		server = proxyTo(CityDataServer.start(0, Paths.get("stubs/citydata/cities.tsv")));
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	BrowseCityActivity browser;
	ListView list;

	/**
	 * setup runs the activity through create, start and resume, and the first page load is awaited
	 * before the test reads the list.
	 */
	void open() throws Exception {
		browser = Robolectric.buildActivity(BrowseCityActivity.class).setup().get();
		list = browser.findViewById(R.id.add_city_browse_list);
		loaded();
	}

	/** Waits for the load the last step started. */
	void loaded() throws Exception {
		assertTrue(LockerHost.waitFor(() -> !((android.app.ProgressDialog) com.evrotia.goscreenlock.theme.gridy.LockerHost
				.field(browser, "progressDialog")).isShowing()));
	}

	String item(int position) {
		return (String) list.getAdapter().getItem(position);
	}

	void pick(int position) throws Exception {
		// Clicks with a null view and the position as id, then waits for the load it starts.
		list.performItemClick(null, position, position);
		loaded();
	}

	@Test
	public void browsesDownToACityAndSavesIt() throws Exception {
		open();
		// Four continents at the top, with North America at index 1.
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("North America", item(1));
		pick(1);
		assertEquals("United States", item(0));
		pick(0);
		assertEquals("California", item(0));
		pick(0);

		// a large state shows its letters first, only those of its cities enabled
		GridView letters = browser.findViewById(R.id.browse_city_alphabet_grid);
		assertEquals(View.VISIBLE, letters.getVisibility());
		assertTrue(letters.getAdapter().isEnabled(0)); // A
		assertFalse(letters.getAdapter().isEnabled(2)); // C
		assertTrue(letters.getAdapter().isEnabled(18)); // S
		letters.performItemClick(null, 18, 18);
		loaded();
		assertEquals(5, list.getAdapter().getCount());
		assertEquals("Sacramento", item(0));

		// Title back leaves the letter grid and shows the states again.
		browser.findViewById(R.id.add_city_title_back).performClick();
		assertEquals(View.GONE, letters.getVisibility());
		assertEquals("New York", item(1));
		pick(1);
		assertEquals("New York City", item(0));
		pick(0);
		// Picking a city stores it, with its state, and finishes the activity.
		assertEquals("us-nyc", WeatherStore.getWeatherData(browser).getCityId());
		assertEquals("New York", WeatherStore.getWeatherData(browser).getStateName());
		assertTrue(browser.isFinishing());
	}

	@Test
	public void backStepsUpAndClosesAtTheTop() throws Exception {
		open();
		pick(2);
		assertEquals("Japan", item(0));
		// Back steps up one level, from countries to continents. Other keys are ignored. Title
		// back at the top level finishes the activity.
		browser.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("Asia", item(2));
		assertFalse(browser.isFinishing());
		browser.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertFalse(browser.isFinishing());
		browser.findViewById(R.id.add_city_title_back).performClick();
		assertTrue(browser.isFinishing());
	}

	@Test
	public void backWhileCountriesLoadKeepsTheContinents() throws Exception {
		open();
		// the countries' answer waits until the user has stepped back
		CountDownLatch asked = new CountDownLatch(1);
		CountDownLatch back = new CountDownLatch(1);
		byte[] countries = "{\"head\":{\"result\":\"1\"},\"countries\":[{\"country\":\"K\",\"countryId\":2}]}"
				.getBytes(StandardCharsets.UTF_8);
		server.stop(0);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			asked.countDown();
			try {
				back.await();
			} catch (InterruptedException e) {
				throw new java.io.IOException(e);
			}
			exchange.sendResponseHeaders(200, countries.length);
			exchange.getResponseBody().write(countries);
			exchange.close();
		});
		server.start();
		proxyTo(server);
		CountDownLatch loaded = new CountDownLatch(1);
		ExecutorService thread = Executors.newSingleThreadExecutor();
		// AsyncTasks run on one real thread, and loaded counts down once the task has run. Idling
		// then delivers its result to the main looper. That late result must neither replace the
		// continents nor show a toast.
		ShadowPausedAsyncTask.overrideExecutor(task -> thread.execute(() -> {
			task.run();
			loaded.countDown();
		}));

		list.performItemClick(null, 1, 1);
		assertTrue(asked.await(30, TimeUnit.SECONDS));
		browser.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		back.countDown();
		assertTrue(loaded.await(30, TimeUnit.SECONDS));
		thread.shutdown();
		LockerHost.idle();
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("North America", item(1));
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void networkAndServerFailuresTellTheUser() throws Exception {
		ConnectivityManager connectivity = (ConnectivityManager) LockerHost.app()
				.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
		// With no active network, the network toast appears. With the server stopped, the list is
		// empty and the server-error toast shows.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		open();
		assertEquals(LockerHost.app().getString(R.string.network_excepiton), ShadowToast.getTextOfLatestToast());

		shadowOf(connectivity).setActiveNetworkInfo(network);
		server.stop(0);
		open();
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(LockerHost.app().getString(R.string.server_error_result), ShadowToast.getTextOfLatestToast());

		// Clearing toasts proves that the 404 produced a new server-error toast.
		ShadowToast.reset();
		server = answering(404, "");
		open();
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(LockerHost.app().getString(R.string.server_error_result), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aBadLetterListIsAServerError() throws Exception {
		server.stop(0);
		// One reply answers every request, so each level has a single entry. After three picks the
		// filterList "A,B" must be rejected as a server error, and the letter grid stays hidden.
		server = answering(200, "{\"head\":{\"result\":\"1\"},\"continents\":[{\"continent\":\"C\",\"continentId\":1}],"
				+ "\"countries\":[{\"country\":\"K\",\"countryId\":2}],\"states\":[{\"state\":\"S\",\"stateId\":3}],"
				+ "\"filterList\":\"A,B\"}");
		open();
		pick(0);
		pick(0);
		pick(0);
		assertEquals(LockerHost.app().getString(R.string.server_error_result), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, browser.findViewById(R.id.browse_city_alphabet_grid).getVisibility());
	}

	@Test
	public void aCityPickedAfterALocatedOneCountsAsPicked() throws Exception {
		// The service first locates the phone in San Diego, with GPS off. The picks 1, 0, 1, 0
		// then choose North America, United States, New York and New York City.
		WeatherServiceTest.lastFixInSanDiego().setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		WeatherServiceTest.startService();
		assertTrue(WeatherServiceTest.waitForBroadcasts(1));
		open();
		pick(1);
		pick(0);
		pick(1);
		pick(0);
		assertEquals("us-nyc", WeatherStore.getWeatherData(browser).getCityId());

		// the server is down: a new lock screen must not show San Diego's weather as New York's
		server.stop(0);
		LockerHost host = LockerHost.start(LockerHost.settings(false, 50));
		LockerHost.idleFor(600);
		assertEquals("--", WeatherServiceTest.temperature(host));
	}

	@Test
	public void theBannerOpensTheStoreOrTheWebPage() throws Exception {
		open();
		// With activity checks on, only intents that resolve can start. With just an https viewer
		// the banner opens the web page; once a market viewer is installed, it opens the store
		// package.
		shadowOf(LockerHost.app()).checkActivities(true);
		LockerHost.installViewer("com.example.browser", "com.example.browser.Web", "https");

		browser.findViewById(R.id.weather_guanggao_browser).performClick();
		Intent opened = shadowOf(browser).getNextStartedActivity();
		assertTrue(opened.getDataString().startsWith("https://play.google.com/"));

		LockerHost.installViewer("com.android.vending", "com.android.vending.Store", "market");
		browser.findViewById(R.id.weather_guanggao_browser).performClick();
		opened = shadowOf(browser).getNextStartedActivity();
		assertEquals("com.android.vending", opened.getPackage());
	}
}

package com.evrotia.goscreenlock.theme.gridy.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.evrotia.goscreenlock.theme.gridy.LockerHost;
import com.evrotia.goscreenlock.theme.gridy.weather.common.RequestUtils;
import com.evrotia.goscreenlock.theme.gridy.weather.net.RequestParams;
import com.evrotia.goscreenlock.theme.gridy.weather.net.RequestResult;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class ServerRequestTest {
	HttpServer server;
	final Context context = LockerHost.app();

	/** Answers each path with its own text, echoing the query; unknown paths get a 404. */
	@Before
	public void startServer() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			String body = path.equals("/ok") ? "{\"head\":{\"result\":\"1\"},\"query\":\""
					+ java.net.URLDecoder.decode(exchange.getRequestURI().getRawQuery(), StandardCharsets.UTF_8) + "\"}"
					: path.equals("/none") ? "{\"head\":{\"result\":\"0\"}}"
					: path.equals("/garbled") ? "<html>" : null;
			byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	static RequestParams params(String path) {
		return new RequestParams(RequestUtils.SERVER + path);
	}

	@Test
	public void answersAreReadOnlyWhenTheHeadSaysSo() throws Exception {
		RequestParams ok = params("/ok");
		ok.addParam("city", "San José");
		RequestResult result = new RequestResult();
		JSONObject answer = RequestUtils.requestJson(context, ok, result);
		assertEquals(RequestResult.SUCCESS, result.getState());
		assertEquals("city=San José", answer.getString("query"));

		String[] paths = { "/none", "/missing", "/garbled" };
		int[] states = { RequestResult.NO_RESULT, RequestResult.SERVER_ERROR, RequestResult.BAD_DATA };
		for (int i = 0; i < paths.length; i++) {
			result = new RequestResult();
			assertNull(paths[i], RequestUtils.requestJson(context, params(paths[i]), result));
			assertEquals(paths[i], states[i], result.getState());
		}

		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		result = new RequestResult();
		assertNull(RequestUtils.requestJson(context, params("/ok"), result));
		assertEquals(RequestResult.NO_NETWORK, result.getState());
	}
}

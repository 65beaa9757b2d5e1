/*
 * Runs one weather request on the calling thread. prepare builds the params and takes the
 * request's city id, setCityId may then override that id, and start sends the request and fills
 * the WeatherBean. prepare must come first: start needs the params it creates, and calling it
 * after setCityId would undo the override. start calls onStart, then onResult or onError, then
 * onFinish.
 */
package com.evrotia.goscreenlock.theme.gridy.weather.net;

import android.content.Context;

import com.evrotia.goscreenlock.theme.gridy.weather.bean.ForecastBean;
import com.evrotia.goscreenlock.theme.gridy.weather.bean.NowBean;
import com.evrotia.goscreenlock.theme.gridy.weather.bean.WeatherBean;
import com.evrotia.goscreenlock.theme.gridy.weather.common.RequestUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches one city's weather from the server, on the calling thread, into the request's now and
 * forecasts.
 */
public final class WeatherTask {
	private Context context;
	private WeatherBean request;
	private WeatherCallback callback;
	private RequestParams params;
	private String cityId;

	public WeatherTask(Context context, WeatherBean request, WeatherCallback callback) {
		this.context = context;
		this.request = request;
		this.callback = callback;
	}

	public void prepare() {
		params = new RequestParams(RequestUtils.SERVER + "/service/weather");
		cityId = request.cityId;
	}

	/**
	 * A null id keeps the request's own city.
	 */
	public void setCityId(String id) {
		if (id != null) {
			cityId = id;
		}
	}

	public void start() {
		callback.onStart();
		// On a second start this replaces the earlier cityid, because the params map is keyed by
		// name.
		params.addParam("cityid", cityId);
		JSONObject answer = RequestUtils.requestJson(context, params, new RequestResult());
		boolean parsed = false;
		if (answer != null) {
			try {
				read(answer.getJSONObject("weather"));
				parsed = true;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (parsed) {
			callback.onResult(request);
		} else {
			callback.onError();
		}
		callback.onFinish();
	}

	private void read(JSONObject weather) throws JSONException {
		JSONObject now = weather.getJSONObject("now");
		request.now = new NowBean((float) now.getDouble("temp"), (float) now.getDouble("high"),
				(float) now.getDouble("low"), now.getInt("type"), now.getString("status"));
		// Clearing first keeps the list to this answer's days, so a WeatherBean fetched twice does
		// not collect duplicate forecasts.
		request.forecasts.clear();
		JSONArray days = weather.getJSONArray("forecasts");
		for (int i = 0; i < days.length(); i++) {
			JSONObject day = days.getJSONObject(i);
			request.forecasts.add(new ForecastBean(day.getString("week"),
					(float) day.getDouble("high"), (float) day.getDouble("low"), day.getInt("type"),
					day.getString("status")));
		}
	}
}

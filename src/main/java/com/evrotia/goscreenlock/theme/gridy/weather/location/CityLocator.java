package com.evrotia.goscreenlock.theme.gridy.weather.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.evrotia.goscreenlock.theme.gridy.weather.bean.CityBean;
import com.evrotia.goscreenlock.theme.gridy.weather.common.RequestUtils;
import com.evrotia.goscreenlock.theme.gridy.weather.net.RequestParams;
import com.evrotia.goscreenlock.theme.gridy.weather.net.RequestResult;

import org.json.JSONObject;

/**
 * Finds where the phone is, then asks the server for the nearest city. Type 1 asks the network
 * provider, type 2 GPS and type 3 the passive provider, whose last fix any app may have left.
 */
public final class CityLocator {
	/** The provider of that type is off or missing. */
	public static final int ERROR_DISABLED = 1;
	/** The provider gave no fix within the retries. */
	public static final int ERROR_TIMEOUT = 2;

	private static final long RETRY_MS = 1000;

	private LocationManager manager;
	private Context context;
	private Handler handler = new Handler(Looper.getMainLooper());
	private LocateListener listener;
	private LocationListener updates;
	private Runnable timeout;
	private volatile boolean stopped = false;

	public CityLocator(Context context, String cityId) {
		this.context = context;
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * Waits up to retry seconds for a fix of the given type. index is the type that failed
	 * before, 0 at first.
	 */
	public void locate(final int index, final int type, final int retry,
			final LocateListener listener) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!stopped) {
					Log.d("CityLocator", "locate type " + type + " after " + index);
					startLocate(type, retry, listener);
				}
			}
		});
	}

	private void startLocate(int type, final int retry, final LocateListener listener) {
		this.listener = listener;
		listener.onStart();
		String provider = type == 1 ? LocationManager.NETWORK_PROVIDER
				: type == 2 ? LocationManager.GPS_PROVIDER : LocationManager.PASSIVE_PROVIDER;
		if (manager == null || !manager.isProviderEnabled(provider)) {
			listener.onError(ERROR_DISABLED);
			return;
		}
		Location last = type == 3 ? manager.getLastKnownLocation(provider) : null;
		if (last != null) {
			listener.onLocationChanged(last);
			return;
		}
		updates = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				removeUpdates();
				listener.onLocationChanged(location);
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}
		};
		manager.requestLocationUpdates(provider, RETRY_MS, 0, updates, Looper.getMainLooper());
		timeout = new Runnable() {
			@Override
			public void run() {
				removeUpdates();
				listener.onError(ERROR_TIMEOUT);
			}
		};
		handler.postDelayed(timeout, RETRY_MS * retry);
	}

	private void removeUpdates() {
		handler.removeCallbacks(timeout);
		if (updates != null) {
			manager.removeUpdates(updates);
			updates = null;
		}
	}

	/**
	 * Asks the server, on a thread of its own, for the city nearest to the location.
	 */
	public void requestCity(final Location location) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				RequestParams params = new RequestParams(RequestUtils.SERVER + "/service/guide/locate");
				params.addParam("lat", String.valueOf(location.getLatitude()));
				params.addParam("lng", String.valueOf(location.getLongitude()));
				RequestResult result = new RequestResult();
				JSONObject answer = RequestUtils.requestJson(context, params, result);
				CityBean city = null;
				try {
					if (answer != null) {
						JSONObject json = answer.getJSONObject("city");
						city = new CityBean();
						city.setCityId(json.getString("cityId"));
						city.setCityName(json.getString("city"));
						city.setStateName(json.getString("state"));
						city.setCountryName(json.getString("country"));
						city.setTimeZone(json.getString("timeZone"));
					}
				} catch (Exception e) {
					result.setState(RequestResult.BAD_DATA);
					city = null;
				}
				if (stopped) {
					return;
				}
				if (city != null) {
					listener.onCityLoaded(city);
				} else {
					listener.onFailed(result.getState());
				}
			}
		}).start();
	}

	public void stop() {
		stopped = true;
		handler.post(new Runnable() {
			@Override
			public void run() {
				removeUpdates();
			}
		});
	}
}

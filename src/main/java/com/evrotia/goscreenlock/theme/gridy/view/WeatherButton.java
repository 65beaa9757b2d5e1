/*
 * Adds a vertical, centred stack of three single-line texts over the swipe cell, sized by
 * ThemeConfig.scale and set in RootView.typeface. updateWeatherInfos fills the texts, and refresh
 * recolours them with faceColors[1] after the base refresh. onDestroy drops the references, so a
 * weather update that arrives afterwards changes nothing.
 */
package com.evrotia.goscreenlock.theme.gridy.view;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrotia.goscreenlock.theme.gridy.unlocker.UnlockTarget;
import com.evrotia.goscreenlock.theme.gridy.util.ThemeConfig;
import com.evrotia.goscreenlock.theme.gridy.weather.util.WeatherInfo;

/**
 * The weather cell: temperature with its unit, the city and the weather's status, in the face's
 * text colour. Dragging it launches WEATHER like any other cell.
 */
public final class WeatherButton extends SwipeUnlockCell {

	private TextView tempText;
	private TextView cityText;
	private TextView statusText;

	public WeatherButton(Context context, ThemeGridLayout config, UnlockTarget target) {
		super(context, config, target);
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(LinearLayout.VERTICAL);
		texts.setGravity(Gravity.CENTER);
		// The stack fills the whole cell and is added after the cell's own children.
		addView(texts, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, Gravity.CENTER));

		tempText = newText(context, 60);
		// The temperature shows "--" until the first weather bundle arrives.
		tempText.setText("--");
		texts.addView(tempText);
		cityText = newText(context, 26);
		texts.addView(cityText);
		statusText = newText(context, 26);
		texts.addView(statusText);
	}

	private static TextView newText(Context context, int size) {
		TextView text = new TextView(context);
		text.setTypeface(RootView.typeface);
		// Sizes are in pixels, scaled: at scale 1.5 the temperature is 90 px.
		text.setTextSize(TypedValue.COMPLEX_UNIT_PX, size * ThemeConfig.scale);
		text.setSingleLine();
		text.setGravity(Gravity.CENTER);
		return text;
	}

	/**
	 * "content" is the WeatherInfo and "unit" its temperature label; a bundle without content
	 * keeps what the cell shows.
	 */
	@Override
	public void updateWeatherInfos(Bundle bundle) {
		WeatherInfo info = (WeatherInfo) bundle.getSerializable("content");
		// tempText is null after onDestroy, so late updates are skipped.
		if (info != null && tempText != null) {
			// The temperature is rounded to whole degrees, and the unit is appended as given: 21.6
			// with "°C" shows "22°C".
			tempText.setText(Math.round(info.getNowTemp()) + bundle.getString("unit"));
			cityText.setText(info.getCityName());
			statusText.setText(info.getStatus());
		}
	}

	@Override
	public void refresh() {
		// The base class refreshes first, then the three texts take the current text colour.
		super.refresh();
		tempText.setTextColor(faceColors[1]);
		cityText.setTextColor(faceColors[1]);
		statusText.setTextColor(faceColors[1]);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		tempText = null;
		cityText = null;
		statusText = null;
	}
}

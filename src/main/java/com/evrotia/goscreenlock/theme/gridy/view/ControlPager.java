package com.evrotia.goscreenlock.theme.gridy.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.evrotia.goscreenlock.theme.gridy.util.ThemeLifecycle;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager holding three pages in this order: text colour dial, square colour dial, transparency
 * slider.
 */
public final class ControlPager extends ViewPager implements ThemeLifecycle {

	private RotaryDial textColorDial;
	private RotaryDial squareColorDial;

	private PercentSlider sliderView;

	private List<View> pages = new ArrayList<View>();

	public ControlPager(Context context, SettingPanelView listener) {
		super(context);
		textColorDial = new RotaryDial(getContext(), listener);
		squareColorDial = new ColorRateView(getContext(), listener);
		sliderView = new PercentSlider(getContext(), listener);

		pages.add(textColorDial);
		pages.add(squareColorDial);
		pages.add(sliderView);
		ViewListAdapter adapter = new ViewListAdapter(pages);
		setAdapter(adapter);
		setCurrentItem(0);
	}
	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		// The pager ignores its own touches, so dragging does not scroll it.
		return false;
	}
	@Override
	public final boolean onInterceptTouchEvent(MotionEvent event) {
		// Nor does it take its pages' drags, so a dial follows a finger that moves sideways.
		return false;
	}
	@Override
	public final void onResume() {
	}
	@Override
	public final void onStart(Bundle argu) {
	}
	@Override
	public final void onPause() {
	}
	@Override
	public final void onStop() {
	}
	@Override
	public final void onDestroy() {
		textColorDial = null;
		squareColorDial = null;
		sliderView = null;
		pages.clear();
		pages = null;
	}

	@Override
	public final void onMonitor(Bundle argu) {

	}
	@Override
	public final void updateWeatherInfos(Bundle args) {
	}
	
	/**
	 * Needs at least 3 values: [0] goes to the square colour dial, [1] to the slider and [2] to the
	 * text colour dial. The null checks cover calls made after onDestroy.
	 */
	public final void setValues(float[] values) {
		if (squareColorDial != null) {
			squareColorDial.setAngle(values[0]);
		}
		if (sliderView != null) {
			sliderView.setLevel(values[1]);
		}
		if (textColorDial != null) {
			textColorDial.setAngle(values[2]);
		}
	}

}

/*
 * Bottom strip holding a ColorTabBar pager with a SettingPanelView drawer placed directly above
 * it. setState toggles the selected SettingItem and mirrors it to both the pager and the drawer.
 * Selecting page 1 closes any open item, and page 0 clears ThemeConfig.tabsShown. setValues turns
 * three floats into a background color and a tint color, and refresh applies them to the pager.
 * Lifecycle calls are forwarded to children implementing ThemeLifecycle; onDestroy then drops
 * references and removes every child.
 */
package com.evrotia.goscreenlock.theme.gridy.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.evrotia.goscreenlock.theme.gridy.util.ThemeConfig;
import com.evrotia.goscreenlock.theme.gridy.util.ThemeLifecycle;

public final class LockerPagerView extends CubeView implements ViewPager.OnPageChangeListener {

	/**
	 * These static sizes are computed once, at class load, from the scale at that moment. With
	 * scale 1.5, bottomHeight is 135, expandedHeight is 900 and totalHeight is 1035.
	 */
	public static int bottomHeight = (int) (90 * ThemeConfig.scale);
	private static int expandedHeight = (int) (600 * ThemeConfig.scale);

	private ThemeGridLayout host;
	private ColorTabBar pager;
	private SettingPanelView drawerPanel;

	public static int pagerWidth = ThemeConfig.screenWidth;
	public static int totalHeight = bottomHeight + expandedHeight;

	private SettingItem state = SettingItem.None;

	private int[] colors = new int[2];

	public LockerPagerView(Context c, ThemeGridLayout h) {
		super(c, h);
		host = h;

		// The drawer is added before the pager, so the pager draws above it. The drawer's bottom
		// margin of bottomHeight places it just over the pager strip.
		initDrawer();

		pager = new ColorTabBar(getContext(), this);
		pager.setOnPageChangeListener(this);
		FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(pagerWidth, bottomHeight, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		flp.bottomMargin = 0;
		addView(pager, flp);
        
	}

	private void initDrawer() {
		if (drawerPanel == null) {
			drawerPanel = new SettingPanelView(getContext(), this);
			FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(pagerWidth, expandedHeight, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
			flp.bottomMargin = bottomHeight;
			addView(drawerPanel, flp);
		}
	}

	@Override
	public void onMonitor(Bundle event) {
		
	}

	/**
	 * The settings are saved through ThemeConfig.saveToProvider even when the pager is null.
	 */
	public void reset() {
		if (pager != null) {
			drawerPanel.hide();
			pager.setCurrentItem(0);
		}
		ThemeConfig.saveToProvider(getContext());
	}

	@Override
	public void updateWeatherInfos(Bundle data) {

	}

	/**
	 * Passing the current item again clears it to None. From None, setState(A) selects A, and a
	 * second setState(A) returns to None. setState(B) while A is selected switches to B.
	 */
	public void setState(SettingItem fs) {
		if (pager != null && fs != SettingItem.None) {
			pager.setCurrentItem(1);
		}

		bringToFront();
		
		if(state == fs) {
			state = SettingItem.None;
		} else {
			state = fs;
		}
		
		if (pager != null) {
			pager.setSelected(state);
		}

		// Re-creates and adds the drawer if its reference has been dropped.
		initDrawer();

		if (drawerPanel != null) {
			drawerPanel.select(state);
		}

		if (host != null) {
			host.invalidate();
		}
	}

	/**
	 * Reapplies only the tint; the pager background keeps its last color until refresh runs.
	 */
	public void refreshColors() {
		if (host != null) {
			host.refreshWidgets();
		}
		if (pager != null) {
			pager.setTintColor(colors[1]);
		}
	}
	
	@Override
	public void setValues(float[] values) {
		// values needs at least three entries. The first two build the alpha-blended background
		// color, the third builds the tint. Nothing is shown until refresh or refreshColors runs.
		colors[0] = ThemeConfig.getGradientColorWithAlpha(values[0], values[1]);
		colors[1] = ThemeConfig.getGradientColor(values[2]);
	}

	@Override
	public void refresh() {
		if (pager != null) {
			pager.setBackgroundColor(colors[0]);
			pager.setTintColor(colors[1]);
		}
	}

	@Override
	public void onPageScrolled(int position, float offset, int offsetPixel) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageSelected(int position) {
		// Page 0 clears ThemeConfig.tabsShown. Page 1 sets it and closes any open panel. Other
		// positions change nothing.
		if (position == 0) {
			ThemeConfig.tabsShown = false;
		} else if (position == 1) {
			ThemeConfig.tabsShown = true;
			setState(SettingItem.None);
		}
	}

	@Override
	public void onResume() {
		// Only direct children implementing ThemeLifecycle are notified, and every lifecycle
		// call below uses the same loop.
		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			View view = getChildAt(i);
			if (view instanceof ThemeLifecycle) {
				((ThemeLifecycle) view).onResume();
			}
		}
	}

	@Override
	public void onStart(Bundle bundle) {
		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			View view = getChildAt(i);
			if (view instanceof ThemeLifecycle) {
				((ThemeLifecycle) view).onStart(bundle);
			}
		}
	}

	@Override
	public void onPause() {
		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			View view = getChildAt(i);
			if (view instanceof ThemeLifecycle) {
				((ThemeLifecycle) view).onPause();
			}
		}
	}

	@Override
	public void onStop() {
		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			View view = getChildAt(i);
			if (view instanceof ThemeLifecycle) {
				((ThemeLifecycle) view).onStop();
			}
		}
	}

	@Override
	public void onDestroy() {
		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			View view = getChildAt(i);
			if (view instanceof ThemeLifecycle) {
				((ThemeLifecycle) view).onDestroy();
			}
		}
		
		pager = null;
		drawerPanel = null;
		host = null;
		bounds = null;
		paint = null;
		grid = null;
		removeAllViews();
	}

}

/*
 * Builds the lock screen: a clock and notification area across a top band, a 3×3 grid of shortcut
 * cells below it, and a bottom navigation bar. It also manages the screen's background. Cell
 * positions come from ThemeConfig.colorPosition, and refreshWidgets pushes the values in
 * ThemeConfig.colorRate to every ValueTarget. Lifecycle calls fan out first to direct children
 * that implement ThemeLifecycle and then to the listed cell views. The background is chosen from
 * ThemeSetProvider's stored type, with type 3 loading a custom bitmap through the handler, and
 * ThemeSetProvider calls back perform() to reapply it.
 */
package com.evrotia.goscreenlock.theme.gridy.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.evrotia.goscreenlock.theme.gridy.R;
import com.evrotia.goscreenlock.theme.gridy.unlocker.ThemeSetProvider;
import com.evrotia.goscreenlock.theme.gridy.unlocker.ActionCallback;
import com.evrotia.goscreenlock.theme.gridy.unlocker.UnlockActions;
import com.evrotia.goscreenlock.theme.gridy.unlocker.UnlockTarget;
import com.evrotia.goscreenlock.theme.gridy.util.LockSettings;
import com.evrotia.goscreenlock.theme.gridy.util.ThemeConfig;
import com.evrotia.goscreenlock.theme.gridy.util.ThemeUtils;
import com.evrotia.goscreenlock.theme.gridy.util.ThemeLifecycle;

public final class ThemeGridLayout extends FrameLayout implements
		ActionCallback, ThemeLifecycle {

	private LockerPagerView navBar;
	private ClockView clockWidget;
	private WeatherButton weatherButton;
	private SwipeUnlockCell phoneButton;
	private SwipeUnlockCell messagingButton;
	private SwipeUnlockCell cameraButton;
	private SwipeUnlockCell homeButton;
	private NotificationView infoWidget;

	/**
	 * Hosts the five shortcut cells below the top band; placeView margins are relative to this
	 * layer.
	 */
	private FrameLayout shortcutLayer;

	private FrameLayout.LayoutParams weatherParams;
	private FrameLayout.LayoutParams clockParams;
	private FrameLayout.LayoutParams homeParams;
	private FrameLayout.LayoutParams phoneParams;
	private FrameLayout.LayoutParams messagingParams;
	private FrameLayout.LayoutParams cameraParams;
	private FrameLayout.LayoutParams infoParams;

	private Paint linePaint = new Paint();
	/**
	 * One entry per 3×3 grid slot, naming which shortcut occupies it.
	 */
	private ShortcutType[] slotTypes;
	/**
	 * Every value-taking view, in the order refreshWidgets pairs with colorRate rows 0..7.
	 */
	private ValueTarget[] widgets;
	/**
	 * Views that lifecycle calls must reach directly; the shortcut cells live inside
	 * shortcutLayer, which is a plain FrameLayout, so only this list reaches them.
	 */
	private CubeView[] lifecycleViews;

	public float cellWidth = ThemeConfig.screenWidth / 3;

	/**
	 * Grid height is the screen minus the 319-unit top band and the nav bar, split into three
	 * rows.
	 */
	public float cellHeight = (ThemeConfig.screenHeight
			- (int) (319 * ThemeConfig.heightScale) - LockerPagerView.bottomHeight) / 3.0F;
	/**
	 * Adding 0.3 before rounding makes a fraction of 0.2 or more round up: 213.25 becomes 214
	 * while 213.1 stays 213.
	 */
	public int cellWidthPx = Math.round(cellWidth + 0.3f);
	public int cellHeightPx = Math.round(cellHeight + 0.3f);
	private int columnCount = 3;
	private int[] backgroundResIds = new int[] { R.drawable.big_bg_1,
			R.drawable.big_bg_2, R.drawable.big_bg_3 };

	Bitmap wallpaper;
	/**
	 * Messages sent from applyBackground run on a later pass of the looper of the thread that
	 * created this view.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// A loaded custom bitmap replaces the old one, which is recycled first. When none
			// loads, the stored type falls back to one derived from backgroundIndex: 0 or 2 gives
			// 0, 1 gives 1, 3 gives 2, and other indexes leave it unchanged.
			if (ThemeUtils.loadBackgroundBitmap() != null) {
				BitmapUtils.recycle(wallpaper);
				wallpaper = ThemeUtils.loadBackgroundBitmap();
				setBackgroundDrawable(new BitmapDrawable(wallpaper));
			} else {
				if (ThemeConfig.backgroundIndex == 2 || ThemeConfig.backgroundIndex == 0) {
					ThemeSetProvider.setBackgroundType(getContext(), 0);
				} else if (ThemeConfig.backgroundIndex == 1) {
					ThemeSetProvider.setBackgroundType(getContext(), 1);
				} else if (ThemeConfig.backgroundIndex == 3) {
					ThemeSetProvider.setBackgroundType(getContext(), 2);
				}
			}
		}

	};

	public ThemeGridLayout(Context context) {
		super(context);
		// Registers for perform(), which reapplies the background.
		ThemeSetProvider.setCallback(this);

		// Three rows of columnCount slots, matching placeView's index math.
		slotTypes = new ShortcutType[columnCount * 3];
		initSlots();
		linePaint.setColor(0xff000000);
		linePaint.setStrokeWidth(1.f);

		clockWidget = new ClockView(getContext(), this);
		clockParams = new FrameLayout.LayoutParams(cellWidthPx,
				(int) (319 * ThemeConfig.heightScale), Gravity.TOP | Gravity.LEFT);
		// The clock takes one cell width of the top band; the notification view takes the rest,
		// offset by that width.
		addView(clockWidget, clockParams);

		infoWidget = new NotificationView(getContext(), this);
		infoParams = new FrameLayout.LayoutParams(ThemeConfig.screenWidth
				- cellWidthPx, (int) (319 * ThemeConfig.heightScale), Gravity.TOP
				| Gravity.LEFT);
		infoParams.leftMargin = cellWidthPx;
		addView(infoWidget, infoParams);

		shortcutLayer = new FrameLayout(getContext());
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				ThemeConfig.screenHeight
						- (int) (319 * ThemeConfig.heightScale)
						 - LockerPagerView.bottomHeight,
				Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		// Starts right under the top band.
		params.topMargin = (int) (319 * ThemeConfig.heightScale);
		addView(shortcutLayer, params);

		weatherButton = new WeatherButton(getContext(), this, UnlockTarget.WEATHER);
		weatherParams = new FrameLayout.LayoutParams(cellWidthPx, cellHeightPx,
				Gravity.TOP | Gravity.LEFT);
		// placeView writes the margins into the params before the add, so each cell appears at its
		// slot at once.
		placeView(weatherButton, weatherParams,
				ThemeConfig.colorPosition[0]);
		shortcutLayer.addView(weatherButton, weatherParams);

		cameraButton = new SwipeUnlockCell(getContext(), this, UnlockTarget.CAMERA);
		cameraParams = new FrameLayout.LayoutParams(cellWidthPx, cellHeightPx,
				Gravity.TOP | Gravity.LEFT);
		placeView(cameraButton, cameraParams,
				ThemeConfig.colorPosition[1]);
		shortcutLayer.addView(cameraButton, cameraParams);

		homeButton = new SwipeUnlockCell(getContext(), this, UnlockTarget.HOME);
		homeParams = new FrameLayout.LayoutParams(cellWidthPx, cellHeightPx,
				Gravity.TOP | Gravity.LEFT);
		placeView(homeButton, homeParams, ThemeConfig.colorPosition[2]);
		shortcutLayer.addView(homeButton, homeParams);

		phoneButton = new CallView(getContext(), this, UnlockTarget.PHONE);
		phoneParams = new FrameLayout.LayoutParams(cellWidthPx, cellHeightPx,
				Gravity.TOP | Gravity.LEFT);
		placeView(phoneButton, phoneParams, ThemeConfig.colorPosition[3]);
		shortcutLayer.addView(phoneButton, phoneParams);

		messagingButton = new SmsView(getContext(), this, UnlockTarget.MESSAGING);
		messagingParams = new FrameLayout.LayoutParams(cellWidthPx,
				cellHeightPx, Gravity.TOP | Gravity.LEFT);
		placeView(messagingButton, messagingParams,
				ThemeConfig.colorPosition[4]);
		shortcutLayer.addView(messagingButton, messagingParams);

		navBar = new LockerPagerView(getContext(), this);
		params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.MATCH_PARENT, Gravity.BOTTOM
						| Gravity.CENTER_HORIZONTAL);
		params.bottomMargin = 0;
		addView(navBar, params);

		// Order matters: index i receives colorRate[i] in refreshWidgets.
		widgets = new ValueTarget[] { clockWidget, infoWidget, weatherButton,
				 cameraButton, homeButton, phoneButton, messagingButton,
				navBar, };

		lifecycleViews = new CubeView[] { clockWidget, infoWidget,
				weatherButton, cameraButton, homeButton, phoneButton,
				messagingButton, };

		refreshWidgets();

		// The first layout created becomes the shared parent container; later ones don't replace
		// it.
		if (UnlockActions.parentContainer == null) {
			UnlockActions.parentContainer = this;
		}
	}

	private void initSlots() {
		for (int i = 0; i < slotTypes.length; i++) {
			slotTypes[i] = ShortcutType.None;
		}
		// Positions index slotTypes directly, so each must be 0–8; if two shortcuts share a
		// position, the later assignment wins.
		slotTypes[ThemeConfig.colorPosition[0]] = ShortcutType.Weather;
		slotTypes[ThemeConfig.colorPosition[1]] = ShortcutType.Camera;
		slotTypes[ThemeConfig.colorPosition[2]] = ShortcutType.Home;
		slotTypes[ThemeConfig.colorPosition[3]] = ShortcutType.Phone;
		slotTypes[ThemeConfig.colorPosition[4]] = ShortcutType.Message;
	}


	@SuppressWarnings("deprecation")
	private void applyBackground(int index) {
		// Nothing changes unless lockBackground is set. An index of 0–2 picks a built-in drawable,
		// and type 3 also posts a message so the handler loads the custom bitmap afterwards.
		if (LockSettings.lockBackground) {

			if (index >= 0 && index < backgroundResIds.length) {
				this.setBackgroundResource(backgroundResIds[index]);
			}

			if (ThemeSetProvider.getBackgroundType(getContext()) == 3) {
				handler.sendEmptyMessage(0);
			}
		} 
	}

	public final void refreshWidgets() {

		if (widgets != null) {
			// Expects eight widgets and at least eight colorRate rows; each widget gets its row
			// before refresh redraws it.
			for (int i = 0; i < 8; i++) {
				if (widgets[i] != null) {
					widgets[i].setValues(ThemeConfig.colorRate[i]);
					widgets[i].refresh();
				}
			}
		}

		// Unless a custom bitmap is in use, the stored type is resynced from backgroundIndex with
		// the same mapping the handler uses.
		if (ThemeSetProvider.getBackgroundType(getContext()) != 3) {
			if (ThemeConfig.backgroundIndex == 2 || ThemeConfig.backgroundIndex == 0) {
				ThemeSetProvider.setBackgroundType(getContext(), 0);
			} else if (ThemeConfig.backgroundIndex == 1) {
				ThemeSetProvider.setBackgroundType(getContext(), 1);
			} else if (ThemeConfig.backgroundIndex == 3) {
				ThemeSetProvider.setBackgroundType(getContext(), 2);
			}
		}
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		// Resets the nav bar only once tabsShown is set. Returning false leaves the touch
		// unconsumed.
		if (ThemeConfig.tabsShown) {
			if (navBar != null) {

				navBar.reset();
			}
		}
		return false;
	}

	private void placeView(View cell, FrameLayout.LayoutParams params, int index) {
		if (cell != null && params != null) {
			// Slots run row by row: index 5 gives column 2, row 1, so the margins are round(2 ×
			// cellWidth) and round(cellHeight).
			int col = index % columnCount;
			int row = index / columnCount;
			params.leftMargin = Math.round(col * cellWidth);
			params.topMargin = Math.round(row * cellHeight);
			cell.setLayoutParams(params);
		}
	}

	@Override
	public final void invalidate() {
		super.invalidate();

		// shortcutLayer is null until the constructor creates it and again after onDestroy.
		if (shortcutLayer != null) {
			shortcutLayer.invalidate();
		}
	}

	@Override
	public final void onResume() {
		// tabsShown is cleared before the background and nav bar are reset.
		ThemeConfig.tabsShown = false;

		// The background is reapplied and the nav bar reset on every resume, before the children
		// resume.
		applyBackground(ThemeSetProvider.getBackgroundType(getContext()));
		navBar.reset();
		
		int count = getChildCount();
		View v;
		for (int i = 0; i < count; i++) {
			v = getChildAt(i);
			if (v instanceof ThemeLifecycle) {
				((ThemeLifecycle) v).onResume();
			}
		}

		for (CubeView value : lifecycleViews) {
			if (value != null) {
				value.onResume();
			}
		}
	}

	@Override
	public final void onStart(Bundle argu) {
		int count = getChildCount();
		View v;
		for (int i = 0; i < count; i++) {
			v = getChildAt(i);
			if (v instanceof ThemeLifecycle) {
				((ThemeLifecycle) v).onStart(argu);
			}

		}

		for (CubeView value : lifecycleViews) {
			if (value != null) {
				value.onStart(argu);
			}
		}
	}

	@Override
	public final void onPause() {
		int count = getChildCount();
		View v;
		for (int i = 0; i < count; i++) {
			v = getChildAt(i);
			if (v instanceof ThemeLifecycle) {
				((ThemeLifecycle) v).onPause();
			}
		}

		for (CubeView value : lifecycleViews) {
			if (value != null) {
				value.onPause();
			}
		}

		// Cells are repositioned from colorPosition on each pause, so changes to it made since
		// construction take effect here.
		placeView(weatherButton, weatherParams,
				ThemeConfig.colorPosition[0]);
		placeView(cameraButton, cameraParams,
				ThemeConfig.colorPosition[1]);
		placeView(homeButton, homeParams, ThemeConfig.colorPosition[2]);
		placeView(phoneButton, phoneParams, ThemeConfig.colorPosition[3]);
		placeView(messagingButton, messagingParams,
				ThemeConfig.colorPosition[4]);
	}

	@Override
	public final void onStop() {
		int count = getChildCount();
		View v;
		for (int i = 0; i < count; i++) {
			v = getChildAt(i);
			if (v instanceof ThemeLifecycle) {
				((ThemeLifecycle) v).onStop();
			}

		}

		for (CubeView value : lifecycleViews) {
			if (value != null) {
				value.onStop();
			}
		}
	}

	@Override
	public final void onDestroy() {
		// Children and cells are destroyed first, while the references still exist. Then the
		// fields are dropped, unlock actions dismissed, the wallpaper recycled and all child views
		// removed.
		int count = getChildCount();
		View v;
		for (int i = 0; i < count; i++) {
			v = getChildAt(i);
			if (v instanceof ThemeLifecycle) {
				((ThemeLifecycle) v).onDestroy();
			}
		}

		for (CubeView value : lifecycleViews) {
			if (value != null) {
				value.onDestroy();
			}
		}
		weatherButton = null;
		clockWidget = null;
		homeButton = null;
		phoneButton = null;
		messagingButton = null;
		cameraButton = null;
		infoWidget = null;

		navBar = null;
		shortcutLayer = null;
		weatherParams = null;

		clockParams = null;
		homeParams = null;
		phoneParams = null;
		messagingParams = null;
		cameraParams = null;
		infoParams = null;
		widgets = null;
		lifecycleViews = null;
		slotTypes = null;
		linePaint = null;
		UnlockActions.dismiss();
		BitmapUtils.recycle(wallpaper);

		removeAllViews();

	}

	@Override
	public final void onMonitor(Bundle argu) {
		// Forwarded in the same two passes as the other lifecycle calls.
		int count = getChildCount();

		View v;
		for (int i = 0; i < count; i++) {
			v = this.getChildAt(i);
			if (v instanceof ThemeLifecycle) {
				((ThemeLifecycle) v).onMonitor(argu);
			}
		}
		for (CubeView value : lifecycleViews) {
			if (value != null) {
				value.onMonitor(argu);
			}
		}
	}

	@Override
	public final void updateWeatherInfos(Bundle args) {
		int count = getChildCount();

		View v;
		for (int i = 0; i < count; i++) {
			v = this.getChildAt(i);
			if (v instanceof ThemeLifecycle) {
				((ThemeLifecycle) v).updateWeatherInfos(args);
			}
		}

		for (CubeView value : lifecycleViews) {
			if (value != null) {
				value.updateWeatherInfos(args);
			}
		}
	}

	@Override
	public final void perform() {
		// Callback from ThemeSetProvider; reapplies the background for the currently stored type.
		applyBackground(ThemeSetProvider.getBackgroundType(getContext()));
	}

}

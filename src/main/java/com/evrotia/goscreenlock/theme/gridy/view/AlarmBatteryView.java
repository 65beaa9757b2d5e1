/*
 * Builds one horizontal strip: an alarm icon, the next alarm time, a drawn battery gauge and the
 * battery percentage, all in one shared colour. The icon and the gauge are recoloured at draw time
 * by painting textColor over their own pixels inside an offscreen layer, so setColor only has to
 * store the colour and invalidate. Battery values are not carried in the monitor bundle here but
 * read from LockSettings, which the parent updates before dispatching. The gauge either sweeps its
 * fill on a repeating 2-second loop or shows the stored level, and it keeps redrawing itself only
 * while the view is resumed.
 */
package com.evrotia.goscreenlock.theme.gridy.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.os.Bundle;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrotia.goscreenlock.theme.gridy.R;
import com.evrotia.goscreenlock.theme.gridy.util.BitmapLoader;
import com.evrotia.goscreenlock.theme.gridy.util.LockSettings;
import com.evrotia.goscreenlock.theme.gridy.util.ThemeConfig;
import com.evrotia.goscreenlock.theme.gridy.util.ThemeLifecycle;

public final class AlarmBatteryView extends LinearLayout implements
		ThemeLifecycle {
	private TextView batteryText;
	private TextView alarmText;
	ImageView alarmIcon;
	private BatteryBar batteryBar;
	private Paint paint;
	/**
	 * Read by BatteryBar.onDraw to decide whether to schedule the next animation frame; onPause
	 * clears it so the sweep loop stops, and onResume sets it again.
	 */
	private boolean resumed = true;
	/**
	 * Read at every draw by both anonymous subclasses, so changing it and invalidating is enough
	 * to recolour them.
	 */
	private int textColor = Color.WHITE;

	public AlarmBatteryView(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(textColor);
		// 闹钟图标
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				(int) (39 * ThemeConfig.scale), (int) (37 * ThemeConfig.scale));
		// Sizes and margins multiply by ThemeConfig.scale (screen width / 720): on a
		// 1080-pixel-wide screen the icon box above is 58 by 55 pixels (39 × 1.5 and 37 × 1.5,
		// truncated).
		lp.gravity = Gravity.CENTER_VERTICAL;
		lp.leftMargin = (int) (10 * ThemeConfig.scale);
		alarmIcon = new ImageView(context) {
			protected void onDraw(Canvas canvas) {
				// The layer gives SRC_IN a blank buffer holding only the icon, so the colour fill
				// keeps just the icon's opaque pixels; without it SRC_IN would also recolour
				// whatever was already drawn beneath.
				int saveCount = canvas.saveLayer(0, 0, getWidth(), getHeight(),
						null, Canvas.MATRIX_SAVE_FLAG
								| Canvas.CLIP_SAVE_FLAG
								| Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
								| Canvas.FULL_COLOR_LAYER_SAVE_FLAG
								| Canvas.CLIP_TO_LAYER_SAVE_FLAG);
				super.onDraw(canvas);
				canvas.drawColor(textColor, PorterDuff.Mode.SRC_IN);
				canvas.restoreToCount(saveCount);
			}
		};
		alarmIcon.setImageResource(R.drawable.alarm);
		addView(alarmIcon, lp);

		// 闹钟时间
		lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER_VERTICAL;
		lp.leftMargin = (int) (10 * ThemeConfig.scale);
		alarmText = new TextView(getContext());
		alarmText.setTypeface(RootView.typeface);
		// Pixel units make the text size follow only the screen-width scale, not the user's
		// font-size setting.
		alarmText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				(int) (30 * ThemeConfig.scale));
		alarmText.setTextColor(textColor);
		alarmText.setText("No Alarm");
		addView(alarmText, lp);

		// 电池
		lp = new LinearLayout.LayoutParams((int) (50 * ThemeConfig.scale),
				(int) (35 * ThemeConfig.heightScale));
		// Width follows the width scale but height follows heightScale, so the gauge's proportions
		// change with the screen's shape.
		lp.gravity = Gravity.CENTER_VERTICAL;
		lp.leftMargin = (int) (30 * ThemeConfig.scale);
		batteryBar = new BatteryBar(getContext()) {
			protected void onDraw(Canvas canvas) {
				int saveCount = canvas.saveLayer(0, 0, getWidth(), getHeight(),
						null, Canvas.MATRIX_SAVE_FLAG
								| Canvas.CLIP_SAVE_FLAG
								| Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
								| Canvas.FULL_COLOR_LAYER_SAVE_FLAG
								| Canvas.CLIP_TO_LAYER_SAVE_FLAG);
				super.onDraw(canvas);
				canvas.drawColor(textColor, PorterDuff.Mode.SRC_IN);
				canvas.restoreToCount(saveCount);
			}
		};
		addView(batteryBar, lp);

		// 电量
		lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER_VERTICAL;
		lp.leftMargin = (int) (20 * ThemeConfig.scale);
		batteryText = new TextView(getContext());
		batteryText.setTypeface(RootView.typeface);
		batteryText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				(int) (30 * ThemeConfig.scale));
		batteryText.setTextColor(textColor);
		// Shows the level known at construction; onMonitor refreshes it on each "batterylevel"
		// event.
		batteryText.setText(LockSettings.batteryLevel + "%");
		addView(batteryText, lp);

		invalidate();
	}

	/**
	 * The text views take the colour directly, while the icon and gauge read textColor when
	 * drawing; the gauge's own paint is also updated because it paints the fill.
	 */
	public final void setColor(int color) {
		textColor = color;
		batteryText.setTextColor(textColor);
		alarmText.setTextColor(textColor);
		alarmIcon.invalidate();
		batteryBar.paint.setColor(textColor);
		batteryBar.invalidate();
	}

	/**
	 * A bundle without a "type" string throws a NullPointerException at the first equals.
	 */
	public final void onMonitor(Bundle bundle) {
		String type = bundle.getString("type");
		if (type.equals("batterylevel")) {
			batteryText.setText(LockSettings.batteryLevel + "%");
			batteryBar.invalidate();
		} else {
			if (type.equals("batterystate")) {
				// restart resets the sweep start time, so the fill grows again from empty.
				batteryBar.restart();
			}
		}
	}

	public final void updateWeatherInfos(Bundle bundle) {
	}

	public final void onStart(Bundle bundle) {
	}

	public final void onResume() {
		// Read on every resume, so an alarm set or cancelled while hidden shows once the view
		// returns.
		String time = Settings.System.getString(getContext()
				.getContentResolver(), "next_alarm_formatted");
		// Null or empty, as when the alarm was cancelled, shows "No Alarm" again.
		if (time != null && !time.equals(""))
			alarmText.setText(time);
		else
			alarmText.setText("No Alarm");
		batteryBar.invalidate();
		resumed = true;
	}

	public final void onPause() {
		resumed = false;
	}

	public final void onStop() {
	}

	/**
	 * After this the fields are null, so any later call such as setColor or onMonitor would throw.
	 */
	public final void onDestroy() {
		batteryBar.recycleBitmap();
		paint = null;
		batteryText = null;
		alarmText = null;
		alarmIcon = null;
		batteryBar = null;
	}

	/**
	 * Inner, not static: it reads the outer textColor, resumed and batteryBar fields while
	 * drawing.
	 */
	class BatteryBar extends View {
		private Bitmap icon;
		private RectF destRect;
		private RectF fillRect;
		/**
		 * Start time of the current sweep; zero or less means no sweep has started, and onDraw
		 * then starts one.
		 */
		private long lastAnimTime;
		private Interpolator interpolator = new LinearInterpolator();
		public Paint paint;
		private int barWidth = (int) (50 * ThemeConfig.scale);
		private int barHeight = (int) (30 * ThemeConfig.heightScale);

		public BatteryBar(Context context) {
			super(context);
			paint = new Paint();
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(barWidth, barHeight);
			lp.gravity = Gravity.TOP | Gravity.LEFT;
			lp.leftMargin = (int) (50 * ThemeConfig.scale);
			setLayoutParams(lp);
			icon = BitmapLoader.loadBitmap(context);
			float w = barWidth;
			// Height keeps the bitmap's aspect ratio at the fixed width; for example, a 100×60
			// bitmap at width 75 gives height 45.
			float h = w * icon.getHeight() / (0f + icon.getWidth());
			destRect = new RectF();
			destRect.left = 0;
			destRect.right = destRect.left + w;
			destRect.top = 0;
			destRect.bottom = destRect.top + h;
			paint = new Paint();
			paint.setAntiAlias(true);
			paint.setColor(textColor);
			// The fill box is 85% of the icon's width and 65% of its height, sitting 4% of its
			// width left of centre and slightly raised. For a 75×45 icon: width 63.75, left 37.5 −
			// 34.425 = 3.075, height 29.25, top 22.5 − 14.625 − 1 = 6.875.
			w = destRect.width() * 0.85f;
			h = destRect.height() * 0.65f;
			fillRect = new RectF();
			fillRect.left = destRect.centerX() - w * 0.54f;
			fillRect.right = fillRect.left + w;
			fillRect.top = destRect.centerY() - h / 2
					- (int) (1 * ThemeConfig.heightScale);
			fillRect.bottom = fillRect.top + h;
		}

		public final void restart() {
			lastAnimTime = System.currentTimeMillis();
			// batteryBar is the outer field, which holds this same instance once the outer
			// constructor has assigned it.
			batteryBar.invalidate();
		}

		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			// With batteryState 1 the fill sweeps from empty to full again and again; any other
			// state shows the stored level.
			if (LockSettings.batteryState == 1) {
				if (lastAnimTime <= 0) {
					lastAnimTime = System.currentTimeMillis();
				}

				// For example, 500 ms after the start gives 0.25 and a quarter-width fill; at 2000
				// ms or later the full bar is drawn once and the start time resets, so the next
				// frame begins near zero.
				float percent = (System.currentTimeMillis() - lastAnimTime) / 2000f;
				if (percent < 1f) {
					percent = interpolator.getInterpolation(percent);
				} else {
					percent = 1f;
					lastAnimTime = System.currentTimeMillis();
				}
				RectF rect = new RectF(fillRect);
				rect.right = rect.left + fillRect.width() * percent;
				canvas.drawRect(rect, paint);
				// Requesting the next frame from inside onDraw keeps the animation going until
				// onPause clears resumed.
				if (resumed) {
					batteryBar.invalidate();
				}
			} else {
				RectF rect = new RectF(fillRect);
				// A level of 40 fills 0.4 of the fill box width; the level is not clamped, so
				// values above 100 would draw past the box.
				float percent = LockSettings.batteryLevel / 100f;
				rect.right = rect.left + fillRect.width() * percent;
				canvas.drawRect(rect, paint);
			}
			// The outline bitmap goes on after the fill so that it covers the fill's edges.
			canvas.drawBitmap(icon, null, destRect, paint);
		}

		/**
		 * 手动回收bitmap
		 * */
		public final void recycleBitmap() {
			// A recycled bitmap cannot be drawn again, so this must come only after the view has
			// stopped drawing.
			if (icon != null) {
				icon.recycle();
			}
		}
	}
}

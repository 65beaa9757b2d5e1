/*
 * Builds a clock tile with a row of hour text, divider icon and minute text, stacked above weekday
 * and date lines, all sized from ThemeConfig scale factors. The constructor registers a receiver
 * for the system minute tick. Each tick, like onResume, runs updateTime, which rewrites every text
 * from the current Calendar and LockSettings. refresh takes a new text color and pushes it to the
 * texts, and through invalidate to the icon. onDestroy unregisters the receiver and nulls the
 * views, so updateTime and refresh check each view for null first.
 */
package com.evrotia.goscreenlock.theme.gridy.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrotia.goscreenlock.theme.gridy.R;
import com.evrotia.goscreenlock.theme.gridy.util.LockSettings;
import com.evrotia.goscreenlock.theme.gridy.util.ThemeConfig;
import com.evrotia.goscreenlock.theme.gridy.util.ThemeUtils;

import java.util.Calendar;

public final class ClockView extends CubeView {

	/**
	 * Shared with the icon's onDraw, which reads it at draw time, so a color change reaches the
	 * icon with only an invalidate.
	 */
	private int textColor = Color.WHITE;
	private ImageView ampmIcon;
	private TextView hourText, minuteText, dateText, weekText;

	public ClockView(Context c, ThemeGridLayout h) {
		super(c, h);

		LinearLayout container = new LinearLayout(c);
		container.setOrientation(LinearLayout.VERTICAL);
		FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		addView(container, flp);
		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Vertical spacing follows heightScale while text sizes follow scale, so margins track
		// screen height independently of glyph size.
		lp.topMargin = (int) (38 * ThemeConfig.heightScale);
		lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		
		LinearLayout timeContainer = new LinearLayout(c);
		timeContainer.setOrientation(LinearLayout.HORIZONTAL);
		container.addView(timeContainer, lp);

		hourText = new TextView(c);
		hourText.setTypeface(RootView.typeface);
		hourText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 60 * ThemeConfig.scale);
		hourText.setTextColor(textColor);
		hourText.setSingleLine();
		// Placeholder shown until updateTime first runs, from onResume or the first minute tick.
		hourText.setText("00");
		hourText.setIncludeFontPadding(false);
		LinearLayout.LayoutParams flCenter = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		timeContainer.addView(hourText, flCenter);

		ampmIcon = new ImageView(c) {

			@Override
			protected void onDraw(Canvas canvas) {
				// The offscreen layer lets SRC_IN blend only against the icon's own pixels: opaque
				// icon pixels take textColor and transparent ones stay clear. Without it, the
				// blend would also recolor whatever the canvas already held under the icon.
				int sc = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
						| Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
				super.onDraw(canvas);
				// tint the icon with the current text color
				canvas.drawColor(textColor, PorterDuff.Mode.SRC_IN);
				canvas.restoreToCount(sc);
			}
		};
		ampmIcon.setImageResource(R.drawable.time_dots);
		// The icon box is a fixed 18 by 45 scaled pixels whatever the drawable's own size, centred
		// vertically between the digits.
		LinearLayout.LayoutParams flLeft = new LinearLayout.LayoutParams((int) (18 * ThemeConfig.scale), (int) (45 * ThemeConfig.scale));
		flLeft.gravity = Gravity.CENTER_VERTICAL;
		timeContainer.addView(ampmIcon, flLeft);

		minuteText = new TextView(c);
		minuteText.setTypeface(RootView.typeface);
		minuteText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 60 * ThemeConfig.scale);
		minuteText.setTextColor(textColor);
		minuteText.setSingleLine();
		minuteText.setText("00");
		minuteText.setIncludeFontPadding(false);
		flCenter = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		flCenter.leftMargin = (int) (5 * ThemeConfig.scale);
		timeContainer.addView(minuteText, flCenter);
		
		weekText = new TextView(c);
		weekText.setTypeface(RootView.typeface);
		weekText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 50 * ThemeConfig.scale);
		weekText.setTextColor(textColor);
		weekText.setSingleLine();
		weekText.setText("Week");
		LinearLayout.LayoutParams weekLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		weekLp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		container.addView(weekText, weekLp);

		dateText = new TextView(getContext());
		dateText.setTypeface(RootView.typeface);
		dateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 36 * ThemeConfig.scale);
		dateText.setTextColor(textColor);
		dateText.setSingleLine();
		dateText.setText("SEP 21");
		LinearLayout.LayoutParams flDate = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		flDate.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		flDate.topMargin = (int) (10 * ThemeConfig.heightScale);
		flDate.bottomMargin = (int) (40 * ThemeConfig.heightScale);
		container.addView(dateText, flDate);

		// ACTION_TIME_TICK reaches only receivers registered at runtime, so it is registered here
		// and stays registered until onDestroy.
		timeTickReceiver = new TimeTickReceiver();
		IntentFilter ifr = new IntentFilter();
		ifr.addAction(Intent.ACTION_TIME_TICK);
		getContext().registerReceiver(timeTickReceiver, ifr);
	}

	/**
	 * Set to null after unregistering so a second onDestroy does not unregister the same receiver
	 * again.
	 */
	TimeTickReceiver timeTickReceiver;

	@Override
	public void onResume() {
		updateTime();
	}

	@Override
	public void onDestroy() {
		if (timeTickReceiver != null) {
			getContext().unregisterReceiver(timeTickReceiver);
			timeTickReceiver = null;
		}

		ampmIcon = null;
		hourText = null;
		minuteText = null;
		dateText = null;
		weekText = null;
		path = null;
		bounds = null;
		paint = null;
		grid = null;
		linePaint = null;

		removeAllViews();
	}

	/**
	 * A null or "default" setting maps to "MM-dd"; any other string passes through unchanged.
	 */
	private static String formatPattern(String pattern) {
		if (pattern == null || pattern.equals("default")) {
			pattern = "MM-dd";
		}
		return pattern;
	}

	final class TimeTickReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
				updateTime();
			}
		}
	}

	/**
	 * The hour is the first two characters of the formatted "hh:mm" or "kk:mm" string, and the
	 * minutes come from Calendar with a zero pad. At 9:05 in 12-hour mode the hour text is "09"
	 * and the minute is 5, shown as "05".
	 */
	private void updateTime() {
		Calendar calendar = Calendar.getInstance();
		int curMinute = calendar.get(Calendar.MINUTE);
		int curMonth = calendar.get(Calendar.MONTH);
		int curDay = calendar.get(Calendar.DAY_OF_MONTH);
		int amOrPm = calendar.get(Calendar.AM_PM);

		String mHourFormat = LockSettings.time24Hour ? "kk:mm" : "hh:mm";

		String strTime = ThemeUtils.formatDate(mHourFormat, getContext());

		if (hourText != null) {
			hourText.setText(strTime.substring(0, 2));
		}

		if (minuteText != null) {
			if (curMinute < 10)
				minuteText.setText("0" + curMinute);
			else
				minuteText.setText(curMinute + "");
		}
		// In 24-hour mode the icon is left alone, so it keeps time_dots from the constructor
		// unless an earlier 12-hour update set an am/pm image.
		if (!LockSettings.time24Hour) {
			if (ampmIcon != null) {
				if (amOrPm == Calendar.AM) {
					ampmIcon.setImageResource(R.drawable.time_am);
				} else {
					ampmIcon.setImageResource(R.drawable.time_pm);
				}
			}
		}
		if (dateText != null) {
			// Both branches below overwrite this text. Outside a Chinese locale the date becomes a
			// month_short entry plus the day. Calendar.MONTH is zero-based, so September with day
			// 21 uses months[8] followed by " 21", and the array needs at least twelve entries.
			dateText.setText(ThemeUtils.formatDate(formatPattern(LockSettings.dateFormat), getContext()));
			if (!ThemeUtils.isChineseLocale(getContext())) {
				Resources res = getResources();
				String[] months = res.getStringArray(R.array.month_short);
				dateText.setText(months[curMonth] + " " + curDay);
			} else {
				dateText.setText(ThemeUtils.formatDate(formatPattern(LockSettings.dateFormat), getContext()));
			}
		}
		
		if(null != weekText) {
			// The weekday line is formatted with the "EE" pattern.
			weekText.setText(ThemeUtils.formatDate("EE", getContext()));
		}
	}

	@Override
	public void refresh() {
		// The second entry of the inherited faceColors becomes the color for every text and the
		// icon tint.
		textColor = faceColors[1];
		if (ampmIcon != null) {
			try {
				// invalidate alone re-tints the icon, because its onDraw reads textColor at draw
				// time.
				ampmIcon.invalidate();
			} catch (NullPointerException e) {
			} catch (Exception exception) {
			}
		}

		if (hourText != null) {
			try {
				hourText.setTextColor(textColor);
			} catch (NullPointerException npe) {
			} catch (Exception e) {
			}
		}
		if (minuteText != null) {
			try {
				minuteText.setTextColor(textColor);
			} catch (NullPointerException npe) {
			} catch (Exception e) {
			}
		}

		if (dateText != null) {
			try {
				dateText.setTextColor(textColor);
			} catch (NullPointerException npe) {
			} catch (Exception e) {
			}
		}
		
		if(weekText != null) {
			try {
				weekText.setTextColor(textColor);
			} catch (NullPointerException npe) {
			} catch (Exception e) {
			}
		}

	}

}

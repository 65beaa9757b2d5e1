/*
 * Draws a vertical 0–100% scale with a movable tag and turns vertical touches into a transparency
 * level. A touch maps the finger's height to a level in [0,1], redraws, and passes the level to
 * the panel's setTransparency. setLevel moves the tag without notifying anyone. The tag's outline
 * is built once in the constructor and placed at draw time by translating the canvas to the
 * level's height.
 */
package com.evrotia.goscreenlock.theme.gridy.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.evrotia.goscreenlock.theme.gridy.util.ThemeConfig;
import com.evrotia.goscreenlock.theme.gridy.util.ThemeLifecycle;

public final class PercentSlider extends ImageView implements
		ThemeLifecycle {

	private float touchY;
	/**
	 * axisX is the scale's x position. axisMargin is the empty space kept above 100% and below 0%,
	 * so the usable track is the height minus twice the margin.
	 */
	private int axisX = (int) (40 * ThemeConfig.scale);
	private int axisMargin = (int) (20 * ThemeConfig.scale);

	private LinearGradient gradient;
	private Paint paint = new Paint();

	private int textHeight;
	private Path path = new Path();

	/**
	 * Fraction from 0 (bottom) to 1 (top); starts at full.
	 */
	private float level = 1.0f;

	public PercentSlider(Context context, SettingPanelView listener) {
		super(context);
		this.listener = listener;

		paint.setAntiAlias(true);
		paint.setTextSize(25 * ThemeConfig.scale);
		paint.setStyle(Paint.Style.FILL);
		Rect bound = new Rect();
		String title = "100%";
		paint.getTextBounds(title, 0, title.length(), bound);
		// Height of "100%" in this paint, used to centre the labels and to size the tag.
		textHeight = bound.height();
		int x = textHeight * 5 / 3;
		// The path starts at the origin, so the tag's point is at (0,0) and its body runs right to
		// 2.6x and is x tall; e.g. textHeight 18 gives x = 30 and a body from 15 to 78 px, 30 px
		// tall.
		path.lineTo(x / 2, -x / 2);
		path.lineTo(x * 2.6f, -x / 2);
		path.lineTo(x * 2.6f, x / 2);
		path.lineTo(x / 2, x / 2);
		path.close();

	}

	private SettingPanelView listener;

	@Override
	protected final void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Built once from the height at first draw: a white-to-half-transparent vertical fade
		// shared by the axis, ticks and labels.
		if (gradient == null) {
			gradient = new LinearGradient(0, 0, 0, getHeight(), new int[] {
					0xffffffff, 0x7fffffff }, new float[] { 0, 1 },
					Shader.TileMode.CLAMP);
		}
		paint.setShader(gradient);
		canvas.drawLine(axisX, axisMargin, axisX, getHeight() - axisMargin,
				paint);
		// Eleven ticks mark tenths of the track, while the labels below come in six steps of 20%,
		// with 100% at the top.
		for (int i = 0; i < 10 + 1; i++) {
			canvas
					.drawLine(
							axisX,
							axisMargin + (getHeight() - axisMargin * 2) * i
									/ 10,
							axisX + 8 * ThemeConfig.scale,
							axisMargin + (getHeight() - axisMargin * 2) * i
									/ 10, paint);
		}
		paint.setTextAlign(Paint.Align.LEFT);
		for (int i = 0; i < 5 + 1; i++) {
			String num = (5 - i) * 20 + "%";
			canvas.drawText(num, axisX + 12 * ThemeConfig.scale, axisMargin
					+ (getHeight() - axisMargin * 2) * i / 5 + textHeight / 2,
					paint);
		}
		// Shader removed so the tag is drawn in solid white.
		paint.setShader(null);

		paint.setColor(0xffffffff);
		canvas.save();
		// Moves the origin to the tag's tip: level 1 puts it at the top margin, level 0 at the
		// height minus the margin.
		canvas.translate(axisX + 12 * ThemeConfig.scale, axisMargin
				+ (1 - level) * (getHeight() - axisMargin * 2));
		canvas.drawPath(path, paint);
		paint.setColor(0xff000000);
		paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText((int) (level * 100) + "%", axisX + 5 * ThemeConfig.scale, textHeight / 2, paint);
		canvas.restore();

	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		touchY = event.getY();
		// Clamped to the track so the level never leaves [0,1]; e.g. height 400, margin 20 and a
		// touch at 210 give (400-20-210)/360 ≈ 0.47.
		touchY = touchY < axisMargin ? axisMargin : touchY
				> getHeight() - axisMargin ? getHeight() - axisMargin : touchY;
		level = (getHeight() - axisMargin - touchY)
				/ (getHeight() - axisMargin * 2);
		invalidate();

		if (listener != null) {
			listener.setTransparency(level);
		}
		// Returning true for every action keeps the whole gesture coming to this view.
		return true;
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
		gradient = null;
		path = null;
		paint = null;
		listener = null;
	}

	@Override
	public final void onMonitor(Bundle argu) {
	}

	@Override
	public final void updateWeatherInfos(Bundle args) {
	}

	public final void setLevel(float level) {
		this.level = level;
		invalidate();
	}

}

package com.evrotia.goscreenlock.theme.gridy.view;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.evrotia.goscreenlock.theme.gridy.util.ThemeConfig;
import com.evrotia.goscreenlock.theme.gridy.util.ThemeLifecycle;

/**
 * Base of every grid face. The face is filled with faceColors[0]; faceColors[1] is the colour
 * subclasses give their text and icons in refresh(). The lifecycle calls do nothing here.
 */
public class CubeView extends FrameLayout implements ValueTarget, ThemeLifecycle {

	/**
	 * [0] the face with its transparency, [1] text and icons.
	 */
	protected int[] faceColors = new int[2];

	/**
	 * Centred holder for a face's icon.
	 */
	protected LinearLayout container;

	protected ThemeGridLayout grid;
	protected Paint paint = new Paint();
	protected Rect bounds = new Rect();
	protected Paint linePaint;
	protected Path path;
	protected Camera camera;
	protected Matrix matrix;
	protected OnClickListener listener;

	public CubeView(Context context, ThemeGridLayout grid) {
		super(context);
		this.grid = grid;
		// FrameLayout skips onDraw unless told otherwise.
		setWillNotDraw(false);

		container = new LinearLayout(context);
		container.setGravity(Gravity.CENTER);
		addView(container, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, Gravity.CENTER));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		bounds.set(0, 0, getWidth(), getHeight());
		paint.setColor(faceColors[0]);
		canvas.drawRect(bounds, paint);
		super.onDraw(canvas);
	}

	/**
	 * values is one row of ThemeConfig.colorRate: face rate, face alpha, text rate.
	 */
	@Override
	public void setValues(float[] values) {
		faceColors[0] = ThemeConfig.getGradientColorWithAlpha(values[0], values[1]);
		faceColors[1] = ThemeConfig.getGradientColor(values[2]);
		invalidate();
	}

	@Override
	public void refresh() {
	}

	@Override
	public void onMonitor(Bundle bundle) {
	}

	@Override
	public void updateWeatherInfos(Bundle bundle) {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public void onStart(Bundle bundle) {
	}

	@Override
	public void onStop() {
	}
}

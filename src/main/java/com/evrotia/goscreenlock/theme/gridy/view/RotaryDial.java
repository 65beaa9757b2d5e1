/*
 * Shows a ring image with a colour square in the middle. A touch on the ring picks a value from 0
 * to 1 by its angle, and a tap on the white or black corner knob picks -2 or -1. Touch handling
 * turns a position into an angle with angleOf, stores it through setAngleAndNotify and reports it
 * to the panel's setTextColor, while setAngle stores a value silently. onLayout must run before
 * touches so the corner knob positions are known, and onDraw colours the square from the current
 * angle.
 */
package com.evrotia.goscreenlock.theme.gridy.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.evrotia.goscreenlock.theme.gridy.util.BitmapManager;
import com.evrotia.goscreenlock.theme.gridy.util.ThemeConfig;
import com.evrotia.goscreenlock.theme.gridy.util.ThemeLifecycle;

public class RotaryDial extends ImageView implements ThemeLifecycle {

	private Bitmap bitmap;

	private Paint paint;

	private Point startPoint;
	private Point endPoint;
	/**
	 * 0..1 around the ring, or -2 / -1 for the corner knobs; only values in 0..1 draw the ring
	 * knob.
	 */
	float angle;

	private int bitmapSize;
	private int radius;
	private int knobSize;
	private int dialSize;

	private BitmapManager imageCache;

	private int downX;
	private int downY;

	SettingPanelView listener;

	public RotaryDial(Context context, SettingPanelView listener) {
		super(context);

		imageCache = BitmapManager.getInstance();

		startPoint = new Point();
		endPoint = new Point();
		dialSize = (int) (145 * ThemeConfig.scale);
		paint = new Paint();
		bitmapSize = (int) (298 * ThemeConfig.scale);
		radius = (int) (255 * ThemeConfig.scale);
		knobSize = (int) (45 * ThemeConfig.scale);
		bitmap = imageCache.getBitmap(getResources(), bitmapSize);
		this.listener = listener;
		paint.setAntiAlias(true);
		paint.setStrokeWidth(2 * ThemeConfig.scale);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		int width = right - left;
		int height = bottom - top;

		// Both knobs sit on the bottom edge of the centred bitmap square: the start knob at its
		// left corner, the end knob at its right.
		startPoint.x = (width - bitmapSize) / 2;
		startPoint.y = (bitmapSize + height) / 2;
		endPoint.x = (width + bitmapSize) / 2;
		endPoint.y = (height + bitmapSize) / 2;

	}

	@Override
	protected void onDraw(Canvas canvas) {

		canvas.drawBitmap(bitmap, (getWidth() - bitmapSize) / 2,
				(getHeight() - bitmapSize) / 2, null);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(0xffffffff);
		// knob on the outer ring at the current angle
		if (angle >= 0 && angle <= 1) {
			// The knob centre lies radius/2 from the view centre and moves counter-clockwise from
			// the top: angle 0.25 gives x = centre - radius/2, the left side.
			canvas.drawCircle(getWidth() / 2 - radius
					/ 2
					* FloatMath.sin((float) (angle * 2 * Math.PI)), getHeight()
					/ 2
					- radius
					/ 2
					* FloatMath.cos((float) (angle * 2 * Math.PI)), knobSize
					/ 2, paint);
		}

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(ThemeConfig.getGradientColor(angle));
		canvas.drawRect((getWidth() - dialSize) / 2,
				(getHeight() - dialSize) / 2, (getWidth() + dialSize) / 2,
				(getHeight() + dialSize) / 2, paint);

		paint.setColor(0xffffffff);
		canvas.drawCircle(startPoint.x, startPoint.y, knobSize / 2, paint);
		paint.setColor(0xff000000);
		canvas.drawCircle(endPoint.x, endPoint.y, knobSize / 2, paint);
		paint.setColor(0xffffffff);
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawCircle(endPoint.x, endPoint.y, knobSize / 2, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		boolean consumed = false;
		downX = (int) event.getX();
		downY = (int) event.getY();

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A hit on a corner knob counts within knobSize, twice the drawn knob radius. It sets
			// the value but leaves consumed false, so Android sends the rest of that gesture
			// elsewhere.
			if (distance(downX, downY, startPoint.x, startPoint.y) < knobSize) {
				setAngleAndNotify(-2f);
				break;
			}
			if (distance(downX, downY, endPoint.x, endPoint.y) < knobSize) {
				setAngleAndNotify(-1f);
				break;
			}
			// Ring band at scale 1: under 149 + 45 = 194 and over 72 - 45 = 27 px from the centre.
			if (distance(downX, downY, getWidth() / 2, getHeight() / 2) < bitmapSize
					/ 2 + knobSize
					&& distance(downX, downY, getWidth() / 2, getHeight() / 2) > dialSize
							/ 2 - knobSize) {
				setAngleAndNotify((float) (angleOf(downX, downY) / (Math.PI * 2)));
				consumed = true;
				break;
			}

			break;

		case MotionEvent.ACTION_MOVE:
			// After a consumed down, moves and the lift keep tracking the angle wherever the
			// finger goes.
			setAngleAndNotify((float) (angleOf(downX, downY) / (Math.PI * 2)));

			consumed = true;
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setAngleAndNotify((float) (angleOf(downX, downY) / (Math.PI * 2)));
			consumed = true;
			break;

		default:
			consumed = true;
			break;

		}
		return consumed;
	}

	void setAngleAndNotify(float angle) {
		this.angle = angle;
		invalidate();
		if (listener != null) {
			listener.setTextColor(angle);
		}
	}

	private double angleOf(int x, int y) {
		double rad = Math
				.atan2(getWidth() / 2 - x, getHeight() / 2 - y);
		return (Math.PI * 2 + rad) % (Math.PI * 2);
	}

	private static int distance(int x1, int y1, int x2, int y2) {
		// Truncated to whole pixels.
		return (int) FloatMath.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2)
				* (y1 - y2));
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onStart(Bundle argu) {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onStop() {
	}

	@Override
	public void onDestroy() {
		// Clears the shared BitmapManager cache as well as releasing this dial's own bitmap.
		imageCache.clearCache();
		imageCache = null;
		listener = null;
		paint = null;
		startPoint = null;
		BitmapUtils.recycle(bitmap);
	}

	@Override
	public void onMonitor(Bundle argu) {
		
	}

	@Override
	public void updateWeatherInfos(Bundle args) {

	}

	public final void setAngle(float angle) {
		this.angle = angle;
		invalidate();
	}
}

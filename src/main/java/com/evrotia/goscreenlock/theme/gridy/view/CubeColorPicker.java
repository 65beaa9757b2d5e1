package com.evrotia.goscreenlock.theme.gridy.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.evrotia.goscreenlock.theme.gridy.util.ThemeConfig;

/**
 * Top bar of the setting panel: the four preset palettes side by side, each a 4x2 block of its
 * eight faces (colorTable) with their text colour (backgroundColors) inside. Tapping a block
 * applies that palette.
 */
public final class CubeColorPicker extends View {

	private SettingPanelView listener;
	private Paint paint = new Paint();
	private int barHeight = (int) (100 * ThemeConfig.scale);
	private int gap = (int) (20 * ThemeConfig.scale);

	public CubeColorPicker(Context context, SettingPanelView listener) {
		super(context);
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float blockWidth = (getWidth() - gap) / (float) ThemeConfig.colorTable.length - gap;
		float cell = Math.min(blockWidth / 4, barHeight / 2f);
		for (int p = 0; p < ThemeConfig.colorTable.length; p++) {
			float left = gap + p * (blockWidth + gap);
			for (int k = 0; k < 8; k++) {
				float x = left + (k % 4) * cell;
				float y = (k / 4) * cell;
				paint.setColor(ThemeConfig.colorTable[p][k]);
				canvas.drawRect(x, y, x + cell, y + cell, paint);
				paint.setColor(ThemeConfig.backgroundColors[p][k]);
				canvas.drawRect(x + cell / 3, y + cell / 3, x + cell * 2 / 3, y + cell * 2 / 3, paint);
			}
		}
	}

	/**
	 * Only touches on the palette row are taken; the rest of the panel stays free.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getY() > barHeight) {
			return false;
		}
		if (event.getAction() == MotionEvent.ACTION_UP && listener != null) {
			int index = (int) (event.getX() * ThemeConfig.colorTable.length / getWidth());
			listener.applyPalette(Math.max(0, Math.min(index, ThemeConfig.colorTable.length - 1)));
		}
		return true;
	}
}

/*
 * Adds a notification badge to a swipe-to-launch cell: on top of what SwipeUnlockCell builds, it
 * layers a tinted mask image and a count label in the top-right corner, both hidden at first.
 * setBadgeCount shows or hides the two together, and refresh re-colours the label with the theme
 * colour.
 */
package com.evrotia.goscreenlock.theme.gridy.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrotia.goscreenlock.theme.gridy.R;
import com.evrotia.goscreenlock.theme.gridy.unlocker.UnlockTarget;
import com.evrotia.goscreenlock.theme.gridy.util.ThemeConfig;

/**
 * The mask and the label exist only after the constructor runs, and onDestroy sets both to null.
 */
public class BadgedUnlockCell extends SwipeUnlockCell {
  ImageView maskView;
  TextView countText;

  public BadgedUnlockCell(Context context,
                          final ThemeGridLayout config,
                          UnlockTarget unlockTarget) {
    super(context, config, unlockTarget);
    // The mask is a square of 100 × scale pixels pinned to the top-left; with scale 1.5 that is
    // 150 × 150.
    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
        (int) (100 * ThemeConfig.scale), (int) (100 * ThemeConfig.scale),
        Gravity.LEFT | Gravity.TOP);
    // Draws the image into an offscreen layer, then fills it with translucent black in SRC_IN
    // mode, so only the image's opaque pixels take that colour.
    maskView = new ImageView(context) {
      @Override
      protected final void onDraw(Canvas canvas) {
        int sc = canvas.saveLayer(0, 0, getWidth(), getHeight(), null,
            Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG
                | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
                | Canvas.FULL_COLOR_LAYER_SAVE_FLAG
                | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
        super.onDraw(canvas);
        canvas.drawColor(Color.parseColor("#64000000"),
                         PorterDuff.Mode.SRC_IN);
        canvas.restoreToCount(sc);
      }
    };
    maskView.setImageResource(R.drawable.notify_mask);
    addView(maskView, params);
    maskView.setVisibility(View.GONE);

    countText = new TextView(getContext());
    countText.setWillNotDraw(false);
    countText.setGravity(Gravity.CENTER);
    countText.setTypeface(RootView.typeface);
    countText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                          40 * ThemeConfig.scale);
    countText.setSingleLine();
    // The badge is a square of 55 × scale pixels with equal top and right margins of 5 × scale;
    // with scale 2 that gives 110 px and 10 px.
    int badgeWidth = (int) (55 * ThemeConfig.scale);
    FrameLayout.LayoutParams badgeParams = new FrameLayout.LayoutParams(
        badgeWidth, badgeWidth, Gravity.RIGHT | Gravity.TOP);
    badgeParams.rightMargin = (int) (5 * ThemeConfig.scale);
    badgeParams.topMargin = badgeParams.rightMargin;
    
    addView(countText, badgeParams);
  }

  /**
   * Any count above zero shows both the label and the mask, and zero or below hides both; the text
   * is updated either way. After onDestroy, countText is null and the call does nothing.
   */
  final void setBadgeCount(int number) {
    if (countText != null) {
      countText.setText(number + "");
      countText.setVisibility(number > 0 ? View.VISIBLE
          : View.GONE);
      maskView.setVisibility(number > 0 ? View.VISIBLE : View.GONE);
      countText.invalidate();
    }
  }

  @Override
  public final void refresh() {
    super.refresh();
    // The label takes the same faceColors entry that super.refresh() stores as the icon tint.
    countText.setTextColor(faceColors[1]);
  }

  @Override
  public void onDestroy() {
  	super.onDestroy();
  	countText = null;
  	maskView = null;
  	paint = null;
  	camera = null;
  	config = null;
  	layoutParams = null;
  	iconView = null;
  	container = null;
  	matrix = null;
  	listener =null;
  	removeAllViews();
  }
}

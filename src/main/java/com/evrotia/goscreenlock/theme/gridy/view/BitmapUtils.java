/*
 * Holds two static cell-size floats, both starting at zero, and a null-tolerant bitmap recycler.
 */
package com.evrotia.goscreenlock.theme.gridy.view;

import android.graphics.Bitmap;

public final class BitmapUtils {
  public static float cellWidth = 0;
  public static float cellHeight = 0;

  public static void recycle(Bitmap bitmap) {
    if (null != bitmap)
      bitmap.recycle();
  }
}

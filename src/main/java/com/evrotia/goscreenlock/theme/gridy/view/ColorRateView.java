/*
 * A rotary dial that stores each new angle, redraws, logs it and passes it to the listener's
 * setSquareColor.
 */
package com.evrotia.goscreenlock.theme.gridy.view;

import android.content.Context;
import android.util.Log;

public final class ColorRateView extends RotaryDial {

    public ColorRateView(Context c, SettingPanelView p) {
        super(c, p);        
    }

    @Override
    final void setAngleAndNotify(float f) {
        angle = f;
        invalidate();
        Log.d("rotary", "colorRate+++ : " + f);
        listener.setSquareColor(f);
    }

}

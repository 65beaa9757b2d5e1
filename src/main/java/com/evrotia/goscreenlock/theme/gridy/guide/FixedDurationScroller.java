/*
 * Makes every scroll run for the same fixed 200 ms, whichever startScroll overload is called and
 * whatever duration a caller passes.
 */
package com.evrotia.goscreenlock.theme.gridy.guide;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public final class FixedDurationScroller extends Scroller {

    /**
     * Value is in milliseconds, and no setter exists, so every instance keeps 200.
     */
    private int duration = 200;

    public FixedDurationScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    // The requested duration is ignored; every scroll uses the fixed duration.
    @Override
    public final void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, this.duration);
    }

    @Override
    public final void startScroll(int startX, int startY, int dx, int dy) {
        // This overload is overridden too, because otherwise the base class would apply its own
        // default duration.
        super.startScroll(startX, startY, dx, dy, this.duration);
    }
}

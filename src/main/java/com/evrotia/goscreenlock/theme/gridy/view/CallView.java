/*
 * Shows a badge count taken from LockSettings.call on an unlock cell: the count is set when the
 * cell starts and set again on each monitored event of type "call".
 */
package com.evrotia.goscreenlock.theme.gridy.view;

import android.content.Context;
import android.os.Bundle;

import com.evrotia.goscreenlock.theme.gridy.unlocker.UnlockTarget;
import com.evrotia.goscreenlock.theme.gridy.util.LockSettings;

public final class CallView extends BadgedUnlockCell {

    public CallView(Context context, ThemeGridLayout layout, UnlockTarget target) {
        super(context, layout, target);
    }

    @Override
    public void onStart(Bundle b) {
        super.onStart(b);

        setBadgeCount(LockSettings.call);
    }

    @Override
    public void onMonitor(Bundle b) {
        // Events of any other type leave the badge as it is, and unlike onStart this does not call
        // the superclass first.
        String eventType = b.getString("type");
        if (eventType.equals("call")) {
            setBadgeCount(LockSettings.call);
        }
    }

}

package com.evrotia.goscreenlock.theme.gridy.view;

import android.content.Context;
import android.os.Bundle;

import com.evrotia.goscreenlock.theme.gridy.unlocker.UnlockTarget;
import com.evrotia.goscreenlock.theme.gridy.util.LockSettings;

/**
 * Unlock cell whose badge shows the count stored in LockSettings.sms.
 */
public final class SmsView extends BadgedUnlockCell {

    public SmsView(Context context, ThemeGridLayout layout, UnlockTarget target) {
        super(context, layout, target);
    }

    @Override
    public void onStart(Bundle b) {
        super.onStart(b);

        setBadgeCount(LockSettings.sms);
    }

    @Override
    public void onMonitor(Bundle b) {
        // The badge is refreshed only for "sms" events. The bundle must carry "type".
        String eventType = b.getString("type");
        if (eventType.equals("sms")) {
            setBadgeCount(LockSettings.sms);
        }
    }

}

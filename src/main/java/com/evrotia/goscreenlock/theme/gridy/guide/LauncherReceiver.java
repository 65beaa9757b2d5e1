/*
 * Reacts to a broadcast whose action is the app's package name plus a first-launcher-ad suffix. If
 * all its conditions hold, it posts one notification that opens ViewPageActivity. It then writes a
 * marker through LauncherAdHelper, schedules a second-ad alarm, and ends its own process. The
 * marker file is what keeps the first notification from being posted more than once.
 */
package com.evrotia.goscreenlock.theme.gridy.guide;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.util.Log;

import com.evrotia.goscreenlock.theme.gridy.LauncherAdHelper;
import com.evrotia.goscreenlock.theme.gridy.R;

import java.io.File;

public class LauncherReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        String packageName = context.getApplicationInfo().packageName;
        // Any other action, including the second-ad action scheduled below, falls through with no
        // effect.
        if (intent.getAction().equals(packageName + ".action.launcher_ad_first")) {
            // The marker file name is appended directly to this path, so the path must already end
            // with a separator.
            String path = LauncherAdHelper.getDataPath();
            Log.d("LauncherReceiver", "path : " + path);
            // 已弹出过通知（存在NotificationInfo.txt）或其他条件不满足时不再弹出
            if (path != null && !LauncherAdHelper.isLauncherInstalled(context) && !LauncherAdHelper.isLauncherShortcutAdded(context)
                    && !(new File(path + "NotificationInfo.txt").exists())) {
                String appName = context.getResources().getString(R.string.app_name);
                try {
                    Intent notificationIntent = new Intent(context, ViewPageActivity.class);
                    notificationIntent.putExtra("type_download_launcher", 1);
                    // A receiver's context is not an activity, so NEW_TASK is required to start
                    // one. CLEAR_TOP reuses an existing ViewPageActivity in that task instead of
                    // stacking another.
                    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    Log.d("LauncherReceiver", "sendNotification start");
                    // 广告通知栏
                    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
                    Notification notification = new Notification(R.drawable.icon, appName, System.currentTimeMillis());
                    notification.setLatestEventInfo(context, context.getResources().getString(R.string.app_name),
                            context.getResources().getString(R.string.notification_content),
                            pendingIntent);
                    // The notification clears itself once the user taps it.
                    notification.flags |= Notification.FLAG_AUTO_CANCEL;
                    NotificationManager mNotificationManager =
                            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    // Because the id is fixed, a repeat post replaces the existing notification
                    // instead of adding another.
                    mNotificationManager.notify(1, notification);
                    Log.d("LauncherReceiver", "sendNotification end");
                } catch (Exception e) {
                    // Posting failures are only logged. Execution continues, so the marker is
                    // still written and the alarm still scheduled even if nothing was shown.
                    e.printStackTrace();
                }
                // 通知已显示
                LauncherAdHelper.markNotificationShown(path, context);
                // 设置闹钟弹出第二次Lancher广告
                LauncherAdHelper.scheduleAlarm(context, 864000000L, ".action.launcher_ad_second");
                // 停止进程
                Process.killProcess(Process.myPid());
            }
        }
    }
}

/*
 * Handles two broadcasts for the reminder to come back to the app. On the reminder action it
 * measures how long the app has gone unused, using the quit time kept in AppPreference, and may
 * post a notification that opens MainActivity. On boot completion it only calls
 * BaiduPushUtils.sendRemindUseAppAlarm.
 */
package com.solrinia.t2333.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solrinia.core.utils.LogUtils;
import com.solrinia.t2333.R;
import com.solrinia.t2333.application.AppPreference;
import com.solrinia.t2333.ui.activity.MainActivity;
import com.solrinia.t2333.utils.BaiduPushUtils;
import com.solrinia.t2333.utils.Constants;
import com.solrinia.t2333.utils.NotificationUtils;

/**
 * Alarm广播
 */
public class AlarmReceiver extends BroadcastReceiver {

    private static final String TAG = "AlarmReceiver";

    /**
     * One fixed ID is used for every reminder notification, whichever of the two texts it carries.
     */
    private static final int NOTIFICATION_ID_REMIND_USE_APP = 100001;

    public static final String ACTION_REMIND_USE_APP = "action.remind.use.app";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        LogUtils.d(TAG, "onReceive action: %s", action);
        if (ACTION_REMIND_USE_APP.equals(action)) {
            long lastQuitTime = AppPreference.QUIT_APP_TIME.get();
            // leaveTime is milliseconds since the app was last quit. A gap of exactly 3 days falls
            // in the first branch and exactly 7 days in the second.
            long leaveTime = System.currentTimeMillis() - lastQuitTime;
            // 3天到7天之间
            if (leaveTime >= Constants.THREE_DAYS_MILLISECOND && leaveTime < Constants.SEVEN_DAYS_MILLISECOND) {
                String message = context.getString(R.string.three_days_not_launcher_app_notification);
                sendRemindUseAppNotification(context, message, message);
                // Only the 3 to 7 day case calls sendRemindUseAppAlarm again. Past 7 days the
                // notification is posted with no further call, and under 3 days nothing happens.
                BaiduPushUtils.sendRemindUseAppAlarm(context);
            } else if (leaveTime >= Constants.SEVEN_DAYS_MILLISECOND) {
                String message = context.getString(R.string.seven_days_not_launcher_app_notification);
                sendRemindUseAppNotification(context, message, message);
            }
        } else if(Intent.ACTION_BOOT_COMPLETED.equals(action)) {
        	BaiduPushUtils.sendRemindUseAppAlarm(context);
        }
    }

    private void sendRemindUseAppNotification(Context context, String title, String message) {
        Intent intent = new Intent(context, MainActivity.class);
        // The message fills two argument slots and the title one; both callers pass the same
        // string for title and message.
        NotificationUtils.sendNotification(context, intent, NOTIFICATION_ID_REMIND_USE_APP, message, title, message, true);
    }

}

/*
 * Connects the app to Baidu push. It starts and stops the push service, registers the device's
 * push id with the app server, turns incoming push payloads into notifications, and opens the
 * matching post when a notification is tapped. The id the server accepted is kept both in the
 * static sBindedRegId and in the PUSH_REG_ID preference, and bind, unbind and clearBindInfo keep
 * the two in step. A notification carries the raw payload as an intent extra, which
 * handleNotificationClick parses again. It also schedules a single reminder alarm, counted from
 * the stored app quit time, that fires the AlarmReceiver broadcast.
 */
package com.solrinia.t2333.utils;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.baidu.android.pushservice.PushManager;
import com.baidu.android.pushservice.PushSettings;
import com.solrinia.core.ApplicationConfig;
import com.solrinia.core.BaseInfoManager;
import com.solrinia.core.entity.IntKeyEntry;
import com.solrinia.core.http.DataParser;
import com.solrinia.core.http.RequestListener;
import com.solrinia.core.utils.ActivityManager;
import com.solrinia.core.utils.LogUtils;
import com.solrinia.t2333.R;
import com.solrinia.t2333.application.AppPreference;
import com.solrinia.t2333.bean.PushData;
import com.solrinia.t2333.http.RequestClient;
import com.solrinia.t2333.manager.UserManager;
import com.solrinia.t2333.receiver.AlarmReceiver;
import com.solrinia.t2333.ui.activity.DetailInfoActivity;
import com.solrinia.t2333.ui.activity.MainActivity;

import org.apache.http.HttpStatus;

public class BaiduPushUtils {

    private static final String TAG = "BaiduPushUtils";

    /**
     * The provider and OS values are sent with every bind request so the server knows which push
     * channel the id belongs to.
     */
    private static final String PROVIDER_BAIDU = "baidu";

    private static final String OS_TYPE = "android";

    /**
     * Intent extra key under which the raw push payload travels from the notification to
     * MainActivity and back into handleNotificationClick.
     */
    private static final String EXTRA_MESSAGE = "message";

    // 已绑定baidu push regId
    private static String sBindedRegId;

    /**
     * Sends the id to the server only when it is non-empty, differs from the id already bound in
     * this process, and a user is logged in. The id is recorded only on an HTTP 200 reply, so a
     * failed bind is retried on the next call. Two calls made before the first reply both send a
     * request.
     */
    public static void bindPushRegisterId(final String regId, String channelId) {
        if (TextUtils.isEmpty(regId)) {
            return;
        }
        // 保障regId不重复绑定
        if (regId.equals(sBindedRegId)) {
            return;
        }

        // 没有登录的不绑定
        if (!UserManager.getInstance().hasLogin()) {
            return;
        }
        RequestClient.bindPushRegId(regId, channelId, PROVIDER_BAIDU, OS_TYPE).execute(null, null, new RequestListener<String>() {
            @Override
            public void onResponse(int statusCode, String value, Object tag) {
                if (HttpStatus.SC_OK == statusCode) {
                    sBindedRegId = regId;
                    AppPreference.PUSH_REG_ID.put(regId);
                }
            }
        });
    }

    /**
     * Performs the unbind request synchronously on the calling thread. The id is read from memory
     * first and falls back to the preference, which survives restarts. Returns null when neither
     * holds an id; otherwise returns the response entry, and on a 200 reply also stops the push
     * service and clears both stored copies.
     */
    public static IntKeyEntry<String> unbindPushSync() {
        IntKeyEntry<String> entry = null;
        String bindedRegId = null;
        if (!TextUtils.isEmpty(sBindedRegId)) {
            bindedRegId = sBindedRegId;
        } else {
            bindedRegId = AppPreference.PUSH_REG_ID.get();
        }
        if (!TextUtils.isEmpty(bindedRegId)) {
            entry = RequestClient.unbindPushRegId(bindedRegId).executeSync(null);
            if (entry.getKey() == HttpStatus.SC_OK) {
                stopWork();
            }
        }
        return entry;
    }

    public static void startWork(Context context) {
        // The app key and the debug switch both come from the application config, so debug builds
        // also turn on the push SDK's log.
        String baiduAppKey = ApplicationConfig.getInstance().getBaiduPushKey();
        LogUtils.d(TAG, "startWork appkey: %s", baiduAppKey);

        PushManager.startWork(context, 0, baiduAppKey);

        // 打开Push的log功能
        PushSettings.enableDebugMode(context, ApplicationConfig.getInstance().isDebug());
    }

    /**
     * Stopping also forgets the bound id in memory and in preferences, so the next bind call sends
     * a request again.
     */
    public static void stopWork() {
        LogUtils.d(TAG, "stopWork");
        PushManager.stopWork(BaseInfoManager.getInstance().getContext());
        clearBindInfo();
    }

    /**
     * The quit time is stored on first use, so the 3- and 7-day windows count from then. For
     * example, a quit 1 day ago gives an alarm 2 days from now, and a quit 4 days ago gives one 3
     * days from now. A quit 7 or more days ago sets no alarm.
     */
    public static void sendRemindUseAppAlarm(Context context) {
        long quitTime = AppPreference.QUIT_APP_TIME.get();

        if (quitTime <= 0) {
            quitTime = System.currentTimeMillis();
            AppPreference.QUIT_APP_TIME.put(quitTime);
        }

        long delayMillisecond = System.currentTimeMillis() - quitTime;

        // 小于3天，发一次
        if (delayMillisecond < 3 * DateUtils.DAY_IN_MILLIS) {
            sendRemindUseAppAlarm(context, 3 * DateUtils.DAY_IN_MILLIS - delayMillisecond);
        }
        // 大于3天，小于7天，再发一次
        else if (delayMillisecond < 7 * DateUtils.DAY_IN_MILLIS) {
            sendRemindUseAppAlarm(context, 7 * DateUtils.DAY_IN_MILLIS - delayMillisecond);
        }
    }

    public static void cancelRemindUseAppAlarm(Context context) {
        LogUtils.d(TAG, "cancelRemindUseAppAlarm");

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Cancelling matches the scheduled alarm because createPendingIntent builds an equal
        // intent, with the same component, action and request code.
        PendingIntent pendingIntent = createPendingIntent(context);
        alarmManager.cancel(pendingIntent);
    }

    private static void sendRemindUseAppAlarm(Context context, long delayMillisecond) {
        LogUtils.d(TAG, "sendRemindUseAppAlarm delayMillisecond: %d", delayMillisecond);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = createPendingIntent(context);
        // RTC_WAKEUP takes wall-clock time and wakes the device. set replaces any earlier alarm
        // for the same PendingIntent.
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delayMillisecond, pendingIntent);
    }

    private static PendingIntent createPendingIntent(Context context) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setAction(AlarmReceiver.ACTION_REMIND_USE_APP);
        // FLAG_UPDATE_CURRENT reuses the one PendingIntent for this action, so scheduling again
        // moves the single reminder rather than adding another.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static void clearBindInfo() {
        sBindedRegId = null;
        // Writes an empty value, which unbindPushSync's isEmpty check reads as no bound id.
        AppPreference.PUSH_REG_ID.put("");
    }

    /**
     * Builds the notification text from the payload's type. Most types format the user name and
     * count from a user-post object, while REMINDER and INFORMATION take text from their own
     * object types. COMMENT_AT is dropped while any activity is in the foreground and otherwise
     * plays a sound. The type's hashCode is passed as the notification id.
     */
    public static void handlePushMessage(Context context, String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        PushData pushData = DataParser.parser(message, PushData.class);

        String content = null;
        boolean playSound = false;
        Object object = pushData.getObject();
        PushData.PushUserPostInfo pushUserPostInfo = null;
        // The cast is guarded here. REMINDER and INFORMATION cast the object to their own types
        // inside the switch instead.
        if (object instanceof PushData.PushUserPostInfo) {
            pushUserPostInfo = (PushData.PushUserPostInfo) object;
        }

        PushData.PushType pushType = pushData.getPushType();

        switch (pushType) {
            case POST_LIKE:
                content = context.getString(R.string.push_like_post, pushUserPostInfo.getUserName(), pushUserPostInfo.getCount());
                break;
            case COMMENT:
                content = context.getString(R.string.push_comment_post, pushUserPostInfo.getUserName(), pushUserPostInfo.getCount());
                break;
            case COMMENT_LIKE:
                content = context.getString(R.string.push_like_comment, pushUserPostInfo.getUserName(), pushUserPostInfo.getCount());
                break;
            case COMMENT_AT:
                if (ActivityManager.getInstance().isActivityOnForeground()) {
                    return;
                }
                content = context.getString(R.string.push_comment_at, pushUserPostInfo.getUserName());
                playSound = true;
                break;
            case REMINDER:
                content = ((PushData.PushReminderInfo) object).getReminder();
                break;
            case SHARE:
                content = context.getString(R.string.push_share_post, pushUserPostInfo.getUserName(), pushUserPostInfo.getCount());
                break;
            case BECOME_POPULAR:
                content = context.getString(R.string.push_post_become_popular);
                break;
            case INFORMATION:
                content = ((PushData.PushCustomerInfo) object).getMessage();
                break;

            default:
                break;
        }

        LogUtils.d(TAG, "handlePushMessage content: %s", content);

        String title = context.getString(R.string.app_name);

        // The full payload string, not the built text, goes into the intent, so a tap parses it
        // again.
        NotificationUtils.sendActivityNotification(context, createStartMainIntent(context, message), pushType.hashCode(), content, title, content, playSound);
    }

    public static Intent createStartMainIntent(Context context, String message) {
        Intent intent = new Intent(context, MainActivity.class);
        // Set so the activity can be started from a non-Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_MESSAGE, message);
        return intent;
    }

    public static void handleNotificationClick(Activity activity, Intent intent) {
        String message = intent.getStringExtra(EXTRA_MESSAGE);
        if (!TextUtils.isEmpty(message)) {
            handleNotificationClick(activity, message);
        }
    }

    /**
     * Only payloads carrying a user-post object open a screen, the detail view for that post's id.
     * Other types are parsed and then ignored.
     */
    public static void handleNotificationClick(Activity activity, String message) {
        LogUtils.d(TAG, "handleNotificationClick message: %s", message);

        PushData pushData = DataParser.parser(message, PushData.class);

        Object object = pushData.getObject();
        if (object instanceof PushData.PushUserPostInfo) {
            PushData.PushUserPostInfo pushUserPostInfo = (PushData.PushUserPostInfo) object;
            DetailInfoActivity.startMe(activity, pushUserPostInfo.getPostId());
        }
    }
}

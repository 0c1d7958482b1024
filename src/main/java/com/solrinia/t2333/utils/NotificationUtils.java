/*
 * Builds and posts status-bar notifications through a chain of overloads that fill in defaults and
 * end in one builder and one posting routine. The public overloads take either a raw Intent, which
 * is wrapped through a TaskStackBuilder with request code 0, or a PendingIntent, which is either
 * made here for an activity or passed in. All of them use the launcher icon and an optional
 * default sound. createBuilder sets the ticker, title, text, auto-cancel, defaults and click
 * intent, and the private sendNotification builds and posts the result under the given id.
 */
package com.solrinia.t2333.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.widget.RemoteViews;

import com.solrinia.t2333.R;

public class NotificationUtils {

    /**
     * Uses desc as both the ticker and the body text, and plays no sound.
     */
    public static void sendNotification(Context context, Intent intent, int id, String title, String desc) {
        sendNotification(context, intent, id, desc, title, desc, false);
    }

    public static void sendNotification(Context context, Intent intent, int id, String tick, String title, String desc,
                                        boolean sound) {
        // No parent activity, large icon or custom view is passed. FLAG_UPDATE_CURRENT lets a
        // later call with an equal intent replace the extras of the earlier one.
        sendNotification(context, null, R.drawable.ic_launcher, null, tick, title, desc, null, intent, id, 0,
                PendingIntent.FLAG_UPDATE_CURRENT, sound ? Notification.DEFAULT_SOUND : 0);
    }

    public static void sendActivityNotification(Context context, Intent intent, int id, String title, String desc,
                                                boolean sound) {
        sendActivityNotification(context, intent, id, desc, title, desc, sound);
    }

    public static void sendActivityNotification(Context context, Intent intent, int id, String tick, String title,
                                                String desc, boolean sound) {

        // The notification id doubles as the request code, so notifications with different ids
        // keep separate PendingIntents even when their intents compare equal.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        sendNotification(context, pendingIntent, id, tick, title, desc, sound);
    }

    public static void sendNotification(Context context, PendingIntent pendingIntent, int id, String tick, String title,
                                        String desc, boolean sound) {
        sendNotification(context, R.drawable.ic_launcher, null, tick, title, desc, null, pendingIntent, id,
                sound ? Notification.DEFAULT_SOUND : 0);
    }

    private static void sendNotification(Context context, Class<?> activityClz, int smallIcon,
                                         Bitmap largeIcon, String tick, String title, String desc, RemoteViews contentView, Intent intent, int id, int requestCode, int flags, int defaults) {
        NotificationCompat.Builder builder = createBuilder(context, activityClz, smallIcon, largeIcon, tick, title,
                desc, contentView, intent, requestCode, flags, defaults);
        sendNotification(context, id, builder, contentView);
    }

    private static void sendNotification(Context context,
                                         int smallIcon, Bitmap largeIcon, String tick, String title, String desc, RemoteViews contentView, PendingIntent pendingIntent, int id,
                                         int defaults) {
        NotificationCompat.Builder builder = createBuilder(context, smallIcon, largeIcon, tick, title, desc, contentView,
                pendingIntent, defaults);
        sendNotification(context, id, builder, contentView);
    }

    private static void sendNotification(Context context, int id, NotificationCompat.Builder builder,
                                         RemoteViews contentView) {
        Notification notification = builder.build();
        // On API 10 and below, the custom RemoteViews is also assigned straight to the built
        // notification's contentView field.
        if (contentView != null && Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            notification.contentView = contentView;
        }
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting again with the same id replaces the notification already shown under that id.
        nm.notify(id, notification);
    }

    private static NotificationCompat.Builder createBuilder(Context context, Class<?> activityClz,
                                         int smallIcon, Bitmap largeIcon, String tick, String title, String desc, RemoteViews contentView, Intent intent, int requestCode, int flags, int defaults) {
        TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(context);
        // When a target activity class is given, its declared parent activities are put on the
        // back stack ahead of the intent.
        if (activityClz != null)
            taskStackBuilder.addParentStack(activityClz);
        taskStackBuilder.addNextIntent(intent);
        PendingIntent pendingIntent = taskStackBuilder
                .getPendingIntent(requestCode, flags);
        return createBuilder(context, smallIcon, largeIcon, tick, title, desc, contentView,
                pendingIntent, defaults);
    }

    private static NotificationCompat.Builder createBuilder(Context context,
                                         int smallIcon, Bitmap largeIcon, String tick, String title, String desc, RemoteViews contentView, PendingIntent contentIntent, int defaults) {
        // 设置mBuilder
        NotificationCompat.Builder noti = new NotificationCompat.Builder(context);
        // Auto-cancel removes the notification once the user taps it.
        noti.setTicker(tick).setSmallIcon(smallIcon)
                .setContentTitle(title).setAutoCancel(true);
        if (null != contentView)
            noti.setContent(contentView);
        noti.setContentText(desc);
        if (largeIcon != null)
            noti.setLargeIcon(largeIcon);
        // defaults is either Notification.DEFAULT_SOUND or 0, chosen by the callers from their
        // sound flag.
        noti.setDefaults(defaults);
        noti.setContentIntent(contentIntent);
        return noti;
    }

}

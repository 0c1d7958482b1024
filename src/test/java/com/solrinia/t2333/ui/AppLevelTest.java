/*
 * Checks four behaviours of the app as a whole, moving time through the paused main looper and
 * Robolectric's shadow system services. Back presses are timed by idling the looper. The push test
 * takes the channel from the bind broadcast the app sent at sign-in and delivers through
 * PushManager.deliverMessage. The reminder test fires the shadow alarm after moving the stored
 * quit time back. Notifications are read from the shadow NotificationManager, and their saved
 * content intents are replayed into the activity.
 */
package com.solrinia.t2333.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;

import com.baidu.android.pushservice.PushConstants;
import com.baidu.android.pushservice.PushManager;
import com.google.gson.JsonObject;
import com.solrinia.t2333.R;
import com.solrinia.t2333.application.AppPreference;
import com.solrinia.t2333.bean.PushData;
import com.solrinia.t2333.ui.activity.DetailInfoActivity;
import com.solrinia.t2333.ui.activity.MainActivity;
import com.solrinia.t2333.utils.BaiduPushUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Locale;

/** App-level jobs: double back (J40), push (J41), come-back reminder (J42), update check (J43). */
public class AppLevelTest extends AccountTestCase {

    /** One back tells to press again; a second one after the interval does so too; one within it exits. */
    @Test
    public void doubleBackToExit() {
        MainActivity main = startMain();
        main.onBackPressed();
        assertEquals(str(R.string.press_to_exit), toast());
        // Three seconds later the second press falls outside the interval, so it only shows the
        // toast again and the activity stays open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        main.onBackPressed();
        assertFalse(main.isFinishing());
        // One second after the second press is inside the interval, so this press exits. The test
        // expects the app's interval to be longer than one second and at most three.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    /**
     * Signing in registers the device for pushes; a push then reaches the app's receiver, which
     * posts a notification; tapping it while the app is open shows the post's detail.
     */
    @Test
    public void pushOpensThePost() throws Exception {
        Client author = new Client("author");
        JsonObject post = author.post("a post with comments", "funny", false, png(40, 30, Color.RED), "image/png");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        BaiduPushUtils.clearBindInfo(); // kept per process: earlier tests' sign-ins bound the same device
        signIn("author");
        Intent bind = null;
        // Keeps the last bind broadcast, so a later bind overrides earlier ones. If none was sent,
        // bind stays null and reading its extras throws.
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            bind = PushConstants.ACTION_RECEIVE.equals(sent.getAction()) ? sent : bind;
        }
        String regId = bind.getStringExtra(PushConstants.EXTRA_USER_ID);
        waitForDatabase();
        // the registration is the author's: another user may not remove it
        assertEquals(403, send("DELETE", "u/push/" + regId, new Client("stranger").token, null));

        // loc-key names the push type, and user_name and count fill the message's %1$s and %2$d,
        // as the assertion below expects.
        JsonObject custom = new JsonObject();
        custom.addProperty("loc-key", "comment");
        custom.addProperty("post_id", post.get("id").getAsString());
        custom.addProperty("post_title", "a post with comments");
        custom.addProperty("user_id", "u9");
        custom.addProperty("user_name", "someone");
        custom.addProperty("count", 2);
        JsonObject message = new JsonObject();
        message.addProperty("title", "2333");
        message.addProperty("description", "new comments");
        message.add("custom_content", custom);
        assertTrue(PushManager.deliverMessage(bind.getStringExtra(PushConstants.EXTRA_CHANNEL_ID), message.toString()));
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The only notification posted so far, hence index 0.
        Notification notification = shadowOf(nm).getAllNotifications().get(0);
        // The expected text is built by literal replacement, not String.format: "someone" for %1$s
        // and "2" for %2$d.
        assertEquals(str(R.string.push_comment_post).replace("%1$s", "someone").replace("%2$d", "2"),
                shadowOf(notification).getContentText().toString());
        // Handing the saved intent to the running MainActivity through newIntent is what a tap on
        // the notification does while the app is open.
        controller.newIntent(shadowOf(notification.contentIntent).getSavedIntent());
        DetailInfoActivity detail = open(controller.get(), DetailInfoActivity.class);
        waitUntil(() -> visibleTexts(detail).contains("a post with comments"));

        // the push type reads the same on a device set to Turkish, where a capital i is dotted
        Locale locale = Locale.getDefault();
        // Under the Turkish locale, "I".toLowerCase() gives a dotless ı and "i".toUpperCase() a
        // dotted İ. A locale-sensitive case change of "comment_like" would therefore miss
        // COMMENT_LIKE.
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            custom.addProperty("loc-key", "comment_like");
            PushManager.deliverMessage(bind.getStringExtra(PushConstants.EXTRA_CHANNEL_ID), message.toString());
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            // Restored in finally, so later tests don't run in Turkish even if delivery throws.
            Locale.setDefault(locale);
        }
        // Looked up by the id PushType.COMMENT_LIKE.hashCode(), which the app is expected to post
        // under. An enum's hashCode stays the same within one process.
        notification = shadowOf(nm).getNotification(PushData.PushType.COMMENT_LIKE.hashCode());
        assertEquals(str(R.string.push_like_comment).replace("%1$s", "someone").replace("%2$d", "2"),
                shadowOf(notification).getContentText().toString());
    }

    /**
     * Leaving the app arms the reminder; three days later its alarm posts the reminder
     * notification, which opens the app; opening the app disarms it.
     */
    @Test
    public void comeBackReminder() {
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        // Taking MainActivity through its whole lifecycle to destroy is what arms the reminder.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        // The 1000 ms tolerance covers the time between arming and this check.
        assertEquals(System.currentTimeMillis() + Duration.ofDays(3).toMillis(), alarm.getTriggerAtMs(), 1000);

        // three days pass: the app reads the wall clock, which can't be moved, so the quit time moves back
        AppPreference.QUIT_APP_TIME.put(AppPreference.QUIT_APP_TIME.get() - Duration.ofDays(3).toMillis());
        // fireAlarm sends the alarm's pending intent, and idling runs the receiver that posts the
        // notification.
        shadowOf(alarms).fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(nm).getAllNotifications().get(0);
        assertEquals(str(R.string.three_days_not_launcher_app_notification),
                shadowOf(notification).getContentText().toString());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());

        // setup() runs create, start and resume with the reminder's intent; an empty alarm list
        // then shows that opening the app cancelled the alarm.
        ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class, open).setup();
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());

        // the app is left again and the device restarts, which drops its alarms: the boot arms the reminder again
        again.pause().stop().destroy();
        // Cancelling here acts as the restart dropping alarms, so a count of exactly 1 after boot
        // shows that the boot receiver armed the reminder again.
        BaiduPushUtils.cancelRemindUseAppAlarm(RuntimeEnvironment.getApplication());
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
    }

    /** Starting the app checks for an update, which finds none: the home screen shows, nothing else. */
    @Test
    public void updateCheckShowsNothing() {
        MainActivity main = startMain();
        assertTrue(visibleTexts(main).contains(str(R.string.app_name)));
        // Null means no dialog was shown and no activity was started at all, so no update prompt
        // appeared.
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}

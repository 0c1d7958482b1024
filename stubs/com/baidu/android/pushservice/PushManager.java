// Stand-in for the Baidu push SDK's com.baidu.android.pushservice.PushManager, and the push
// channel to this device. startWork binds the device (a user id and a channel id, made once per
// process) and tells the app's receiver; deliverMessage is the channel's delivery, which the push
// server side calls to send a message to a bound channel. Both reach the app by broadcast, to the
// receivers its manifest declares for the PushConstants actions.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;

public class PushManager {
    private static final String TAG = "PushManager";

    // The bound app; null while push is stopped
    private static Context sContext;
    private static String sUserId;
    private static String sChannelId;

    /**
     * loginType is ignored and the bind always succeeds with errorCode 0 and locally made ids.
     * Baidu's SDK gets its ids from Baidu's server and reports a failed bind with a nonzero code.
     */
    public static void startWork(Context context, int loginType, String apiKey) {
        SecureRandom random = new SecureRandom();
        if (sChannelId == null) {
            sUserId = String.valueOf(random.nextLong() & Long.MAX_VALUE);
            sChannelId = String.valueOf(random.nextLong() & Long.MAX_VALUE);
        }
        sContext = context.getApplicationContext();
        Intent intent = new Intent(PushConstants.ACTION_RECEIVE);
        intent.putExtra(PushConstants.EXTRA_ERROR_CODE, 0);
        intent.putExtra(PushConstants.EXTRA_APP_ID, String.valueOf(String.valueOf(apiKey).hashCode() & 0x7fffffff));
        intent.putExtra(PushConstants.EXTRA_USER_ID, sUserId);
        intent.putExtra(PushConstants.EXTRA_CHANNEL_ID, sChannelId);
        intent.putExtra(PushConstants.EXTRA_REQUEST_ID, String.valueOf(random.nextInt() & Integer.MAX_VALUE));
        sendToReceivers(intent);
    }

    /**
     * Only detaches the app. The ids stay, so a later startWork reports the same ones, whereas
     * Baidu's stopWork stops the push service.
     */
    public static void stopWork(Context context) {
        sContext = null;
    }

    /** Sends message to the device bound on channelId; false when no started device has that channel. */
    public static boolean deliverMessage(String channelId, String message) {
        if (sContext == null || !sChannelId.equals(channelId)) {
            return false;
        }
        Intent intent = new Intent(PushConstants.ACTION_MESSAGE);
        intent.putExtra(PushConstants.EXTRA_PUSH_MESSAGE, message);
        try {
            JSONObject custom = new JSONObject(message).optJSONObject("custom_content");
            intent.putExtra(PushConstants.EXTRA_CUSTOM_CONTENT, custom == null ? null : custom.toString());
        } catch (JSONException e) {
            // not JSON: no custom content
        }
        sendToReceivers(intent);
        return true;
    }

    private static void sendToReceivers(Intent intent) {
        Intent query = new Intent(intent.getAction()).setPackage(sContext.getPackageName());
        for (ResolveInfo info : sContext.getPackageManager().queryBroadcastReceivers(query, 0)) {
            if (PushSettings.sDebug) {
                Log.d(TAG, intent.getAction() + " -> " + info.activityInfo.name);
            }
            sContext.sendBroadcast(new Intent(intent).setClassName(info.activityInfo.packageName,
                    info.activityInfo.name));
        }
    }
}

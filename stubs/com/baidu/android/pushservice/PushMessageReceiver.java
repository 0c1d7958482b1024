// Stand-in for the Baidu push SDK's com.baidu.android.pushservice.PushMessageReceiver: the base of
// the app's push receiver. The app declares its subclass in the manifest with an intent filter for
// PushConstants.ACTION_RECEIVE and ACTION_MESSAGE; PushManager finds it there and broadcasts to it.
package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    /**
     * Other actions are dropped. Baidu's receiver also calls back for unbind, tags and
     * notification clicks, which subclasses never get here.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        if (PushConstants.ACTION_RECEIVE.equals(intent.getAction())) {
            onBind(context, intent.getIntExtra(PushConstants.EXTRA_ERROR_CODE, 0),
                    intent.getStringExtra(PushConstants.EXTRA_APP_ID),
                    intent.getStringExtra(PushConstants.EXTRA_USER_ID),
                    intent.getStringExtra(PushConstants.EXTRA_CHANNEL_ID),
                    intent.getStringExtra(PushConstants.EXTRA_REQUEST_ID));
        } else if (PushConstants.ACTION_MESSAGE.equals(intent.getAction())) {
            onMessage(context, intent.getStringExtra(PushConstants.EXTRA_PUSH_MESSAGE),
                    intent.getStringExtra(PushConstants.EXTRA_CUSTOM_CONTENT));
        }
    }

    /** errorCode 0 is a bind; userId and channelId then identify this device to the push server. */
    public abstract void onBind(Context context, int errorCode, String appid, String userId, String channelId,
            String requestId);

    /** customContentString is the message's "custom_content" when the message is such JSON, else null. */
    public abstract void onMessage(Context context, String message, String customContentString);
}

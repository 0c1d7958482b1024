/*
 * The push SDK calls these methods. A failed bind is ignored, and only a successful one passes the
 * userId and channelId on to BaiduPushUtils.
 */
package com.solrinia.t2333.receiver;

import android.content.Context;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.solrinia.t2333.utils.BaiduPushUtils;

/**
 * Takes the push service's answers: a bind gives the device's registration id, which is sent to
 * the server; a message becomes a notification.
 */
public class BaiduPushReceiver extends PushMessageReceiver {

    @Override
    public void onBind(Context context, int errorCode, String appid, String userId, String channelId, String requestId) {
        // An errorCode of 0 means success; any other code drops the bind here.
        if (errorCode == 0) {
            BaiduPushUtils.bindPushRegisterId(userId, channelId);
        }
    }

    @Override
    public void onMessage(Context context, String message, String customContentString) {
        // Only the message text is passed on to be turned into a notification.
        BaiduPushUtils.handlePushMessage(context, message);
    }

}

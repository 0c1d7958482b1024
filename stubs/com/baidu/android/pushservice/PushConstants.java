// Stand-in for the Baidu push SDK's com.baidu.android.pushservice.PushConstants: the broadcast
// actions and extras by which the push service talks to the app's PushMessageReceiver.
package com.baidu.android.pushservice;

public final class PushConstants {
    /** The result of startWork's bind. */
    public static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
    /** A message pushed to this device. */
    public static final String ACTION_MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";

    public static final String EXTRA_ERROR_CODE = "error_msg";
    public static final String EXTRA_APP_ID = "app_id";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_CHANNEL_ID = "channel_id";
    public static final String EXTRA_REQUEST_ID = "request_id";
    public static final String EXTRA_PUSH_MESSAGE = "message_string";
    public static final String EXTRA_CUSTOM_CONTENT = "custom_content";

    private PushConstants() {
    }
}

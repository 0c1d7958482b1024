/*
 * Signs in through the installed Weibo app by starting its SSO activity for a result, then turns
 * the returned extras into an Oauth or a failure for the listener. The hosting activity must
 * forward its onActivityResult calls here, because only the activity receives the answer.
 */
package com.solrinia.authlogin;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.text.TextUtils;

import com.solrinia.authlogin.utils.LogUtil;

/**
 * Sign-in through the Weibo app: oauth() opens its authorisation screen for a result, and the
 * answer (access_token and uid extras on RESULT_OK) comes back through onActivityResult.
 */
public class WBHelper extends OauthHelper {
    private static final String TAG = "WBHelper";

    /**
     * Matched in onActivityResult to pick Weibo's answer out of the activity's other results.
     */
    public static final int REQUEST_CODE_SSO = 32973;

    private static final String APP_KEY = "YOUR_WEIBO_APP_KEY";

    private Activity mActivity;

    public WBHelper(Activity activity) {
        this.mActivity = activity;
    }

    @Override
    public void oauth() {
        Intent intent = new Intent().setClassName("com.sina.weibo", "com.sina.weibo.SSOActivity");
        intent.putExtra("appKey", APP_KEY);
        intent.putExtra("packagename", mActivity.getPackageName());
        try {
            // Without the Weibo app the explicit intent resolves to nothing and this throws; that
            // is reported as a failure instead of crashing.
            mActivity.startActivityForResult(intent, REQUEST_CODE_SSO);
        } catch (ActivityNotFoundException e) {
            oauthFailed("weibo", e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The activity forwards every result it gets, so results for other request codes are
        // ignored here.
        if (requestCode != REQUEST_CODE_SSO) {
            return;
        }
        String token = data == null ? null : data.getStringExtra("access_token");
        LogUtil.d(TAG, "onActivityResult resultCode=" + resultCode + " token=" + token);
        // Success needs both RESULT_OK and a non-empty token. A cancelled screen, or RESULT_OK
        // with no token, goes to the failure branch with the error extra, if there is one.
        if (resultCode == Activity.RESULT_OK && !TextUtils.isEmpty(token)) {
            Oauth oauth = new Oauth("weibo", token);
            oauth.setUid(data.getStringExtra("uid"));
            oauthSucceed(oauth);
        } else {
            oauthFailed("weibo", data == null ? null : data.getStringExtra("error"));
        }
    }
}

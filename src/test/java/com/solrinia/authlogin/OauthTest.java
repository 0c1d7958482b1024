/*
 * Robolectric tests of the QQ and WeChat sign-in helpers, with the test itself acting as the OAuth
 * listener and as an EventBus subscriber. For QQ, the recorded start-for-result is answered
 * through onActivityResult. For WeChat, the recorded intent is replayed into WXEntryActivity, and
 * the BaseResp it posts is passed to WXonOauthSuccess. The fields hold whatever the callbacks last
 * delivered, and the assertions read them.
 */
package com.solrinia.authlogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.solrinia.t2333.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import de.greenrobot.event.EventBus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class OauthTest implements OauthHelper.onOauthListener {
    /**
     * A plain activity from Robolectric; its shadow records each screen the helpers start instead
     * of opening it.
     */
    private Activity activity;
    private Oauth succeeded;
    private String failedProvider;
    private Object failure;
    private BaseResp posted;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(Activity.class);
    }

    @Override
    public void onOauthSucceed(Oauth oauth) {
        succeeded = oauth;
    }

    @Override
    public void onOauthFailed(String provider, Object obj) {
        failedProvider = provider;
        failure = obj;
    }

    /**
     * Found by EventBus through its name and parameter type; it receives the reply that
     * WXEntryActivity posts.
     */
    public void onEvent(BaseResp resp) {
        posted = resp;
    }

    /** QQ's screen opens for a result; approving it signs in with a token, cancelling it fails. */
    @Test
    public void qqSignInAndCancel() {
        QQHelper helper = new QQHelper(activity);
        helper.setOauthListener(this);
        helper.oauth();
        IntentForResult qq = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.tencent.mobileqq", qq.intent.getComponent().getPackageName());

        // An empty intent with RESULT_OK must still produce a non-empty token.
        helper.onActivityResult(qq.requestCode, Activity.RESULT_OK, new Intent());
        assertEquals("qq", succeeded.getType());
        assertFalse(succeeded.getToken().isEmpty());
        assertNull(failedProvider);

        // The same helper is used again; failedProvider was still null before this, so the final
        // assertion shows that the cancel set it.
        helper.oauth();
        helper.onActivityResult(shadowOf(activity).getNextStartedActivityForResult().requestCode,
                Activity.RESULT_CANCELED, null);
        assertEquals("qq", failedProvider);
    }

    /** A QQ share's answer, done or cancelled, is neither a sign-in nor a failed one. */
    @Test
    public void qqShareAnswerIsNoSignIn() {
        QQHelper helper = new QQHelper(activity);
        helper.setOauthListener(this);
        helper.shareToQQSpace("a joke", "funny", "p/1", "", "", "");
        int share = shadowOf(activity).getNextStartedActivityForResult().requestCode;
        helper.onActivityResult(share, Activity.RESULT_OK, new Intent());
        // The share's request code is answered both ways, and neither answer may reach the
        // listener.
        helper.onActivityResult(share, Activity.RESULT_CANCELED, null);
        assertNull(succeeded);
        assertNull(failedProvider);
    }

    /** WeChat answers through WXEntryActivity on EventBus; ERR_OK signs in, a cancel fails. */
    @Test
    public void wechatSignInAndCancel() {
        // Registers WeChat's package name in the shadow package manager, so the helper finds it
        // installed.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(activity.getPackageManager()).installPackage(wechat);
        WXHelper helper = new WXHelper(activity);
        helper.setOauthListener(this);
        helper.oauth();
        Intent answer = shadowOf(activity).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());

        // Unregistering in finally keeps a failing create from leaving the test subscribed to the
        // shared default bus.
        EventBus.getDefault().register(this);
        try {
            // The test relies on the reply being posted, and posted being set, before create
            // returns.
            Robolectric.buildActivity(WXEntryActivity.class, answer).create();
        } finally {
            EventBus.getDefault().unregister(this);
        }
        helper.WXonOauthSuccess(posted);
        assertEquals("wechat", succeeded.getType());
        assertFalse(succeeded.getToken().isEmpty());

        // A hand-made cancel reply; the failure must be this very object.
        SendAuth.Resp cancel = new SendAuth.Resp();
        cancel.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        helper.WXonOauthSuccess(cancel);
        assertEquals("wechat", failedProvider);
        assertSame(cancel, failure);
    }
}

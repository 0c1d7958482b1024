/*
 * An activity started by the WeChat SDK to carry a reply. handleIntent parses the intent and calls
 * onResp. onResp posts the BaseResp on the default EventBus and then finishes, so the screen
 * closes at once.
 */
package com.solrinia.t2333.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.solrinia.authlogin.WXHelper;

import de.greenrobot.event.EventBus;

/**
 * WeChat's callback screen: it receives WeChat's answer to a sign-in or share and posts the
 * BaseResp on EventBus, where the login screen and the share dialogs wait for it.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per activity and reused by onNewIntent for later replies.
        api = WXAPIFactory.createWXAPI(this, WXHelper.APP_ID);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the newest reply.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onResp(BaseResp resp) {
        // The post is not sticky, so only subscribers registered at this moment receive the reply.
        EventBus.getDefault().post(resp);
        finish();
    }
}

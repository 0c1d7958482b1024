// Stand-in for the old WeChat SDK's com.tencent.mm.sdk.openapi.WXAPIFactory. Its IWXAPI plays
// WeChat: when WeChat is installed, a sign-in or share request is answered the way WeChat answers,
// by starting the app's own <package>.wxapi.WXEntryActivity with the answer in the intent's extras
// (sign-in: ERR_OK with a new authorisation code, "<openid>.<random>", naming the device's account
// as WeChat's server would to the backend; share: ERR_OK). handleIntent reads it back.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import java.util.UUID;

public class WXAPIFactory {
    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new WXApi(context, appId);
    }

    private static class WXApi implements IWXAPI {
        private static final String WECHAT_PACKAGE = "com.tencent.mm";
        private static final String EXTRA_TYPE = "_wxapi_command_type";
        private static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
        private static final String EXTRA_AUTH_CODE = "_wxapi_sendauth_resp_code";
        private static final int TYPE_AUTH = 1;
        private static final int TYPE_SEND_MESSAGE = 2;

        private final Context mContext;
        // The openid of the device's WeChat account for this app id
        private final String mOpenId;

        WXApi(Context context, String appId) {
            mContext = context;
            mOpenId = UUID.nameUUIDFromBytes(String.valueOf(appId).getBytes()).toString().replace("-", "");
        }

        @Override
        public boolean sendReq(BaseReq req) {
            // No WeChat screen appears for the user to confirm or cancel. The check stops at
            // finding com.tencent.mm installed.
            try {
                mContext.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
            String pkg = mContext.getPackageName();
            Intent answer = new Intent().setClassName(pkg, pkg + ".wxapi.WXEntryActivity");
            answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Always ERR_OK, so the app's WXEntryActivity never sees ERR_USER_CANCEL or
            // ERR_AUTH_DENIED here, as it can from WeChat.
            answer.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
            if (req instanceof SendAuth.Req) {
                answer.putExtra(EXTRA_TYPE, TYPE_AUTH);
                answer.putExtra(EXTRA_AUTH_CODE, mOpenId + "." + UUID.randomUUID().toString().replace("-", ""));
            } else if (req instanceof SendMessageToWX.Req) {
                answer.putExtra(EXTRA_TYPE, TYPE_SEND_MESSAGE);
            } else {
                return false;
            }
            mContext.startActivity(answer);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            BaseResp resp;
            switch (intent.getIntExtra(EXTRA_TYPE, 0)) {
                case TYPE_AUTH:
                    SendAuth.Resp auth = new SendAuth.Resp();
                    auth.code = intent.getStringExtra(EXTRA_AUTH_CODE);
                    resp = auth;
                    break;
                case TYPE_SEND_MESSAGE:
                    resp = new SendMessageToWX.Resp();
                    break;
                default:
                    return false;
            }
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_COMM);
            handler.onResp(resp);
            return true;
        }
    }
}

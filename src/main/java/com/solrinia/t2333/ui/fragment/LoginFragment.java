/*
 * Offers sign-in through QQ, WeChat or Weibo, and turns a successful third-party authorization
 * into an app login. A click on one of the three buttons creates the matching helper in startAuth,
 * attaches the shared oauthListener and starts authorization. Activity results and WeChat
 * responses arriving through EventBus are forwarded to that current helper. On success, a
 * BindAccount is built from the authorization and sent to UserManager.loginOauth, and the outcome
 * is broadcast as an EventCommand. The fragment registers with EventBus when its view is built and
 * unregisters in onDestroy.
 */
package com.solrinia.t2333.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.solrinia.authlogin.Oauth;
import com.solrinia.authlogin.OauthHelper;
import com.solrinia.authlogin.QQHelper;
import com.solrinia.authlogin.WBHelper;
import com.solrinia.authlogin.WXHelper;
import com.solrinia.authlogin.utils.Consts;
import com.solrinia.authlogin.utils.LogUtil;
import com.solrinia.core.utils.LogUtils;
import com.solrinia.t2333.R;
import com.solrinia.t2333.application.MyApplication;
import com.solrinia.t2333.bean.BindAccount;
import com.solrinia.t2333.bean.EventCommand;
import com.solrinia.t2333.manager.UserManager;
import com.solrinia.t2333.manager.UserManager.LoginListener;
import com.solrinia.t2333.utils.CToast;
import com.solrinia.t2333.utils.Constants;
import com.solrinia.t2333.utils.UMengUtils;

import de.greenrobot.event.EventBus;

import java.net.HttpURLConnection;

public class LoginFragment extends AppBaseFragment implements OnClickListener {

    private static final String TAG = "LoginFragment";
    private static final String TAG_BINDACCOUNT = "bindAccount";

    private LinearLayout ll_qq, ll_wechat, ll_weibo;
    private Button btn_login, btn_register;
    /**
     * Holds the helper from the most recent startAuth, so a new click replaces it. It is null when
     * WeChat was chosen but is not installed.
     */
    private OauthHelper oauthHelper;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.d(TAG, "requestCode:" + requestCode + ";resultCode" + resultCode + " onActivityResult data = " + data + " oauthHelper="
                + oauthHelper);
        // Results go only to the current helper; the base class sees them only when there is no
        // helper.
        if (oauthHelper != null) {
            oauthHelper.onActivityResult(requestCode, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        // Each SSO case starts authorization and records an analytics event. The register and
        // phone-login buttons only record an event here.
        switch (v.getId()) {
            case R.id.login_llwechat:
                startAuth("wechat");
                UMengUtils.onEvent(getActivity(), "login_sso_wx");
                break;
            case R.id.login_llqq:
                startAuth("qq");
                UMengUtils.onEvent(getActivity(), "login_sso_qq");

                break;
            case R.id.login_llweibo:
                startAuth("weibo");
                UMengUtils.onEvent(getActivity(), "login_sso_weibo");

                break;
            case R.id.login_btnregister:
                UMengUtils.onEvent(getActivity(), "register");

                break;
            case R.id.login_btnlogin:
                UMengUtils.onEvent(getActivity(), "login_sso_mobile");

                break;
            default:
                break;
        }
    }

    private void startAuth(String type) {
        if (type.equals("qq"))
            oauthHelper = new QQHelper(getActivity());
        else if (type.equals("wechat")) {
            // Checks for the WeChat app by package name. The helper is cleared so that the check
            // below skips authorization and no later WeChat response reaches an older helper.
            if (!Consts.isAppInstalled(getActivity(), "com.tencent.mm")) {
                oauthHelper = null;
                Toast.makeText(getActivity(), R.string.not_install_wx, Toast.LENGTH_SHORT).show();
            } else {
                oauthHelper = new WXHelper(getActivity());
            }
        } else if (type.equals("weibo"))
            oauthHelper = new WBHelper(getActivity());

        // Fails only in the WeChat-not-installed case, because the other two branches always
        // create a helper.
        if (oauthHelper != null) {
            oauthHelper.setOauthListener(oauthListener);
            oauthHelper.oauth();
        }
    }

    // 接收微信返回数据
    public void onEvent(BaseResp resp) {
        // EventBus delivers WeChat's BaseResp here, and it is passed to the current helper. It is
        // dropped when no helper exists.
        if (oauthHelper != null) {
            oauthHelper.WXonOauthSuccess(resp);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onInitView.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_login;
    }

    /**
     * Shared by every helper that startAuth creates, so the same login path serves all three
     * providers.
     */
    private OauthHelper.onOauthListener oauthListener = new OauthHelper.onOauthListener() {

        @Override
        public void onOauthSucceed(Oauth oauth) {
            oauth.getType().equals("wechat");

            // bindAccount
            BindAccount bindAccount = new BindAccount();
            // The bind request carries the provider type, the token, this device's id, the union
            // id and the provider's uid as the unique id.
            bindAccount.setProvider(oauth.getType());
            bindAccount.setToken(oauth.getToken());
            bindAccount.setDevice(Constants.getDeviceId());
            bindAccount.setUnion_id(oauth.getUnion_id());
            bindAccount.setUnique_id(oauth.getUid());
            bindAccount.setState("test");
            UserManager.getInstance().loginOauth(bindAccount, new LoginListener() {

                @Override
                public void onLogout(int statusCode) {
                }

                @Override
                public void onLogin(int statusCode) {
                    // Anything other than HTTP 200 shows a toast and posts ACTION_LOGIN_FAILED;
                    // 200 posts ACTION_LOGIN. Other screens learn the outcome from these events.
                    if (statusCode != HttpURLConnection.HTTP_OK) {
                        CToast.Show(MyApplication.getAppContext().getString(R.string.login_failed));
                        EventBus.getDefault().post(new EventCommand(EventCommand.ACTION_LOGIN_FAILED));
                    } else {
                        EventBus.getDefault().post(new EventCommand(EventCommand.ACTION_LOGIN));
                    }
                }
            });
        }

        @Override
        public void onOauthFailed(String provider, Object object) {
            // Broadcasts the SSO failure before logging it and showing the provider name in a
            // toast.
            EventBus.getDefault().post(new EventCommand(EventCommand.ACTION_LOGIN_FAILED_SSO));
            LogUtil.d(TAG, "onOauthFailed: " + provider + "\t" + "object " + object);
            Toast.makeText(getActivity(), "获取失败：" + provider, Toast.LENGTH_LONG).show();
        }
    };

    @Override
    protected void onInitView(View rootView) {
        super.onInitView(rootView);
        ll_qq = (LinearLayout) rootView.findViewById(R.id.login_llqq);
        ll_qq.setOnClickListener(this);
        ll_wechat = (LinearLayout) rootView.findViewById(R.id.login_llwechat);
        ll_wechat.setOnClickListener(this);
        ll_weibo = (LinearLayout) rootView.findViewById(R.id.login_llweibo);
        ll_weibo.setOnClickListener(this);
        btn_login = (Button) rootView.findViewById(R.id.login_btnlogin);
        btn_login.setOnClickListener(this);
        btn_register = (Button) rootView.findViewById(R.id.login_btnregister);
        btn_register.setOnClickListener(this);
        // Registered here rather than in onCreate, so onEvent only receives WeChat responses once
        // the view exists.
        EventBus.getDefault().register(this);

    }

    @Override
    public String getFragmentName() {
        return "LoginFragment";
    }

}

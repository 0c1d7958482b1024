/*
 * Holds the signed-in user's state as a process-wide singleton and drives OAuth login, logout and
 * token handling. Login runs the bind-account request and then the own-profile request on a pool
 * thread, storing the token and profile along the way. It then posts the outcome to the main
 * thread: success starts MainService and push work, and failure clears the token. Logout unbinds
 * push and the device on a pool thread, and clears local session state only when the server
 * answers 200. The token is saved in AppPreference and exposed as a Bearer session on
 * BaseInfoManager, and profile edits are queued to the user database.
 */
package com.solrinia.t2333.manager;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.solrinia.core.BaseInfoManager;
import com.solrinia.core.ThreadPoolManager;
import com.solrinia.core.entity.IntKeyEntry;
import com.solrinia.core.http.IRequest;
import com.solrinia.core.http.RequestListener;
import com.solrinia.core.utils.ActivityManager;
import com.solrinia.core.utils.ClickUtils;
import com.solrinia.core.utils.LogUtils;
import com.solrinia.core.utils.ToastUtils;
import com.solrinia.t2333.R;
import com.solrinia.t2333.application.AppPreference;
import com.solrinia.t2333.application.UserPreference;
import com.solrinia.t2333.bean.AccessTokenData;
import com.solrinia.t2333.bean.BindAccount;
import com.solrinia.t2333.bean.EventCommand;
import com.solrinia.t2333.bean.UserInfo;
import com.solrinia.t2333.db.DBHelperManager;
import com.solrinia.t2333.http.RequestClient;
import com.solrinia.t2333.service.MainService;
import com.solrinia.t2333.ui.activity.LoginActivity;
import com.solrinia.t2333.utils.BaiduPushUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpStatus;

import de.greenrobot.event.EventBus;

public class UserManager {

    private static final String TAG = "UserManager";

    public interface LoginListener {
        public void onLogin(int statusCode);
        public void onLogout(int statusCode);
    }

    private static UserManager sInstance = new UserManager();

    private UserInfo mUserInfo;
    /**
     * Null until the first addLoginListener call creates it.
     */
    private List<LoginListener> mLoginListeners;
    /**
     * Set once a token error has been handled, so that repeated errors give one toast and one
     * logout. handleLoginSuccess resets it.
     */
    private boolean mHasHandleTokenError;

    /**
     * Restores a session at startup. It needs a saved token, a saved user id and a matching row in
     * the user database, and returns false at the first missing piece without touching the
     * session. The token is applied with isUpdateLocal false because it was just read from
     * AppPreference.
     */
    public synchronized boolean initFromLocalData() {
        String token = AppPreference.TOKEN.get();
        if (TextUtils.isEmpty(token)) {
            return false;
        }

        String userId = AppPreference.USER_ID.get();
        if (TextUtils.isEmpty(userId)) {
            return false;
        }

        mUserInfo = DBHelperManager.getInstance().getUserDBHelper().queryById(userId);
        if (mUserInfo == null) {
            return false;
        }

        setToken(false, token);
        UserPreference.initPreferenceFile(userId);
        handleLoginSuccess();

        return true;
    }

    public void addLoginListener(LoginListener loginListener) {
        if (mLoginListeners == null) {
            mLoginListeners = new ArrayList<>();
        }

        synchronized (mLoginListeners) {
            // The contains check keeps one entry per listener, so adding the same listener twice
            // does nothing.
            if (!mLoginListeners.contains(loginListener)) {
                mLoginListeners.add(loginListener);
            }
        }
    }

    public void removeLoginListener(LoginListener loginListener) {
        if (mLoginListeners == null || mLoginListeners.isEmpty()) {
            return;
        }

        synchronized (mLoginListeners) {
            mLoginListeners.remove(loginListener);
        }
    }

    public void login(final Context context, String account, String password,
                      LoginListener loginListener) {
    }

    public void loginOauth(BindAccount bindAccount, LoginListener loginListener) {
        // The device name is saved before the request, so that logout later unbinds the same
        // device.
        AppPreference.LOGINED_DEVICE_NAME.put(bindAccount.getDevice());
        IRequest request = RequestClient.createBindAccount(bindAccount);
        loginInternal(request, loginListener);
    }

    private void loginInternal(final IRequest tokenRequest,
                               final LoginListener loginListener) {
        if (loginListener != null) {
            addLoginListener(loginListener);
        }

        ThreadPoolManager.getDefaultThreadPool().add(new Runnable() {
            @Override
            public void run() {
                // executeSync blocks this pool thread. The profile request runs only when the
                // token request returned 200. statusCode ends up as the first non-200 code, or as
                // 200 when both requests succeed.
                IntKeyEntry<AccessTokenData> entry = tokenRequest.executeSync(AccessTokenData.class);
                int statusCode = entry.getKey();
                if (statusCode == HttpStatus.SC_OK) {
                    // The token is saved and set as the session before getMineInfo is built and
                    // run.
                    UserManager.this.setToken(entry.getValue().getToken());
                    IntKeyEntry<UserInfo> userInfoEntry = RequestClient.getMineInfo().executeSync(UserInfo.class);
                    statusCode = userInfoEntry.getKey();
                    if (statusCode == HttpStatus.SC_OK) {
                        UserInfo userInfo = userInfoEntry.getValue();
                        UserManager.this.handleGetUserInfo(userInfo);
                        LogUtils.d(TAG, "loginInternal getUserInfo: %s", userInfo.getId());
                    }
                }

                // A final copy is needed so the anonymous Runnable can capture the code.
                final int finalStatusCode = statusCode;
                BaseInfoManager.getInstance().getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Any failure, including a failed profile fetch after a good token, stores
                        // an empty token, which makes hasLogin return false.
                        if (finalStatusCode != HttpStatus.SC_OK) {
                            UserManager.this.setToken("");
                        } else {
                            handleLoginSuccess();
                            BaiduPushUtils.startWork(BaseInfoManager.getInstance().getContext());
                        }
                        // Every registered listener hears the result, not just this caller's. Only
                        // the caller's listener is removed afterwards.
                        notifyLoginResult(finalStatusCode);
                        removeLoginListener(loginListener);
                    }
                });
            }
        });
    }

    /**
     * Shared by startup restore and fresh login. It re-arms token-error handling and asks
     * MainService to start.
     */
    private void handleLoginSuccess() {
        Context context = BaseInfoManager.getInstance().getContext();
        mHasHandleTokenError = false;
        MainService.requestStartService(context);
    }

    public void logout(final LoginListener loginListener) {
        if (loginListener != null) {
            addLoginListener(loginListener);
        }

        ThreadPoolManager.getDefaultThreadPool().add(new Runnable() {
            @Override
            public void run() {
                // Push unbinding happens before the server call, whatever the server unbind later
                // returns.
                BaiduPushUtils.unbindPushSync();
                IRequest request = RequestClient.unbindDevice(AppPreference.LOGINED_DEVICE_NAME.get());
                IntKeyEntry<String> entry = request.executeSync(null);
                final int finalStatusCode = entry.getKey();

                BaseInfoManager.getInstance().getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Local state is cleared only on 200. On any other status the token stays
                        // in place and listeners just receive the code.
                        if (finalStatusCode == HttpStatus.SC_OK) {
                            logout();
                        }
                        notifyLogout(finalStatusCode);
                        removeLoginListener(loginListener);
                    }
                });
            }
        });
    }

    /**
     * Clears the token in both AppPreference and the session, and leaves mUserInfo as it is.
     * hasLogin turns false because of the empty token.
     */
    private synchronized void logout() {
        Context context = BaseInfoManager.getInstance().getContext();
        setToken("");
        ClickUtils.clearLastClickTime();
        MainService.requestStopService(context);
        CacheDataRequestManager.logout();
    }

    public static UserManager getInstance() {
        return sInstance;
    }

    private UserManager() {
    }

    /**
     * Runs on the main thread and calls listeners in registration order while holding the list
     * lock.
     */
    private void notifyLoginResult(int statusCode) {
        if (mLoginListeners == null || mLoginListeners.isEmpty()) {
            return;
        }

        synchronized (mLoginListeners) {
            for (LoginListener loginListener : mLoginListeners) {
                loginListener.onLogin(statusCode);
            }
        }
    }

    private void notifyLogout(int statusCode) {
        if (mLoginListeners == null || mLoginListeners.isEmpty()) {
            return;
        }

        synchronized (mLoginListeners) {
            for (LoginListener loginListener : mLoginListeners) {
                loginListener.onLogout(statusCode);
            }
        }
    }

    public synchronized String getUserId() {
        // Returns null when no user has been loaded.
        return mUserInfo != null ? mUserInfo.getId() : null;
    }

    public UserInfo getUserInfo() {
        return mUserInfo;
    }

    private synchronized void setToken(String token) {
        setToken(true, token);
    }

    /**
     * A null or empty token gives a null session. Otherwise a token such as abc becomes "Bearer
     * abc".
     */
    public synchronized void setToken(boolean isUpdateLocal, String token) {
        if (isUpdateLocal) {
            AppPreference.TOKEN.put(token);
        }

        String session = null;
        if (!TextUtils.isEmpty(token)) {
            session = "Bearer " + token;
        }

        LogUtils.d(TAG, "setToken hasSession: %s", session != null);
        BaseInfoManager.getInstance().setSession(session);
    }

    public boolean hasLogin() {
        // Requires both a loaded user and a non-empty stored token.
        return mUserInfo != null && !TextUtils.isEmpty(AppPreference.TOKEN.get());
    }

    /**
     * Asynchronous. On 200, the in-memory user is replaced and persisted before the optional
     * listener is called. On any other status, only the listener is told.
     */
    public void reloadUserInfoFromServer(final RequestListener<UserInfo> listener) {
        RequestClient.getMineInfo().execute(UserInfo.class, null, new RequestListener<UserInfo>() {
            @Override
            public void onResponse(int statusCode, UserInfo userInfo, Object tag) {
                if (statusCode == HttpStatus.SC_OK) {
                    handleReloadUserInfo(userInfo);
                }

                if (listener != null) {
                    listener.onResponse(statusCode, userInfo, tag);
                }
            }
        });
    }

    private synchronized void handleReloadUserInfo(UserInfo userInfo) {
        mUserInfo = userInfo;
        updateUserInfo(userInfo);
    }

    /**
     * Opens the per-user preference file and saves the id that initFromLocalData later needs, then
     * persists the profile.
     */
    private synchronized void handleGetUserInfo(UserInfo userInfo) {
        UserPreference.initPreferenceFile(userInfo.getId());
        mUserInfo = userInfo;
        AppPreference.USER_ID.put(userInfo.getId());
        updateUserInfo(userInfo);
    }

    /**
     * The body runs once, until the next login success resets the flag. It logs out locally
     * without the server unbind, posts ACTION_LOGOUT on EventBus, stops push, and opens
     * LoginActivity from the current activity when there is one.
     */
    public void handleAccessTokenError() {
        if (!mHasHandleTokenError) {
            mHasHandleTokenError = true;
            ToastUtils.showToast(R.string.access_token_error);
            logout();
            EventBus.getDefault().post(new EventCommand(EventCommand.ACTION_LOGOUT));
            BaiduPushUtils.stopWork();
            Activity curActivity = ActivityManager.getInstance().getCurrentActivity();

            if (curActivity != null) {
                LoginActivity.startMe(curActivity);
            }
        }
    }

    /**
     * Edits the in-memory user and queues a database write. It does nothing before a user is
     * loaded.
     */
    public void updateUserName(String userName) {
        if (mUserInfo != null) {
            mUserInfo.setName(userName);
            updateUserInfo(mUserInfo);
        }
    }

    public void updateUserDesc(String desc) {
        if (mUserInfo != null) {
            mUserInfo.setDesc(desc);
            updateUserInfo(mUserInfo);
        }
    }

    public void updateUserMobile(String mobile) {
        if (mUserInfo != null) {
            mUserInfo.setMobile(mobile);
            updateUserInfo(mUserInfo);
        }
    }

    /**
     * The write is posted to the database handler instead of being done inline, and updateOrCreate
     * covers users not yet stored.
     */
    private static void updateUserInfo(final UserInfo userInfo) {
        ThreadPoolManager.getDatabaseHandler().post(new Runnable() {
            @Override
            public void run() {
                DBHelperManager.getInstance().getUserDBHelper().updateOrCreate(userInfo);
            }
        });
    }
}

/*
 * Settings screen that binds two switches to stored preferences, shows the app cache size, and
 * offers cache clearing and logout behind confirmation dialogs. onInitView finds the views, loads
 * each switch from its preference before attaching this fragment as listener, then starts a
 * background size measurement that posts its result back to the main thread. Clicks route through
 * onClick to a dialog builder. Confirming the clear evicts image caches on a worker thread.
 * Confirming logout calls the user manager asynchronously and, on an HTTP 200 reply, broadcasts a
 * logout event, resets the work-safe flag and leaves the screen.
 */
package com.solrinia.t2333.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.solrinia.core.BaseInfoManager;
import com.solrinia.core.ThreadPoolManager;
import com.solrinia.core.utils.LogUtils;
import com.solrinia.t2333.R;
import com.solrinia.t2333.application.AppPreference;
import com.solrinia.t2333.bean.EventCommand;
import com.solrinia.t2333.frescoUtil.FrescoUtil;
import com.solrinia.t2333.manager.UserManager;
import com.solrinia.t2333.utils.FileUtil;
import com.solrinia.t2333.utils.UMengUtils;
import com.solrinia.t2333.widget.SwitchButton;
import com.solrinia.t2333.widget.TitleBarView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.net.HttpURLConnection;

public class SettingFragment extends BaseHomeFragment implements CompoundButton.OnCheckedChangeListener,
        View.OnClickListener {

    SwitchButton mGifSwitch;

    SwitchButton mWorkNoSwitch;

    View mVCacheClear;

    View mVLogout;

    TextView mTvCacheSize;

    TitleBarView mTitleBar;

    @Override
    protected void onInitView(View v) {
        super.onInitView(v);

        mGifSwitch = (SwitchButton) v.findViewById(R.id.setting_gif_switch);
        mWorkNoSwitch = (SwitchButton) v.findViewById(R.id.setting_workNotSeem_switch);
        mVCacheClear = v.findViewById(R.id.setting_clear_catch);
        mVLogout = v.findViewById(R.id.setting_logout);
        mTvCacheSize = (TextView) v.findViewById(R.id.setting_catch_tv);
        mTitleBar = (TitleBarView) v.findViewById(R.id.setting_titlebar);

        mTitleBar.setonLeftBtnClickListener(new TitleBarView.LeftBtnClick() {

            @Override
            public void btnClick() {
                // The title bar's left button behaves like the system back key, so the hosting
                // activity decides what leaving this screen means.
                getActivity().onBackPressed();
            }
        });
        // The checked states are set before the listeners are attached below, so loading the
        // stored values does not write them back through onCheckedChanged.
        mGifSwitch.setChecked(AppPreference.PLAY_GIF_3G.get());
        mWorkNoSwitch.setChecked(AppPreference.SHOW_WORK_SAFE.get());

        mGifSwitch.setOnCheckedChangeListener(this);
        mWorkNoSwitch.setOnCheckedChangeListener(this);
        mVCacheClear.setOnClickListener(this);
        mVLogout.setOnClickListener(this);

        initCacheSize();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // One listener serves both switches. The source view is compared by reference to pick
        // which preference to store, and any other button is ignored.
        if (buttonView == mGifSwitch) {
            AppPreference.PLAY_GIF_3G.put(isChecked);
        } else if (buttonView == mWorkNoSwitch) {
            AppPreference.SHOW_WORK_SAFE.put(isChecked);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the view id. Only the cache and logout rows are registered in onInitView,
        // so the default branch does nothing.
        switch (v.getId()) {
            case R.id.setting_clear_catch: {
                showClearCacheAlert();
            }
                break;
            case R.id.setting_logout: {
                showLogoutAlert();
            }
                break;
            default: {
            }
                break;
        }
    }

    /**
     * Asks for confirmation before logging out. The message is centred only after show(), because
     * the message view can be looked up only once the dialog exists.
     */
    private void showLogoutAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, int which) {
                // The confirm and cancel buttons share this listener, and any other button only
                // closes the dialog.
                if (which == DialogInterface.BUTTON_POSITIVE) {

                    UserManager.getInstance().logout(new UserManager.LoginListener() {

                        @Override
                        public void onLogin(int statusCode) {
                        }

                        @Override
                        public void onLogout(int statusCode) {
                            // Dismissed whatever the status code, so a failed logout also closes
                            // the dialog. Failures are only logged below.
                            dialog.dismiss();

                            if (statusCode == HttpURLConnection.HTTP_OK) {
                                // Other screens learn of the logout through this EventBus event
                                // before this screen goes back.
                                EventBus.getDefault().post(new EventCommand(EventCommand.ACTION_LOGOUT));

                                // reset flag
                                AppPreference.SHOW_WORK_SAFE.put(false);

                                UMengUtils.onEvent(getActivity(), "logout");
                                getActivity().onBackPressed();
                            }
                            LogUtils.e("Settings", "onLogout \t" + statusCode);

                        }
                    });
                }
                // Runs right after the logout request is started, not after its reply, and also
                // for the cancel button.
                dialog.cancel();
            }

        };
        builder.setPositiveButton(R.string.confirm, clickListener);
        builder.setNegativeButton(R.string.cancel, clickListener);
        builder.setMessage(R.string.logout_warnning);

        AlertDialog alertDialog = builder.show();
        TextView msgTv = (TextView) alertDialog.findViewById(android.R.id.message);
        msgTv.setGravity(Gravity.CENTER);
    }

    /**
     * Uses the same dialog layout as the logout prompt. Confirming starts the cache clear and
     * shows 0KB at once, without measuring the directory again.
     */
    private void showClearCacheAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    clearCaches();
                    setCacheText("0KB");
                }
                dialog.cancel();
            }
        };
        builder.setPositiveButton(R.string.confirm, clickListener);
        builder.setNegativeButton(R.string.cancel, clickListener);
        builder.setMessage(R.string.clear_cache_warnning);

        AlertDialog alertDialog = builder.show();
        TextView msgTv = (TextView) alertDialog.findViewById(android.R.id.message);
        msgTv.setGravity(Gravity.CENTER);
    }

    /**
     * Eviction runs on the shared thread pool so the click handler returns at once. This method
     * does not wait for it to finish.
     */
    protected void clearCaches() {
        // 子线程清除缓存
        ThreadPoolManager.getDefaultThreadPool().add(new Runnable() {
            @Override
            public void run() {
                FrescoUtil.evictFromCaches();
            }
        });

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_setting;
    }

    /**
     * Measures the app cache directory off the main thread. Only a positive size is formatted and
     * posted to the main handler, since the TextView must be touched on the main thread. An empty
     * directory leaves the label as the layout set it.
     */
    private void initCacheSize() {
        // 计算缓存大小
        ThreadPoolManager.getDefaultThreadPool().add(new Runnable() {
            @Override
            public void run() {
                File cacheDir = BaseInfoManager.getInstance().getContext().getCacheDir();
                long fileSize = FileUtil.getDirSize(cacheDir);
                if (fileSize > 0) {
                    final String cacheSize = FileUtil.formatFileSize(fileSize);
                    BaseInfoManager.getInstance().getMainHandler().post(new Runnable() {

                        @Override
                        public void run() {
                            setCacheText(cacheSize);
                        }
                    });
                    LogUtils.d("Settings",
                            "-- cacheDir --" + cacheDir + "-- fileSize -- " + fileSize + "-- cacheSize --" + cacheSize);
                }
            }
        });
    }

    private void setCacheText(final String cacheSize) {
        mTvCacheSize.setText(cacheSize);
    }

    @Override
    public String getFragmentName() {
        return "SettingFragment";
    }
}

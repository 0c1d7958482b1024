package com.solrinia.t2333.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.solrinia.core.LocalRunnable;
import com.solrinia.core.utils.ClickUtils;
import com.solrinia.core.utils.LogUtils;
import com.solrinia.t2333.R;
import com.solrinia.t2333.application.AppPreference;
import com.solrinia.t2333.bean.TransitionMessage;
import com.solrinia.t2333.db.DBHelperManager;
import com.solrinia.t2333.db.DatabaseUtils;
import com.solrinia.t2333.manager.TransitionManager;
import com.solrinia.t2333.manager.UserManager;
import com.solrinia.t2333.service.MainService;
import com.solrinia.t2333.ui.adapter.BottomGVAdapter;
import com.solrinia.t2333.ui.fragment.FoundFragment;
import com.solrinia.t2333.ui.fragment.HomeFragment;
import com.solrinia.t2333.ui.fragment.LoginFragment;
import com.solrinia.t2333.ui.fragment.MineFragment;
import com.solrinia.t2333.ui.fragment.NoticeFragment;
import com.solrinia.t2333.utils.BaiduPushUtils;
import com.solrinia.t2333.utils.UMengUtils;

import java.net.HttpURLConnection;

/**
 * Bottom grid tabs map to positions 0 home, 1 found, 2 notice (login when signed out), 3 mine.
 */
@SuppressLint("NewApi") public class MainActivity extends AppBaseActivity implements TransitionManager.TransitionListener,UserManager.LoginListener {
    private static final String TAG = "MainActivity";

    private View mVBottomBar;
    private HomeFragment home_fragment;
    private FoundFragment found_fragment;
    private NoticeFragment notice_fragment;
    private MineFragment mine_fragment;
    private LoginFragment login_fragment = null;

    private BottomGVAdapter adapter;
    private GridView gv;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.d(TAG, "onCreate intent: "+getIntent());
        setContentView(R.layout.activity_main);
        InitUI();
        setFragmentSelection(0);
        
        // Cancelled here and scheduled again in onDestroy, so the reminder alarm exists only while
        // this screen is gone.
        BaiduPushUtils.cancelRemindUseAppAlarm(getApplicationContext());
        // Push work, the service and the unread count start only for a user logged in at creation
        // time.
        if(UserManager.getInstance().hasLogin()){
        	initForLogonUser();
        }
        UMengUtils.checkUpdate(this);
        TransitionManager.getInstance().addTransitionListener(this, TransitionManager.TYPE_EVENTS);
        checkToHandlePush();
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
    	LogUtils.d(TAG, "onNewIntent intent: "+intent);
    	super.onNewIntent(intent);
    	// Without setIntent, getIntent would still return the first intent and the new push would
    	// be missed.
    	setIntent(intent);
    	checkToHandlePush();
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Records when the app was left before scheduling the reminder.
    	AppPreference.QUIT_APP_TIME.put(System.currentTimeMillis());
    	BaiduPushUtils.sendRemindUseAppAlarm(getApplicationContext());
    	if(UserManager.getInstance().hasLogin()){
    		// Stops the service only under the same logged-in check that started it in
    		// initForLogonUser.
    		MainService.requestStopService(getApplicationContext());
    	}
    	UserManager.getInstance().removeLoginListener(this);
    	TransitionManager.getInstance().removeTransitionListener(this);
    }
    
    private void initForLogonUser() { 
    	BaiduPushUtils.startWork(this);
    	MainService.requestStartService(this);
    	updateUnreadMessage();
    }
    
    
    @Override
    public void onBackPressed() {
    	// Short-circuit order matters: the current fragment handles back first, then the back
    	// stack pops, and the double-click exit check runs only if both declined.
    	if (!mLocalFragmentManager.performBackPressed() && !mLocalFragmentManager.popBackStackImmediate() 
    			&& ClickUtils.checkDoubleClickExit()) {
    		finish();
    	}
    }
    
    private void checkToHandlePush() {
    	Intent intent = getIntent();
    	if (intent != null) {
    		BaiduPushUtils.handleNotificationClick(this, getIntent());
    	}
    }

    private void InitUI() {
        mVBottomBar = findViewById(R.id.il_bottom_bar);
        gv=(GridView)findViewById(R.id.bottom_gv);
        adapter=new BottomGVAdapter(this);

        gv.setAdapter(adapter);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // The tab highlight moves only when a fragment was actually added.
                if(MainActivity.this.setFragmentSelection(position))
                {
                    adapter.setSelectIndex(position);
                  adapter.notifyDataSetInvalidated();
              }
            }
        });
    }
    
    
    /**
     * Fragments are created once and reused; returns whether the manager accepted the fragment.
     */
    private boolean setFragmentSelection(int position) {
    	boolean bRet = false;
        switch (position) {
		case 0:
			if (home_fragment == null) {
				home_fragment = new HomeFragment();
			}
			bRet = getLocalFragmentManager().addFirstFragment(home_fragment);
			break;
		case 1:
			if (found_fragment == null) {
				found_fragment = new FoundFragment();
			}
			bRet = getLocalFragmentManager().addFirstFragment(found_fragment);
			break;
		case 2:
			if(UserManager.getInstance().hasLogin()){
				if (notice_fragment == null) {
	            	notice_fragment = new NoticeFragment();
	            }
				// Opening the notice tab clears its badge.
				updateMessageNotify(0);
	            bRet = getLocalFragmentManager().addFirstFragment(notice_fragment);
			}
			else{
				if (login_fragment == null) {
					login_fragment = new LoginFragment();
				}
				// A signed-out user sees the login fragment; onLogin swaps it for the notice
				// fragment once login succeeds.
				UserManager.getInstance().addLoginListener(this);
				bRet = getLocalFragmentManager().addFirstFragment(login_fragment);
			}
			break;
		case 3:
			if (mine_fragment == null) {
				mine_fragment = new MineFragment();
			}
			bRet = getLocalFragmentManager().addFirstFragment(mine_fragment);
			break;

		}
        return bRet;
    }

    @Override
    protected int getContentResId() {
	return R.id.id_content;
    }

    /**
     * True shows the bottom bar, false removes it from layout.
     */
    public void updateBottomBar(boolean isShow) { // 隐藏TabHost
	mVBottomBar.setVisibility(isShow?View.VISIBLE:View.GONE);
    }

	@Override
	public void onMessageArrived(TransitionMessage transitionMessage) {
		// Only type 1 messages flagged has_need_show_event refresh the badge, and not while the
		// notice fragment is showing.
		if (transitionMessage.getMsgType() == TransitionManager.TYPE_EVENTS) {
			if (transitionMessage.getBoolean("has_need_show_event", false)) {
				if (getLocalFragmentManager().getCurrentFragment() != notice_fragment) {
					updateUnreadMessage();
				}
			}
		}
	}
	
	private void updateUnreadMessage() {
		// The count is read inside handleDatabase, and the badge is changed through runOnUI
		// because views may only be touched on the UI thread.
		DatabaseUtils.handleDatabase(new LocalRunnable() {
			public void run() {
				final long num = DBHelperManager.getInstance().getEventDBHelper().getUnreadCount();
				runOnUI(new Runnable() {
					public void run() {
						updateMessageNotify((int)num);
					}
				});
		    }
		});
	}
	
	private void updateMessageNotify(int sum) {
		// getChildAt counts visible cells, so index 2 is the notice tab's cell.
		View child = gv.getChildAt(2);
		adapter.updateNotify(child, sum);
	}
	
	
	@Override
	public void onLogin(int code) {
		// Swaps only when the login fragment is still current, so a login started elsewhere
		// doesn't change tabs.
		if(code == HttpURLConnection.HTTP_OK 
    			&& getLocalFragmentManager().getCurrentFragment() == login_fragment) {
            if (notice_fragment == null) {
            	notice_fragment = new NoticeFragment();
            }
            getLocalFragmentManager().addFirstFragmentAndPopCurrent(notice_fragment);            
		}
	}

	@Override
	public void onLogout(int code) {
		
	}

}

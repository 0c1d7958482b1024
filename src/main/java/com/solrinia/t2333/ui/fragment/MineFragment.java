/*
 * Builds the profile tab: a user header and a menu of items for the home page, settings, profile
 * editing, about, and sharing the app to WeChat. The home page, settings and profile items need a
 * login, and without one they open LoginActivity instead. About opens directly, and the evaluate
 * item has a click listener but no case here, so clicking it does nothing. The header is filled by
 * updateUserView when the view is built and again for every EventCommand posted on EventBus, such
 * as the login events from the login screen.
 */
package com.solrinia.t2333.ui.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.solrinia.authlogin.WXHelper;
import com.solrinia.authlogin.utils.Consts;
import com.solrinia.core.ApplicationConfig;
import com.solrinia.t2333.R;
import com.solrinia.t2333.bean.EventCommand;
import com.solrinia.t2333.bean.UserInfo;
import com.solrinia.t2333.http.RequestClient;
import com.solrinia.t2333.manager.UserManager;
import com.solrinia.t2333.ui.activity.LoginActivity;
import com.solrinia.t2333.ui.activity.MyHomePageActivity;
import com.solrinia.t2333.widget.MineItemView;

import de.greenrobot.event.EventBus;

public class MineFragment extends BaseHomeFragment implements OnClickListener {
    private RelativeLayout rel_userInfo;
    private MineItemView item_about,item_evaluate,item_myhome,item_setting,item_share;
    private SimpleDraweeView user_img;
    private TextView tv_hint,tv_userName;
    private WXHelper mWxHelper;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
              case R.id.mine_item_myhome:
                   // Only a logged-in user reaches the home page activity; otherwise login starts
                   // LoginActivity and the user must click again afterwards.
                   if(UserManager.getInstance().hasLogin()){
                       Intent intent = new Intent();
                   intent.setClass(getActivity(), MyHomePageActivity.class);
                   startActivity(intent);
                   }else{
                      login();
                   }
                   break;
              case R.id.mine_item_setting:
                  if(UserManager.getInstance().hasLogin()){
                      // Screens inside this tab are swapped in through getLocalFragmentManager,
                      // not by starting new activities.
                      SettingFragment fragment = new SettingFragment();
                      getLocalFragmentManager().replaceFragment(fragment);
                  }else{
                      login();
                  }
                   break;
              case R.id.mine_item_share:
            	  //点击分享
            	  shareAppToWechat();
                   break;
              // About is the one fragment that opens without checking login.
              case R.id.mine_item_about:
                  AboutUsFragment fragment = new AboutUsFragment();
                  getLocalFragmentManager().replaceFragment(fragment);
                   break;
              case R.id.mine_item_userInfo:
                  if(UserManager.getInstance().hasLogin()){
                      EditProfileFragment profileFragment = new EditProfileFragment();
                      getLocalFragmentManager().replaceFragment(profileFragment);
                  }else{
                      login();
                  }
                  break;
            default:
                break;
        }
    }

    private void login(){
        Intent it = new Intent();
        it.setClass(getActivity(), LoginActivity.class);
        startActivity(it);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_mine;
    }

    @Override
    protected void onInitView(View view) {
        super.onInitView(view);
        user_img = (SimpleDraweeView)view.findViewById(R.id.mine_item_userImg);
        rel_userInfo = (RelativeLayout)view.findViewById(R.id.mine_item_userInfo);
        rel_userInfo.setOnClickListener(this);
        item_about = (MineItemView)view.findViewById(R.id.mine_item_about);
        item_about.setOnClickListener(this);
        item_evaluate = (MineItemView)view.findViewById(R.id.mine_item_evaluate);
        item_evaluate.setOnClickListener(this);
        item_myhome = (MineItemView)view.findViewById(R.id.mine_item_myhome);
        item_myhome.setOnClickListener(this);
        item_setting = (MineItemView)view.findViewById(R.id.mine_item_setting);
        item_setting.setOnClickListener(this);
        item_share = (MineItemView)view.findViewById(R.id.mine_item_share);
        item_share.setOnClickListener(this);
        tv_hint = (TextView)view.findViewById(R.id.mine_item_tvUserInfo);
        tv_userName = (TextView)view.findViewById(R.id.mine_item_tvUserName);
        updateUserView();
        EventBus.getDefault().register(this);
    }

    private void updateUserView() {
    	// The logged-in view needs both a login and user info. If the info is null, the logged-out
    	// defaults are shown even when hasLogin is true.
    	if(UserManager.getInstance().hasLogin() && UserManager.getInstance().getUserInfo() != null) {
	    	UserInfo info = UserManager.getInstance().getUserInfo();
	    	// The avatar is a 350x350 thumbnail address built from the user id.
	    	String avatarUrl = RequestClient.getThumAvatar(info.getId(),"350x350").toString();
	        user_img.setImageURI(Uri.parse(avatarUrl));
	        // A null name is shown as an empty string.
	        tv_userName.setText(info.getName() == null ? "" : info.getName()); 
	        tv_hint.setText(getString(R.string.edit_profile));
    	} else {
    		// The logged-out avatar is loaded from a drawable through a res: URI, so the same
    		// image view handles both cases.
    		Uri uri = Uri.parse("res:///" + R.drawable.ic_default_small_avatar);
    		user_img.setImageURI(uri);
    		tv_userName.setText(R.string.no_login);
    		tv_hint.setText(R.string.userinfo_hint);
    	}
    }

    /**
     * Called by EventBus for every EventCommand, whatever its action, and always rebuilds the
     * header from UserManager.
     */
    public void onEvent(EventCommand event){
        updateUserView();
    }

    /**
     * Shares a web page card: the host web URL, the app name as title, the recommendation text,
     * and the launcher icon as thumbnail. If WeChat is not installed, it only shows a toast.
     */
    private void shareAppToWechat() {
        if (!Consts.isAppInstalled(getActivity(), "com.tencent.mm")) {
            Toast.makeText(getActivity(), R.string.not_install_wx, Toast.LENGTH_SHORT).show();
        } else {
            // The helper is created on the first share and reused for later ones.
            if (mWxHelper == null) {
                mWxHelper = new WXHelper(getActivity());
            }

            String url = ApplicationConfig.getInstance().getHostWebUrl();
            Bitmap defaultBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
            String title = getString(R.string.app_name);
            String description = getString(R.string.recommended_text);

            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = url;
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = title;
            msg.description = description;
            msg.setThumbImage(defaultBitmap);

            mWxHelper.Share(msg, 0);
        }
    }

    @Override
    protected boolean isShowBottomBar() {
        return true;
    }

    @Override
    public void onDestroy() {
        // Unregisters before the base teardown so that no EventCommand reaches a fragment being
        // destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public String getFragmentName() {
        return "MineFragment";
    }

}

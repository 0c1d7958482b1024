package com.solrinia.t2333.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.solrinia.t2333.R;
import com.solrinia.t2333.manager.UserManager;
import com.solrinia.t2333.ui.fragment.LoginFragment;
import com.solrinia.t2333.utils.CToast;

import java.net.HttpURLConnection;

/**
 * Screen that hosts the login fragment and closes itself once a login succeeds.
 */
public class LoginActivity extends AppBaseActivity implements UserManager.LoginListener{

    private static final String TAG = "LoginActivity";

    LoginFragment login_Fragment = new LoginFragment();

    public static void startMe(Activity activity){
    	Intent intent = new Intent();
    	intent.setClass(activity, LoginActivity.class);
    	activity.startActivity(intent);
    }
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acticity_login);
        showLoginFragment();
        // Registered here and removed in onDestroy, so login callbacks only reach a live activity.
        UserManager.getInstance().addLoginListener(this);
    }
    
    private void showLoginFragment() {
        getLocalFragmentManager().addFirstFragment(login_Fragment);
    }

   @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
    	Log.d(TAG, "requestCode:" + requestCode + ";resultCode" + resultCode + " onActivityResult data = "+ data);
    	login_Fragment.onActivityResult( requestCode, resultCode, data);
    	
    }

    @Override
    protected int getContentResId() {
	return R.id.fragment_content;
    }

	@Override
	public void onLogin(int code) {
		// Only code 200 counts as success; any other code keeps the screen open.
		if(code == HttpURLConnection.HTTP_OK){
			CToast.Show(getString(R.string.login_success));
			finish();
		}
	}

	@Override
	public void onLogout(int code) {

	}



	@Override
	protected void onDestroy() {
		super.onDestroy();
		UserManager.getInstance().removeLoginListener(this);
	}




}

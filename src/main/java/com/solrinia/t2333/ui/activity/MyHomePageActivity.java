package com.solrinia.t2333.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.solrinia.core.http.IProgressListener;
import com.solrinia.core.http.RequestListener;
import com.solrinia.t2333.R;
import com.solrinia.t2333.bean.Post;
import com.solrinia.t2333.http.RequestClient;
import com.solrinia.t2333.ui.fragment.MyHomePageFragment;
import com.solrinia.t2333.widget.LoadingDialog;

public class MyHomePageActivity extends AppBaseActivity implements IProgressListener{

    private String mUserId = null;
    private String mUserName = null;

    /**
     * Null arguments are left out, so onCreate can tell from hasExtra which one was given.
     */
    private static Intent createHomePageIntent(Activity activity, String userId, String userName){
    	Intent intent = new Intent(activity, MyHomePageActivity.class);
    	if(userId != null){
    		intent.putExtra("user_id", userId);
    	}
		if (userName != null) {
			intent.putExtra("user_name", userName);
		}
    	return intent;
    }
    
    private static void startHomePageActivity(Activity activity, String userId, String userName) {
    	Intent intent = createHomePageIntent(activity,userId, userName);
		activity.startActivity(intent);
    }
    
    /**
     * Opens the page by user id; startHomePageActivityByName opens it by user name.
     */
    public static void startHomePageActivity(Activity activity, String userId){
    	startHomePageActivity(activity,userId,null);
    }
    
    public static void startHomePageActivityByName(Activity activity,String userName){
    	startHomePageActivity(activity,null,userName);
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_page);
		Intent intent = this.getIntent();
		if (intent.hasExtra("user_id")) {
			mUserId = intent.getStringExtra("user_id");
		}

		if (intent.hasExtra("user_name")) {
			mUserName = intent.getStringExtra("user_name");
		}

		MyHomePageFragment fragment = new MyHomePageFragment();
		fragment.setUserId(mUserId);
		fragment.setUserName(mUserName);
		getLocalFragmentManager().addFirstFragment(fragment);

	}

    
    @Override
    protected int getContentResId() {
	    return R.id.fragment_content;
    }

	///////////////////////////////////////////////////////////////////////////
	// 数据更新处理
	///////////////////////////////////////////////////////////////////////////
    public Post getUploadPost() {
		Intent intent = this.getIntent();
		if (!intent.hasExtra("post") || !intent.hasExtra("path")) {
			return null;
		}
		
		String imgPath = intent.getStringExtra("path");
		Post post = intent.getParcelableExtra("post");
		// An empty path or a missing post strips both extras, so later calls return null early.
		if(TextUtils.isEmpty(imgPath) || post == null){
			intent.removeExtra("post");
			intent.removeExtra("path");
			return null;
		}

		post.setFilePath("file://" + imgPath);
		uploadPost(imgPath, post);
		intent.removeExtra("post");
		intent.removeExtra("path");
		return post;
	}
    
    private void uploadPost(String imgPath, Post post) {
		// execute takes mUploadFileListener as it stands now, so setUploadFileListener must run
		// first.
		RequestClient.uploadFile(post.getId(), imgPath, post.getSize(), this).execute(Post.class, "", mUploadFileListener);
    	LoadingDialog.show(this);
	}
    
	@Override
	public void onProgress(long completeSize, long totalSize, Object tag) {
	}

	RequestListener<Post> mUploadFileListener;

	public RequestListener<Post> getUploadFileListener() {
		return mUploadFileListener;
	}

	public void setUploadFileListener(RequestListener<Post> uploadFileListener) {
		mUploadFileListener = uploadFileListener;
	}

}

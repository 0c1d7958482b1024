/*
 * Shows one post, found by id, above its comments, with a field for adding a comment. The post is
 * first looked up in the local database through DatabaseUtils and is fetched from the server only
 * when it is not stored there. Either way, initPostAndCommentData builds the post header and the
 * comment list on the UI thread. Comment paging and posting come from BaseCommentActivity, with
 * load-more only. Deleting the post from its menu removes it and its comments from the database
 * and closes the screen.
 */
package com.solrinia.t2333.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.drawable.ProgressBarDrawable;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.solrinia.core.http.RequestListener;
import com.solrinia.t2333.R;
import com.solrinia.t2333.bean.Post;
import com.solrinia.t2333.db.DBHelperManager;
import com.solrinia.t2333.db.DatabaseUtils;
import com.solrinia.t2333.http.RequestClient;
import com.solrinia.t2333.manager.UserManager;
import com.solrinia.t2333.utils.CToast;
import com.solrinia.t2333.utils.Constants;
import com.solrinia.t2333.widget.LoadingDialog;
import com.solrinia.t2333.widget.OperationView;
import com.solrinia.t2333.widget.PopWindows_Report;
import com.solrinia.t2333.widget.PullRefreshAndLoadMoreListView;
import com.solrinia.t2333.widget.TitleBarView;

import java.net.HttpURLConnection;

public class DetailInfoActivity extends BaseCommentActivity implements View.OnTouchListener{

    private TitleBarView title_bar;
    
    
    private Button mBtnPost; 
    private EditText mEditcontent;
    
    private View mHeader;
    private View mFooter;
    private TextView mTv_content;
    private SimpleDraweeView mImage;
	private ImageView mImage_nsfw;
	private OperationView mOpView;
	private ImageView mImage_gif;
	private LinearLayout mll_showfull;

    
    /**
     * Opens this screen for one post; the id travels in the "postid" extra that InitUI reads.
     */
    public static void startMe(Activity activity,String postId){
    	Intent intent = new Intent();
    	intent.setClass(activity, DetailInfoActivity.class);
    	intent.putExtra("postid", postId);
    	activity.startActivity(intent);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detailinfo);
        InitUI();
    }

    private void InitUI() {
    	final String postId = getIntent().getStringExtra("postid");
    	title_bar = (TitleBarView) findViewById(R.id.detail_titleBar);
    	title_bar.setonLeftBtnClickListener(new TitleBarView.LeftBtnClick() {
			@Override
			public void btnClick() {
				finish();
			}
		});

    	// The loading dialog stays until the post is found in the database or the server answers,
    	// whatever the status.
    	LoadingDialog.show(this);
    	DatabaseUtils.handleDatabase(new Runnable() {
			
			@Override
			public void run() {
				// A null result means the post is not stored locally, so it is requested from the
				// server.
				final Post post = DBHelperManager.getInstance().getPostDBHelper().queryById(postId);
				if(post == null){
					RequestClient.getPostInfo(postId).execute(Post.class, "", new RequestListener<Post>() {

						@Override
						public void onResponse(int statusCode, Post value, Object tag) {
							LoadingDialog.dismiss();
							// Only HTTP 200 builds the screen. Any other status just dismisses the
							// dialog and leaves the post and comments unshown.
							if(statusCode == HttpURLConnection.HTTP_OK){
								initPostAndCommentData(value);
							}
						}
					});
				}else{
					LoadingDialog.dismiss();
					initPostAndCommentData(post);
				}
			}
		});
    }
    
    private void initPostAndCommentData(final Post post){
    	// The post can arrive from the database task or from the network callback, so the views
    	// are built through runOnUiThread. mPost is set first because initPostUI reads it.
    	runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				mPost = post;
		    	initPostUI();
		    	initCommentUI();
			}
		});
    	
    }
    
    /**
     * Builds the post header from the home list item layout. It is only inflated here and joins
     * the list when initCommentUI adds it as a header view, so this method must run first.
     */
    private void initPostUI(){
    	LayoutInflater inflate = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	mHeader = inflate.inflate(R.layout.item_home_listview, null);
    	mFooter = inflate.inflate(R.layout.view_empty_comment, null);
    	mTv_content = (TextView) mHeader.findViewById(R.id.item_home_tvcontent);
    	// Caps the post text at 15 lines inside the header.
    	mTv_content.setMaxLines(15);
    	mImage = (SimpleDraweeView) mHeader.findViewById(R.id.item_home_simpledv);

    	mImage_nsfw = (ImageView) mHeader.findViewById(R.id.item_home_imgnsfw);
    	mOpView = (OperationView) mHeader.findViewById(R.id.item_home_opView);
    	mImage_gif = (ImageView) mHeader.findViewById(R.id.item_home_imggif);
    	mll_showfull = (LinearLayout) mHeader.findViewById(R.id.item_home_llshowfull);
    	
    	mTv_content.setText(mPost.getDesc());
    	mOpView.setmPost(mPost);
    	mOpView.setmDeletePostListener(new PopWindows_Report.OnDeleteEvent<Post>() {
			
			@Override
			public void onDelete(final Post post) {
				// The comment rows and then the post row are deleted on the database task, while
				// finish runs at once without waiting for them.
				DatabaseUtils.handleDatabase(new Runnable() {
					
					@Override
					public void run() {
						DBHelperManager.getInstance().getCommentDBHelper().deleteByPostId(post.getId());
						DBHelperManager.getInstance().getPostDBHelper().deleteById(post.getId());
					}
				});
				finish();
			}
			
	});
    	setImageResource(mPost);
    }
    
    private void initCommentUI(){
    	mListView = (PullRefreshAndLoadMoreListView) findViewById(R.id.detail_lv);
    	// Pull-to-refresh is off here. The only refresh is the explicit request below, and further
    	// comments come from load-more with the last comment time.
    	mListView.disablePullRefresh();
    	mListView.addHeaderView(mHeader);
    	
    	mListView.setOnLoadMoreListener(new PullRefreshAndLoadMoreListView.OnLoadMoreListener() {
			
			@Override
			public void onLoadMore() {
				requestComments(getLastCommentTime(), "loadmore");
			}
		});
    	
    	
    	mBtnPost = (Button) findViewById(R.id.detail_btnCom);
    	mEditcontent = (EditText) findViewById(R.id.detail_etCom);
    	mEditcontent.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(s.toString().trim().length() > 0){
					mBtnPost.setVisibility(View.VISIBLE);
				}else{
					mBtnPost.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
    	requestComments(0, "refresh");
    	mBtnPost.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Logged-out users get a toast and nothing is sent. Otherwise the sound plays and
				// the trimmed text goes to createNewComment.
				if (!UserManager.getInstance().hasLogin()) {
					CToast.Show(getString(R.string.not_login));
				}
				else {
					mSoundPool.play(mCommentMusic, 1,1, 0, 0, 1);
					createNewComment(mEditcontent.getText().toString().trim());
				}
			}
		});
    }
    
    private void setImageResource(Post post) {
    	// The aspect ratio comes from the post and is set before any image loads, so the view is
    	// sized before the image arrives.
    	mImage.setAspectRatio(post.getRatioAndSetThumUrl());
    	mImage.setVisibility(View.VISIBLE);
    	// With an empty resource URL, no controller is attached and the view keeps only its size.
    	if (!Constants.isEmpty(post.getResUrl())) {
			Uri uri = Uri.parse(post.getResUrl());
			GenericDraweeHierarchyBuilder builder =
					new GenericDraweeHierarchyBuilder(getResources());
			// A progress bar shows while loading, and the image is fitted inside the view.
			GenericDraweeHierarchy hierarchy = builder
					.setProgressBarImage(new ProgressBarDrawable())
					.setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER)
					.build();
		    // Tap-to-retry lets a failed load be started again by tapping the image.
		    DraweeController controller = Fresco.newDraweeControllerBuilder()
		            .setUri(uri)
		            .setTapToRetryEnabled(true)
		            .setControllerListener(listener)
		            .build();
		    mImage.setHierarchy(hierarchy);
		    mImage.setController(controller);
		}
    	// Long pictures show the show-full row; the gif and NSFW markers are hidden on this
    	// screen.
    	if(post.isLongPicture()){
    		mll_showfull.setVisibility(View.VISIBLE);
    	}else{
    		mll_showfull.setVisibility(View.GONE);
    	}
		mImage_gif.setVisibility(View.GONE);
		
		mImage_nsfw.setVisibility(View.GONE);
    }
    
    /**
     * Starts playback of animated images once the final image is set. As a field initializer it
     * exists before onCreate, so setImageResource can hand it to the controller.
     */
    ControllerListener listener = new BaseControllerListener<ImageInfo>() {

		@Override
		public void onFinalImageSet(
		    String id,
		    @Nullable ImageInfo imageInfo,
		    @Nullable Animatable anim) {
		  if (anim != null) {
			  anim.start();
		  }
		}
    };

    
    /**
     * Passes the end of a refresh on to the list so its refresh state ends.
     */
    @Override
    protected void onRefreshComplete() {
    	mListView.onRefreshComplete();
    }

    
    @Override
    protected void showDraft(boolean isShow) {
    }
    
    /**
     * Clearing the field also hides the post button through the text watcher. toggleSoftInput then
     * closes the keyboard left open after typing.
     */
    @Override
    protected void afterCommit() {
    	mEditcontent.setText("");
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Hides the soft keyboard and returns true, so the touch is consumed.
     */
    @SuppressLint("ClickableViewAccessibility")
	@Override
    public boolean onTouch(View v, MotionEvent event) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);    
        imm.hideSoftInputFromWindow(mEditcontent.getWindowToken(), 0);
        return true;
    }


}

/*
 * Shows the comment list for a post passed in the intent and lets a logged-in user add a comment.
 * Loading, paging and posting go through BaseCommentActivity. Pull-to-refresh and the first load
 * ask for comments from 0 with the "refresh" tag, and load-more asks from getLastCommentTime with
 * "loadmore". The showDraft and afterCommit overrides switch the empty view and reset the input.
 */
package com.solrinia.t2333.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.solrinia.t2333.R;
import com.solrinia.t2333.bean.Post;
import com.solrinia.t2333.manager.UserManager;
import com.solrinia.t2333.utils.CToast;
import com.solrinia.t2333.widget.PullRefreshAndLoadMoreListView;
import com.solrinia.t2333.widget.PullToRefreshListView;
import com.solrinia.t2333.widget.TitleBarView;

public class CommentsActivity extends BaseCommentActivity implements View.OnTouchListener{

    private TitleBarView title_bar;
    
    private Button mBtnPost; 
    private EditText mEditcontent;
    private View mViewEmpty;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comments);
        // mPost is set before InitViews, which starts the first comment request.
        mPost = getIntent().getParcelableExtra("post");
        InitViews();
    }

    private void InitViews() {
    	title_bar = (TitleBarView) findViewById(R.id.comments_titlebar);
    	title_bar.setonLeftBtnClickListener(new TitleBarView.LeftBtnClick() {
			@Override
			public void btnClick() {
				finish();
			}
		});

    	mListView = (PullRefreshAndLoadMoreListView) findViewById(R.id.comments_lv);
    	mListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				requestComments(0, "refresh");
			}
		});
    	
    	mListView.setOnLoadMoreListener(new PullRefreshAndLoadMoreListView.OnLoadMoreListener() {
			
			@Override
			public void onLoadMore() {
				requestComments(getLastCommentTime(), "loadmore");
			}
		});
    	
    	
    	mBtnPost = (Button) findViewById(R.id.comments_btnCom);
    	mEditcontent = (EditText) findViewById(R.id.comments_etCom);
    	mEditcontent.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The post button shows only when the text holds something besides whitespace; "
				// " trims to empty and hides it.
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
    	mViewEmpty = findViewById(R.id.comments_emptyView);
    	// Loads the first page straight away, without a pull gesture.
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

    /**
     * Hides the soft keyboard from the comment field's window and returns true, so the touch is
     * consumed and goes no further.
     */
    @SuppressLint("ClickableViewAccessibility")
	@Override
    public boolean onTouch(View v, MotionEvent event) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);    
        imm.hideSoftInputFromWindow(mEditcontent.getWindowToken(), 0);
        return true;
    }
    
    @Override
    protected void showDraft(boolean isShow) {
    	// isShow switches the empty-comments view on or off.
    	if(isShow){
    		mViewEmpty.setVisibility(View.VISIBLE);
    	}else{
    		mViewEmpty.setVisibility(View.GONE);
    	}
    }
    
    @Override
    protected void afterCommit() {
    	// Clearing the text also hides the post button through the text watcher. toggleSoftInput
    	// then closes the keyboard, which is open after typing.
    	mEditcontent.setText("");
    	mViewEmpty.setVisibility(View.GONE);
    	InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

	
}

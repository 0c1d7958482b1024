/*
 * Lets the user write a reply to a comment, sends it to the server and broadcasts the result
 * before closing. The intent gives the post id, the id being replied to, the name to mention and
 * the child position. The reply text starts as "@name " so the mention is already in place. On
 * success, the returned CommentResult carries the child position over EventBus.
 */
package com.solrinia.t2333.ui.activity;

import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.util.Log;
import android.widget.EditText;

import com.solrinia.core.http.RequestListener;
import com.solrinia.t2333.R;
import com.solrinia.t2333.bean.CommentResult;
import com.solrinia.t2333.http.RequestClient;
import com.solrinia.t2333.utils.CToast;
import com.solrinia.t2333.widget.TitleBarView;

import de.greenrobot.event.EventBus;

import java.net.HttpURLConnection;

public class ChildCommentActivity extends ParentActivity {

    private EditText mETcontent;
    private String mPostId,mReplyTo,mReplyUserName;
    private int mChildPosition;
    private TitleBarView mTitle;
    private SoundPool mSoundPool;
    private int mCommentMusic;
    @Override 
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);   	
        setContentView(R.layout.activity_childcomment);
        Intent intent = getIntent();
        mPostId = intent.getStringExtra("postid");
        mReplyTo = intent.getStringExtra("replyto");
        mReplyUserName = intent.getStringExtra("at");
        mReplyUserName = "@"+mReplyUserName+" ";
        // Defaults to -1 when the extra is missing.
        mChildPosition = intent.getIntExtra("childpostion", -1);
        // Plays one stream at a time on the system stream. The sound is loaded here so it is ready
        // by the first send, and it is released in onDestroy.
        mSoundPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 10);
		mCommentMusic = mSoundPool.load(this, R.raw.comment, 1);
        initViews();
    }

    @Override
    protected void onDestroy() {
        mSoundPool.release();
        super.onDestroy();
    }


    private void initViews() {
    	mETcontent = (EditText) findViewById(R.id.et_content);
    	mTitle = (TitleBarView) findViewById(R.id.child_titlebar);
    	mETcontent.setText(mReplyUserName);
    	mETcontent.setSelection(mETcontent.getText().length());
    	mTitle.setonLeftBtnClickListener(new TitleBarView.LeftBtnClick() {
			
			@Override
			public void btnClick() {
				finish();
			}
		});
    	mTitle.setonRightBtnClickListener(new TitleBarView.RightBtnClick() {
			
			@Override
			public void btnClick() {
				String content = mETcontent.getText().toString().trim();
				// Nothing is sent when the text is empty or holds only the prefilled mention. For
				// example, "@name " trims to "@name" and matches.
				if(content.equals(mReplyUserName.trim()) || content.length() <= 0){
					return;
				}else{
					// The sound plays when the request starts, before the server answers.
					mSoundPool.play(mCommentMusic, 1,1, 0, 0, 1);			
					RequestClient.createNewComment(mPostId, content, mReplyTo).execute(CommentResult.class, "", new RequestListener<CommentResult>() {

						@Override
						public void onResponse(int statusCode, CommentResult value, Object tag) {
							Log.e("ChildComment", "statusCode:"+statusCode);
							// Only HTTP 200 counts as success. Any other status keeps the screen
							// open with a failure toast, so the text can be sent again.
							if (statusCode  == HttpURLConnection.HTTP_OK) {
								value.setChildPostion(mChildPosition);
								EventBus.getDefault().post(value);
								finish();
							}
							else {
								CToast.Show("评论失败");
							}
						}
					});
				}
			}
		});
    }
}

/*
 * Shows the vote, comment, more and share buttons for one Post, plus a text line from
 * getPraiseAndComments. setmPost binds a post and resolves the user's vote in order: from the post
 * itself, then the local table on a database thread, then the server, copying each answer back
 * into the post. A tap on like or unlike changes the post's counts, the button images and the
 * stored vote at once through setStatus, then sends a request tagged with the action. onResponse
 * forwards a successful reply to OnLikeListener. Images set from background threads go through
 * setLikeStatusInMainThread, and the more popup exists only after setmDeletePostListener has run.
 */
package com.solrinia.t2333.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrinia.core.BaseInfoManager;
import com.solrinia.core.LocalRunnable;
import com.solrinia.core.http.RequestListener;
import com.solrinia.core.utils.UIUtils;
import com.solrinia.t2333.R;
import com.solrinia.t2333.bean.LikeInfoData;
import com.solrinia.t2333.bean.Post;
import com.solrinia.t2333.bean.UserLikeInfo;
import com.solrinia.t2333.db.DBHelperManager;
import com.solrinia.t2333.db.DatabaseUtils;
import com.solrinia.t2333.http.RequestClient;
import com.solrinia.t2333.manager.UserManager;
import com.solrinia.t2333.ui.activity.CommentsActivity;
import com.solrinia.t2333.ui.activity.Share_Dialog;
import com.solrinia.t2333.utils.CToast;

import java.net.HttpURLConnection;

public class OperationView extends RelativeLayout implements View.OnClickListener,
        RequestListener<String> {

    /**
     * Request tags that name each vote action. setStatus and onResponse compare against them with
     * equals, so each must stay distinct.
     */
    private static final String TAG_LIKE = "like";
    private static final String TAG_UNLIKE = "unlike";
    private static final String TAG_DELETELIKE = "deletelike";
    private static final String TAG_DELETEUNLIKE = "deleteunlike";

    /**
     * Each callback fires only after the server answered HTTP 200, and receives whatever post the
     * view holds at that moment.
     */
    public static interface OnLikeListener {
        void onLike(Post post);

        void onUnLike(Post post);

        void onDeleteLike(Post post);

        void onDeleteUnLike(Post post);
    }

    /**
     * The like button and taps while logged out pass true, and the unlike button passes false.
     */
    public static interface OnPlaySoundListener {
        void onPlaySound(boolean sound);
    }

    ImageButton btn_praise;
    ImageButton btn_trample;
    ImageButton btn_comments;
    ImageButton btn_more;
    ImageButton btn_share;
    /**
     * Created in setmDeletePostListener and stays null until that has been called.
     */
    private PopWindows_Report mReportView = null;
    private TextView tv_comments;
    private Context mContext;
    private Post mPost;
    /**
     * Loaded once in the constructor and played on whichever vote button was tapped.
     */
    private Animation mAnimation;

    private OnLikeListener mPraiseListener;
    private PopWindows_Report.OnDeleteEvent<Post> mDeletePostListener;
    private OnPlaySoundListener mPlaySoundListener;

    /**
     * Vote values stored in Post and UserLikeInfo. setLikeStatus shows any value outside 1 and 2
     * as no vote.
     */
    private static final int STATUS_NONE = 0;
    private static final int STATUS_LIKE = 1;
    private static final int STATUS_UNLIKE = 2;

    public OperationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mAnimation = AnimationUtils.loadAnimation(context, R.anim.applaud_animation);
        initView();
    }

    public OperationView(Context context) {
        this(context, null);
    }

    private void initView() {
        // With attachToRoot true, the layout's views become children of this view, so the
        // findViewById calls below can find them.
        LayoutInflater.from(getContext()).inflate(R.layout.view_operation, this, true);

        btn_praise = (ImageButton) findViewById(R.id.item_home_btnpraise);
        btn_praise.setOnClickListener(this);
        btn_trample = (ImageButton) findViewById(R.id.item_home_btntrample);
        btn_trample.setOnClickListener(this);
        btn_comments = (ImageButton) findViewById(R.id.item_home_btncomments);
        btn_comments.setOnClickListener(this);
        btn_more = (ImageButton) findViewById(R.id.item_home_btnmore);
        btn_more.setOnClickListener(this);

        btn_share = (ImageButton) findViewById(R.id.item_home_btnshare);
        btn_share.setOnClickListener(this);
        tv_comments = (TextView) findViewById(R.id.item_home_tvcomments);
    }

    /**
     * Does nothing when no user is logged in. A known status is drawn straight away on the calling
     * thread, while an unknown one is looked up on a database thread.
     */
    private void initLikeInfoView(final Post post) {

        if(UserManager.getInstance().hasLogin()) {
            int status = post.getLikeStatus();
            // -1 means the like status is not known yet
            if (status != UserLikeInfo.STATUS_UNKNOWN) {
                setLikeStatus(status);
            } else {

                DatabaseUtils.handleDatabase(new LocalRunnable() {

                    @Override
                    public void run() {
                        // This runs on the database thread, so any image change from here on must
                        // go through setLikeStatusInMainThread.
                        String userId = UserManager.getInstance().getUserId();

                        UserLikeInfo info = DBHelperManager.getInstance()
                                .getUserLikeDBHelper().queryLikeInfo(userId, post.getId());
                        // Without a cached row the server is asked, with the post passed as the tag
                        // so the reply can be matched later.
                        if (info == null) {
                            RequestClient.getPostLikeInfo(userId, post.getId()).execute(LikeInfoData.class, post,
                                    new RequestListener<LikeInfoData>() {

                                        @Override
                                        public void onResponse(int statusCode, LikeInfoData value, Object tag) {
                                            UserLikeInfo info = null;
                                            // HTTP 204 means the user has not voted (STATUS_NONE),
                                            // and 200 picks like or unlike from isLiked. Any other
                                            // code leaves info null: nothing is stored and the
                                            // images stay as they are.
                                            if (statusCode == HttpURLConnection.HTTP_NO_CONTENT) {
                                                info = new UserLikeInfo(post.getId(),
                                                        STATUS_NONE);
                                            } else if (statusCode == HttpURLConnection.HTTP_OK) {
                                                info = new UserLikeInfo(post.getId(),
                                                        value.isLiked() ? STATUS_LIKE : STATUS_UNLIKE);
                                            }
                                            if (info != null) {
                                                final UserLikeInfo userLikeInfo = info;
                                                // Saving the result in the post and in the table
                                                // lets later binds skip both the query and the
                                                // request.
                                                post.setUserLikeInfo(userLikeInfo);
                                                DatabaseUtils.handleDatabase(new Runnable() {

                                                    @Override
                                                    public void run() {
                                                        DBHelperManager.getInstance()
                                                                .getUserLikeDBHelper().create(userLikeInfo);
                                                    }
                                                });
                                                // The view may have been rebound to another post
                                                // while the request ran. Comparing the tag with
                                                // mPost by identity keeps another post's vote off
                                                // the buttons.
                                                if (tag == mPost) {
                                                    setLikeStatusInMainThread(userLikeInfo.getLikeStatus());
                                                }
                                            }
                                        }

                                    });
                        } else {
                            // Copying the cached row into the post lets the next bind of the same
                            // post skip the database. Images change only if this view still shows
                            // the post.
                            post.setUserLikeInfo(info);
                            if (mPost == post) {
                                setLikeStatusInMainThread(info.getLikeStatus());
                            }
                        }
                    }
                });
            }
        }

    }

    @Override
    public void onClick(View v) {
        // Any exception thrown while handling a tap is printed and the tap is dropped.
        try {
            switch (v.getId()) {
                case R.id.item_home_btnpraise:
                    if(!UserManager.getInstance().hasLogin()) {
                        CToast.Show(mContext.getString(R.string.not_login));
                        if (mPlaySoundListener != null) {
                            mPlaySoundListener.onPlaySound(true);
                        }
                    } else {
                        v.startAnimation(mAnimation);
                        // The same button both adds and removes a vote. A second tap on a liked
                        // post deletes the like, and a tap on an unliked or unvoted post creates a
                        // like.
                        if(mPost.getLikeStatus() == STATUS_LIKE) {
                            RequestClient.deletePostLike(mPost.getId())
                                    .execute(String.class, TAG_DELETELIKE, this);
                            // The status check above reads the vote before setStatus changes it.
                            // The post and images change at once, without waiting for the reply.
                            setStatus(TAG_DELETELIKE);
                        } else {
                            if (mPlaySoundListener != null) {
                                mPlaySoundListener.onPlaySound(true);
                            }
                            // Example: status UNLIKE, likes 5, dislikes 3. setStatus(TAG_LIKE)
                            // gives dislikes 2, likes 6 and status LIKE, then the request creates
                            // the like on the server.
                            setStatus(TAG_LIKE);
                            RequestClient.createPostLike(mPost.getId(), true)
                                    .execute(String.class, TAG_LIKE, this);
                        }
                    }
                    break;
                case R.id.item_home_btntrample:
                    if(!UserManager.getInstance().hasLogin()) {
                        CToast.Show(mContext.getString(R.string.not_login));
                        if (mPlaySoundListener != null) {
                            mPlaySoundListener.onPlaySound(true);
                        }
                    } else {
                        v.startAnimation(mAnimation);
                        // Mirrors the like branch: an existing unlike is deleted, otherwise an
                        // unlike is created and the sound listener gets false.
                        if(mPost.getLikeStatus() == STATUS_UNLIKE) {
                            RequestClient.deletePostLike(mPost.getId())
                                    .execute(String.class, TAG_DELETEUNLIKE, this);
                            setStatus(TAG_DELETEUNLIKE);
                        } else {
                            if (mPlaySoundListener != null) {
                                mPlaySoundListener.onPlaySound(false);
                            }
                            setStatus(TAG_UNLIKE);
                            RequestClient.createPostLike(mPost.getId(), false)
                                    .execute(String.class, TAG_UNLIKE, this);
                        }
                    }
                    break;
                case R.id.item_home_btncomments:
                    Intent i = new Intent();
                    i.setClass(mContext, CommentsActivity.class);
                    // Passing the post as an extra compiles only because Post is Serializable or
                    // Parcelable. The comments screen reads it under the key "post".
                    i.putExtra("post", mPost);
                    mContext.startActivity(i);
                    break;
                case R.id.item_home_btnmore:
                    if(!UserManager.getInstance().hasLogin()) {
                        CToast.Show(mContext.getString(R.string.not_login));
                    } else {
                        // Throws if setmDeletePostListener was never called; the catch below then
                        // prints the error.
                        mReportView.Show(v, mPost);
                    }
                    break;
                case R.id.item_home_btnshare:
                    // A new share dialog is built on every tap and given the current post.
                    Share_Dialog sd = new Share_Dialog(mContext);
                    sd.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    sd.setmPost(mPost);
                    sd.show();

                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * On the UI thread the images change right away. From any other thread the change is posted to
     * the main handler, so views are touched only on the UI thread.
     */
    public void setLikeStatusInMainThread(final int status) {
        if (UIUtils.isUIThread()) {
            setLikeStatus(status);
        } else {
            BaseInfoManager.getInstance().getMainHandler().post(new Runnable() {

                @Override
                public void run() {
                    setLikeStatus(status);
                }
            });
        }
    }

    /**
     * Fills the chosen button with its pressed image and the other with the plain one. STATUS_NONE
     * and unknown values show both plain.
     */
    public void setLikeStatus(int status) {
        if (status == STATUS_LIKE) {
            btn_praise.setImageResource(R.drawable.like_pressed);
            btn_trample.setImageResource(R.drawable.unlike);
        } else if (status == STATUS_UNLIKE) {
            btn_praise.setImageResource(R.drawable.like);
            btn_trample.setImageResource(R.drawable.unlike_pressed);
        } else {
            btn_praise.setImageResource(R.drawable.like);
            btn_trample.setImageResource(R.drawable.unlike);
        }
    }

    public Post getmPost() {
        return mPost;
    }

    public void setmPost(Post mPost) {
        // mPost has to be set before initLikeInfoView, because the async callbacks compare their
        // post against mPost to decide whether to draw.
        this.mPost = mPost;
        initLikeInfoView(mPost);

        tv_comments.setText(mPost.getPraiseAndComments());
    }

    @Override
    public void onResponse(int statusCode, String value, Object tag) {
        // Every reply is logged. Non-200 replies are ignored, so the local change made by
        // setStatus stays.
        Log.e("Operation", "statusCode:" + statusCode + ";value:" + value);
        if (statusCode == HttpURLConnection.HTTP_OK) {
            if (tag.equals(TAG_LIKE)) {
                if (mPraiseListener != null) {
                    mPraiseListener.onLike(mPost);
                }
            } else if (tag.equals(TAG_UNLIKE)) {
                if (mPraiseListener != null) {
                    mPraiseListener.onUnLike(mPost);
                }
            } else if (tag.equals(TAG_DELETELIKE)) {
                if (mPraiseListener != null) {
                    mPraiseListener.onDeleteLike(mPost);
                }
            } else if (tag.equals(TAG_DELETEUNLIKE)) {
                if (mPraiseListener != null) {
                    mPraiseListener.onDeleteUnLike(mPost);
                }
            }
        }
    }

    public void setmDeletePostListener(
            PopWindows_Report.OnDeleteEvent<Post> mDeletePostListener) {
        this.mDeletePostListener = mDeletePostListener;
        // The popup is built once and needs mContext to be an Activity. It gets the listener of
        // every call, as a recycled row is bound to another post.
        if (mReportView == null) {
            mReportView = new PopWindows_Report((Activity) mContext);
        }
        if (this.mDeletePostListener != null) {
            mReportView.setmDeletePostListener(this.mDeletePostListener);
        }
    }

    public void setPraiseListener(OnLikeListener mPraiseListener) {
        this.mPraiseListener = mPraiseListener;
    }

    public void setPlaySoundListener(final OnPlaySoundListener listener) {
        this.mPlaySoundListener = listener;
    }

    /**
     * Applies a vote locally, before the server confirms it. Switching sides undoes the old count,
     * and deleting lowers only the matching count. Example: DELETELIKE with likes 6 gives likes 5
     * and STATUS_NONE, and both images plain.
     */
    private void setStatus(Object tag) {
        if (tag.equals(TAG_LIKE)) {
            if (mPost.getLikeStatus() == STATUS_UNLIKE) {
                mPost.setDislikes(mPost.getDislikes() - 1);
            }
            mPost.setLikeStatus(STATUS_LIKE);
            mPost.setLikes(mPost.getLikes() + 1);
            btn_praise.setImageResource(R.drawable.like_pressed);
            btn_trample.setImageResource(R.drawable.unlike);
        } else if (tag.equals(TAG_UNLIKE)) {
            if (mPost.getLikeStatus() == STATUS_LIKE) {
                mPost.setLikes(mPost.getLikes() - 1);
            }
            mPost.setLikeStatus(STATUS_UNLIKE);
            mPost.setDislikes(mPost.getDislikes() + 1);
            btn_praise.setImageResource(R.drawable.like);
            btn_trample.setImageResource(R.drawable.unlike_pressed);
        } else if (tag.equals(TAG_DELETELIKE)) {
            mPost.setLikeStatus(STATUS_NONE);
            mPost.setLikes(mPost.getLikes() - 1);
            btn_praise.setImageResource(R.drawable.like);
            btn_trample.setImageResource(R.drawable.unlike);
        } else if (tag.equals(TAG_DELETEUNLIKE)) {
            mPost.setLikeStatus(STATUS_NONE);
            mPost.setDislikes(mPost.getDislikes() - 1);
            btn_praise.setImageResource(R.drawable.like);
            btn_trample.setImageResource(R.drawable.unlike);
        }
        // Refreshes the text line after the counts change.
        tv_comments.setText(mPost.getPraiseAndComments());
        // The cached vote follows, so a later bind shows it.
        final UserLikeInfo info = new UserLikeInfo(mPost.getId(), mPost.getLikeStatus());
        DatabaseUtils.handleDatabase(new Runnable() {

            @Override
            public void run() {
                DBHelperManager.getInstance().getUserLikeDBHelper().saveLikeInfo(info);
            }
        });
    }
}

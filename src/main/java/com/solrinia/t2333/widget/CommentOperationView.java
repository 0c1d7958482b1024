/*
 * Shows the reply, like, unlike and more controls under one comment and keeps the bound Comment's
 * vote, counts and icons in step with the user's taps. setmComment binds a comment, post id and
 * list position, then resolves the user's vote from the comment itself, the local like table or
 * the server, in that order, caching a server answer locally. Like and unlike taps send a create
 * or delete request and call setStatus at once, which adjusts the counts, swaps the icons, tells
 * the onCommentEvent listener to refresh and saves the vote locally. The more button opens a
 * report popup whose delete is passed on to the same listener.
 */
package com.solrinia.t2333.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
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
import com.solrinia.t2333.bean.Comment;
import com.solrinia.t2333.bean.LikeInfoData;
import com.solrinia.t2333.bean.UserLikeInfo;
import com.solrinia.t2333.db.DBHelperManager;
import com.solrinia.t2333.db.DatabaseUtils;
import com.solrinia.t2333.http.RequestClient;
import com.solrinia.t2333.manager.UserManager;
import com.solrinia.t2333.ui.activity.ChildCommentActivity;
import com.solrinia.t2333.utils.CToast;

import java.net.HttpURLConnection;

/**
 * 评论的操作view
 */
public class CommentOperationView extends RelativeLayout implements View.OnClickListener,
        RequestListener<String> {
    /**
     * Vote codes kept in the Comment's like status and in UserLikeInfo; setLikeStatus shows any
     * other value as no vote.
     */
    private static final int STATUS_NONE = 0;
    private static final int STATUS_LIKE = 1;
    private static final int STATUS_UNLIKE = 2;
    /**
     * Tags handed to each vote request and to setStatus, which picks the count change by them.
     */
    private static final String TAG_LIKE = "like";
    private static final String TAG_UNLIKE = "unlike";
    private static final String TAG_DELETELIKE = "deletelike";
    private static final String TAG_DELETEUNLIKE = "deleteunlike";
    // view
    TextView mTvReply;
    ImageButton mBtnMore;
    ImageButton mBtnLike;
    ImageButton mBtnUnlike;
    private Comment mComment;
    private onCommentEvent mComEventListener;
    private PopWindows_Report report_view = null;
    private Context mContext;
    private String mPostId;
    private int mPosition;
    /**
     * Like and unlike taps call this listener directly, so it must be set before the view can be
     * tapped.
     */
    public void setmComEventListener(onCommentEvent mComEventListener) {
        this.mComEventListener = mComEventListener;
    }

    private Animation mAnimation;

    public CommentOperationView(Context context) {
        this(context, null);
    }

    public CommentOperationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // Loaded once and replayed on whichever vote button is tapped.
        mAnimation = AnimationUtils.loadAnimation(context, R.anim.applaud_animation);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_com_operation, this, true);
        mTvReply = (TextView) findViewById(R.id.view_com_tvreply);
        mTvReply.setOnClickListener(this);
        mBtnUnlike = (ImageButton) findViewById(R.id.view_com_btnunlike);
        mBtnUnlike.setOnClickListener(this);
        mBtnLike = (ImageButton) findViewById(R.id.view_com_btnlike);
        mBtnLike.setOnClickListener(this);
        mBtnMore = (ImageButton) findViewById(R.id.view_com_btnmore);
        mBtnMore.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Every branch reads mComment, so setmComment must have run before the first tap.
        switch (v.getId()) {
            case R.id.view_com_tvreply:
                if (!UserManager.getInstance().hasLogin()) {
                    CToast.Show(mContext.getString(R.string.not_login));
                    return;
                }
                // The reply screen gets the author's name to address, the post, the comment
                // replied to and this row's position.
                Intent child = new Intent();
                child.setClass(mContext, ChildCommentActivity.class);
                child.putExtra("at", mComment.getUser_name());
                child.putExtra("postid", mPostId);
                child.putExtra("replyto", mComment.getId());
                child.putExtra("childpostion", mPosition);
                mContext.startActivity(child);
                break;
            case R.id.view_com_btnlike:
                if (!UserManager.getInstance().hasLogin()) {
                    CToast.Show(mContext.getString(R.string.not_login));
                    mComEventListener.onPlaySound(true);
                    return;
                }
                v.startAnimation(mAnimation);
                // A second tap on an active like withdraws it; otherwise a new like is created,
                // replacing a dislike if there was one.
                if (mComment.getLikeStatus() == STATUS_LIKE) {
                    RequestClient.deleteCommentLike(mComment.getId())
                            .execute(String.class, TAG_DELETELIKE, this);
                    setStatus(TAG_DELETELIKE);
                } else {
                    mComEventListener.onPlaySound(true);
                    RequestClient.createCommentLike(mComment.getId(), true)
                            .execute(String.class, TAG_LIKE, this);
                    setStatus(TAG_LIKE);
                }
                break;
            case R.id.view_com_btnunlike:
                if (!UserManager.getInstance().hasLogin()) {
                    CToast.Show(mContext.getString(R.string.not_login));
                    return;
                }
                v.startAnimation(mAnimation);
                // Same toggle as the like button, mirrored for dislikes.
                if (mComment.getLikeStatus() == STATUS_UNLIKE) {
                    RequestClient.deleteCommentLike(mComment.getId())
                            .execute(String.class, TAG_DELETEUNLIKE, this);
                    setStatus(TAG_DELETEUNLIKE);
                } else {
                    mComEventListener.onPlaySound(false);
                    RequestClient.createCommentLike(mComment.getId(), false)
                            .execute(String.class, TAG_UNLIKE, this);
                    setStatus(TAG_UNLIKE);
                }
                break;
            case R.id.view_com_btnmore:
                // The popup is built on first use and kept; its context must be an Activity
                // because of the cast.
                if (report_view == null) {
                    report_view = new PopWindows_Report((Activity) mContext);
                    report_view
                            .setmDeleteCommentListener(new PopWindows_Report.OnDeleteEvent<Comment>() {
                                @Override
                                public void onDelete(Comment comment) {
                                    if (mComEventListener != null)
                                        mComEventListener.onDeleteData(comment);
                                }
                            });
                }
                report_view.Show(v, mComment);
                break;
            default:
                break;
        }
    }

    /**
     * Applies a vote change locally. Example: a disliked comment with 5 likes and 3 dislikes,
     * tagged like, ends with 6 likes, 2 dislikes and status like.
     */
    private void setStatus(Object tag) {
        if (tag.equals(TAG_LIKE)) {
            // Switching from dislike to like also takes back the old dislike so the totals stay
            // consistent.
            if (mComment.getLikeStatus() == STATUS_UNLIKE) {
                mComment.setDislikes(mComment.getDislikes() - 1);
            }
            mComment.setLikeStatus(STATUS_LIKE);
            mComment.setLikes(mComment.getLikes() + 1);
            mBtnLike.setImageResource(R.drawable.like_pressed);
            mBtnUnlike.setImageResource(R.drawable.unlike);
        } else if (tag.equals(TAG_UNLIKE)) {
            if (mComment.getLikeStatus() == STATUS_LIKE) {
                mComment.setLikes(mComment.getLikes() - 1);
            }
            mComment.setLikeStatus(STATUS_UNLIKE);
            mComment.setDislikes(mComment.getDislikes() + 1);
            mBtnLike.setImageResource(R.drawable.like);
            mBtnUnlike.setImageResource(R.drawable.unlike_pressed);
        } else if (tag.equals(TAG_DELETELIKE)) {
            mComment.setLikeStatus(STATUS_NONE);
            mComment.setLikes(mComment.getLikes() - 1);
            mBtnLike.setImageResource(R.drawable.like);
            mBtnUnlike.setImageResource(R.drawable.unlike);
        } else if (tag.equals(TAG_DELETEUNLIKE)) {
            mComment.setLikeStatus(STATUS_NONE);
            mComment.setDislikes(mComment.getDislikes() - 1);
            mBtnLike.setImageResource(R.drawable.like);
            mBtnUnlike.setImageResource(R.drawable.unlike);
        }
        if (mComEventListener != null)
            mComEventListener.onRefreshComment();
        // The cached vote follows, so a later bind shows it.
        final UserLikeInfo info = new UserLikeInfo(mComment.getId(), mComment.getLikeStatus());
        // The save runs through the database helper rather than inline on the tap.
        DatabaseUtils.handleDatabase(new Runnable() {
            @Override
            public void run() {
                DBHelperManager.getInstance().getUserLikeDBHelper().saveLikeInfo(info);
            }
        });

    }

    @Override
    public void onResponse(int httpStatus, String data, Object cancelSign) {

    }

    public Comment getmComment() {
        return mComment;
    }

    /**
     * Binding resets the icons from the comment's stored status straight away, so a reused view
     * never shows the previous comment's vote while the lookup below is pending.
     */
    public void setmComment(final Comment comment, String postId, int position) {
        mComment = comment;
        mPostId = postId;
        mPosition = position;
        setLikeStatus(mComment.getLikeStatus());
        initLikeInfoView(comment);
    }

    private void initLikeInfoView(final Comment comment) {
        // Logged-out users keep the icons set from the comment alone.
        if (UserManager.getInstance().hasLogin()) {
            int status = comment.getLikeStatus();
            if (status != UserLikeInfo.STATUS_UNKNOWN) {
                setLikeStatus(status);
            } else {
                // Unknown status: the local like table is asked first and the server only when it
                // has no row for this user and comment.
                DatabaseUtils.handleDatabase(new LocalRunnable() {
                    @Override
                    public void run() {
                        String userId = UserManager.getInstance().getUserId();
                        UserLikeInfo info = DBHelperManager.getInstance().getUserLikeDBHelper()
                                .queryLikeInfo(userId, comment.getId());
                        if (info != null) {
                            comment.setUserLikeInfo(info);
                            // The view may have been rebound to another comment during the lookup;
                            // icons change only if this comment is still the bound one.
                            if (mComment == comment)
                                setLikeStatusInMainThread(info.getLikeStatus());
                        } else {
                            RequestClient.getCommentLikeInfo(userId, comment.getId()).execute(
                                    LikeInfoData.class, comment, new RequestListener<LikeInfoData>() {
                                        @Override
                                        public void onResponse(int httpStatus, LikeInfoData data,
                                                Object cancelSign) {
                                            final UserLikeInfo info;
                                            // 204 means the user has not voted; 200 carries the
                                            // liked flag; any other status stores nothing, so the
                                            // next bind asks again.
                                            if (httpStatus == HttpURLConnection.HTTP_NO_CONTENT) {
                                                info = new UserLikeInfo(comment.getId(), STATUS_NONE);

                                            } else if (httpStatus == HttpURLConnection.HTTP_OK) {
                                                info = new UserLikeInfo(comment.getId(), data
                                                        .isLiked() ? STATUS_LIKE : STATUS_UNLIKE);
                                            } else {
                                                info = null;
                                            }
                                            if (info != null) {
                                                // The answer is kept on the comment and in the local
                                                // table, so later binds skip the server.
                                                comment.setUserLikeInfo(info);
                                                DatabaseUtils.handleDatabase(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        DBHelperManager.getInstance()
                                                                .getUserLikeDBHelper().create(info);
                                                    }
                                                });
                                                if (cancelSign == mComment) {
                                                    setLikeStatusInMainThread(info.getLikeStatus());
                                                }
                                            }
                                        }
                                    });
                        }
                    }
                });
            }
        }
    }

    /**
     * Database and network callbacks may arrive off the UI thread; the icon change is then posted
     * to the main handler.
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
     * Only changes the two icons; counts and the comment's status are left to setStatus.
     */
    public void setLikeStatus(int status) {
        if (status == STATUS_LIKE) {
            mBtnLike.setImageResource(R.drawable.like_pressed);
            mBtnUnlike.setImageResource(R.drawable.unlike);
        } else if (status == STATUS_UNLIKE) {
            mBtnLike.setImageResource(R.drawable.like);
            mBtnUnlike.setImageResource(R.drawable.unlike_pressed);
        } else {
            mBtnLike.setImageResource(R.drawable.like);
            mBtnUnlike.setImageResource(R.drawable.unlike);
        }
    }

    /**
     * Refresh follows each local vote change, delete comes from the report popup, and the sound
     * flag is true for like taps (also when logged out) and false for dislikes.
     */
    public interface onCommentEvent {
        void onRefreshComment();

        void onDeleteData(Comment comment);

        void onPlaySound(boolean isLiked);
    }
}

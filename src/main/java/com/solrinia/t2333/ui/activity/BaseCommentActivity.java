/*
 * Shared base for screens that list a post's comments. requestComments loads pages of 10 with a
 * tag, and onResponse uses that tag either to replace the list on refresh or to append a page. A
 * refresh also fetches each comment's replies and caches the list in the database, and a failed
 * refresh falls back to that cache. createNewComment adds top-level comments, and replies arrive
 * through EventBus as CommentResult. Subclasses must set mPost and mListView before any request
 * and must supply afterCommit and showDraft.
 */
package com.solrinia.t2333.ui.activity;

import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;

import com.google.gson.Gson;
import com.solrinia.core.http.IRequest;
import com.solrinia.core.http.RequestListener;
import com.solrinia.t2333.R;
import com.solrinia.t2333.bean.Comment;
import com.solrinia.t2333.bean.CommentList;
import com.solrinia.t2333.bean.CommentResult;
import com.solrinia.t2333.bean.Post;
import com.solrinia.t2333.db.DBHelperManager;
import com.solrinia.t2333.db.DatabaseUtils;
import com.solrinia.t2333.http.RequestClient;
import com.solrinia.t2333.ui.adapter.CommentsAdapter;
import com.solrinia.t2333.utils.CToast;
import com.solrinia.t2333.utils.ListUtils;
import com.solrinia.t2333.widget.PullRefreshAndLoadMoreListView;

import de.greenrobot.event.EventBus;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseCommentActivity extends ParentActivity implements RequestListener<CommentList> {
    protected static final String TAG_REFRESH = "refresh";
    protected static final String TAG_LOADMORE = "loadmore";
    private static final int COMMENTS_LIMIT = 10;

    protected Post mPost;
    protected CommentsAdapter mAdapter;
    protected List<Comment> mCommentList;
    protected PullRefreshAndLoadMoreListView mListView;
    protected SoundPool mSoundPool;
    protected int mCommentMusic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so onEventMainThread is delivered only
        // during the activity's lifetime.
        EventBus.getDefault().register(this);
        // The pool plays at most one stream on the system audio stream. mCommentMusic holds the
        // loaded sound's ID, and the pool is released in onDestroy.
        mSoundPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 10);
        mCommentMusic = mSoundPool.load(this, R.raw.comment, 1);
    }

    @Override
    public void onResponse(int statusCode, CommentList value, Object tag) {
        boolean success = statusCode == HttpURLConnection.HTTP_OK;
        // The tag is the one given to requestComments; any other tag is ignored.
        if (tag.equals(TAG_REFRESH)) {
            onRefreshComplete();
            if (success) {
                mCommentList = new ArrayList<Comment>();
                mCommentList = value.getDataList();
                // The draft is shown only when the response's limit is below 1, for example 0.
                showDraft(value.getLimit() >= 1 ? false : true);
                for (int i = 0; i < mCommentList.size(); i++) {
                    // One request per top-level comment, tagged with its list position. The
                    // callback writes back to that comment, wherever it has moved since.
                    getChildComments(mCommentList.get(i).getId(), i);
                }
                mAdapter = new CommentsAdapter(this, mCommentList, mPost.getId());
                setListViewAdapter();
                // A copy, since the screen goes on adding to mCommentList while this runs.
                final List<Comment> fetched = new ArrayList<Comment>(mCommentList);
                DatabaseUtils.handleDatabase(new Runnable() {

                    @Override
                    public void run() {
                        // Cached comments for the post are deleted before the fresh list is
                        // written, so the cache holds only this refresh.
                        DBHelperManager.getInstance().getCommentDBHelper().deleteByPostId(mPost.getId());
                        DBHelperManager.getInstance().getCommentDBHelper().updateOrCreateList(fetched);
                    }
                });

            } else {
                getLocalData();
            }
        } else if (tag.equals(TAG_LOADMORE)) {
            // The loading indicator stops whatever the result; on failure the list stays as it
            // was.
            onLoadComplete();
            if (success) {
                if (!value.hasMore()) {
                    mListView.setNoMoreData(true);
                }
                mCommentList.addAll(value.getDataList());
                mAdapter.notifyDataSetChanged();
            }

        }

    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        mSoundPool.release();
        super.onDestroy();
    }

    /**
     * EventBus calls this on the main thread for each posted CommentResult. If the child position
     * lies inside the list, the comment goes first in that comment's replies; otherwise it becomes
     * the first top-level comment. With 5 comments, position 2 adds a reply to the third, and
     * position 5 or more adds a top-level comment.
     */
    public void onEventMainThread(CommentResult result) {
        Comment comment = result.copyToComment();
        if (mCommentList == null) {
            mCommentList = new ArrayList<Comment>();
        }
        if (mCommentList.size() > result.getChildPostion()) {
            mCommentList.get(result.getChildPostion()).getCommentList().add(0, comment);
        } else {
            mCommentList.add(0, comment);
        }
        mAdapter.notifyDataSetChanged();
    }

    protected abstract void afterCommit();

    protected abstract void showDraft(boolean isShow);

    private void getChildComments(String comId, final int position) {
        // Requests the replies with arguments 0 and 1 and tags the request with the list position.
        IRequest request = RequestClient.getChildCommentList(comId, 0, 1);
        final Comment parent = mCommentList.get(position);
        request.execute(CommentList.class, position, new RequestListener<CommentList>() {

            @Override
            public void onResponse(int statusCode, CommentList value, Object tag) {
                if (statusCode == HttpURLConnection.HTTP_OK) {
                    parent.setCommentList(value.getDataList());
                    parent.setChildHasMore(value.hasMore());
                    // The view is invalidated only when the limit is above 0 and an adapter has
                    // already been set.
                    if (value.getLimit() > 0) {
                        if (mAdapter != null) {
                            mAdapter.notifyDataSetInvalidated();
                        }
                    }
                }

            }
        });
    }

    private void getLocalData() {
        // The cache replaces the list. If it returns null, no adapter is set and the list view
        // keeps what it showed.
        mCommentList = DBHelperManager.getInstance().getCommentDBHelper().listAllByObjId(mPost.getId());
        if (mCommentList != null) {
            mAdapter = new CommentsAdapter(this, mCommentList, mPost.getId());
            setListViewAdapter();
        }
    }

    /**
     * Returns the create date of the last comment in the list. It is 0 when ListUtils.size reports
     * no comments or the last entry is null.
     */
    protected long getLastCommentTime() {
        long endDate = 0;
        if (ListUtils.size(mCommentList) != 0) {
            Comment comment = mCommentList.get(ListUtils.size(mCommentList) - 1);
            if (comment != null) {
                endDate = comment.getCreate_date();
            }
        }
        return endDate;
    }

    protected void requestComments(long startPos, Object tag) {
        IRequest request = RequestClient.getCommentList(mPost.getId(), startPos, COMMENTS_LIMIT);
        request.execute(CommentList.class, tag, this);
    }

    protected void createNewComment(String content) {
        IRequest request = RequestClient.createNewComment(mPost.getId(), content);
        request.execute(String.class, "", new RequestListener<String>() {

            @Override
            public void onResponse(int statusCode, String value, Object tag) {
                if (statusCode == HttpURLConnection.HTTP_OK) {
                    Gson gson = new Gson();
                    // The response body is parsed with Gson into a CommentResult and then turned
                    // into a Comment.
                    CommentResult comResult = gson.fromJson(value, CommentResult.class);
                    Comment comment = comResult.copyToComment();
                    if (mCommentList == null) {
                        mCommentList = new ArrayList<Comment>();
                    }
                    // A new top-level comment starts with an empty child list, ready for replies.
                    comment.setCommentList(new ArrayList<Comment>());
                    mCommentList.add(0, comment);
                    // The adapter is built here when nothing has been shown yet, for example after
                    // a failed refresh with an empty cache.
                    if (mAdapter == null) {
                        mAdapter = new CommentsAdapter(BaseCommentActivity.this, mCommentList, mPost.getId());
                        setListViewAdapter();
                    }
                    mAdapter.notifyDataSetChanged();
                    // afterCommit runs only after a successful post; a failed post shows the
                    // operation-failed toast instead.
                    afterCommit();
                } else {
                    CToast.Show(getString(R.string.operation_failed));
                }

            }
        });
    }

    protected void onRefreshComplete() {
        mListView.onRefreshComplete();
    }

    protected void onLoadComplete() {
        mListView.onLoadMoreComplete();
    }

    /**
     * Every path that builds a new adapter goes through here, so a subclass can override how it is
     * attached.
     */
    protected void setListViewAdapter() {
        mListView.setAdapter(mAdapter);
    }

}

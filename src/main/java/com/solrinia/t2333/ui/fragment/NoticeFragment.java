/*
 * Shows the user's stored notification events as a paged list read from the local event database,
 * with pull-to-refresh and load-more. loadEvents runs the query on the database thread and passes
 * the page back to the UI thread. There it replaces or extends mEventList, and handleDataArrived
 * then creates or redraws the adapter. Pages are keyed by creation time: a start of 0 asks for the
 * newest page, and any other start is the createdAt of the last loaded event. An events-type
 * transition message triggers a reload, pausing marks every event read, and the title bar's right
 * button deletes them all.
 */
package com.solrinia.t2333.ui.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.solrinia.core.LocalRunnable;
import com.solrinia.core.helper.IRequestFragment;
import com.solrinia.core.utils.ViewUtils;
import com.solrinia.t2333.R;
import com.solrinia.t2333.bean.Comment;
import com.solrinia.t2333.bean.Event;
import com.solrinia.t2333.bean.LikeInfoData;
import com.solrinia.t2333.bean.Post;
import com.solrinia.t2333.bean.TransitionMessage;
import com.solrinia.t2333.db.DBHelperManager;
import com.solrinia.t2333.db.DatabaseUtils;
import com.solrinia.t2333.http.RequestClient;
import com.solrinia.t2333.manager.TransitionManager;
import com.solrinia.t2333.ui.activity.DetailInfoActivity;
import com.solrinia.t2333.utils.Constants;
import com.solrinia.t2333.utils.ListUtils;
import com.solrinia.t2333.utils.TimeUtils;
import com.solrinia.t2333.widget.EmptyContentView;
import com.solrinia.t2333.widget.PullRefreshAndLoadMoreListView;
import com.solrinia.t2333.widget.PullToRefreshListView;
import com.solrinia.t2333.widget.TitleBarView;

import java.util.List;

public class NoticeFragment extends BaseHomeFragment implements IRequestFragment,
        PullToRefreshListView.OnRefreshListener, PullRefreshAndLoadMoreListView.OnLoadMoreListener,
        TransitionManager.TransitionListener, TitleBarView.RightBtnClick {

    private PullRefreshAndLoadMoreListView mPrlvContent;
    /**
     * Backing list read directly by EventAdapater: a non-empty refresh replaces it, load-more
     * appends to it, and deleting all events sets it to null.
     */
    private List<Event> mEventList;
    /**
     * Created lazily on the first non-empty page and attached once; after that it is only notified
     * of changes.
     */
    private BaseAdapter mAdapter;
    /**
     * Thumbnail edge in pixels, used for both width and height of post thumbnail URLs; it stays 0
     * until onActivityCreated reads the dimension.
     */
    private int mImageSize;
    private TitleBarView mTitleBarView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers for events-type messages so onMessageArrived can reload the list; onDestroy
        // removes the same listener so the manager stops calling back into a destroyed fragment.
        TransitionManager.getInstance().addTransitionListener(this, TransitionManager.TYPE_EVENTS);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        TransitionManager.getInstance().removeTransitionListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Marks all stored events read on the database thread each time the fragment leaves the
        // foreground.
        DatabaseUtils.handleDatabase(new Runnable() {

            @Override
            public void run() {
                DBHelperManager.getInstance().getEventDBHelper().setAllReaded();
            }
        });

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_notice;
    }

    @Override
    protected void onInitView(View rootView) {
        super.onInitView(rootView);
        mPrlvContent = (PullRefreshAndLoadMoreListView) rootView.findViewById(R.id.prlv_content);
        mTitleBarView = (TitleBarView) rootView.findViewById(R.id.title_bar);
        mPrlvContent.setOnRefreshListener(this);
        mPrlvContent.setOnLoadMoreListener(this);
        mTitleBarView.setTitleTxt(R.string.message);
        mTitleBarView.setonRightBtnClickListener(this);
        initEmptyView(rootView);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needs the activity's resources, so it is read here rather than in onCreate.
        mImageSize = getActivity().getResources().getDimensionPixelSize(R.dimen.message_post_size);
    }

    @Override
    protected boolean isShowBottomBar() {
        return true;
    }

    @Override
    public void onLoadData() {
        loadEvents(0);
    }

    /**
     * Queries up to DEFAULT_PAGE_SIZE events starting at startCreateAt off the UI thread, then
     * applies the page on the UI thread; any startCreateAt of 0 or less is treated as a refresh.
     */
    private void loadEvents(final long startCreateAt) {
        DatabaseUtils.handleDatabase(new LocalRunnable() {

            @Override
            public void run() {
                final List<Event> eventList = DBHelperManager.getInstance().getEventDBHelper()
                        .listEvents(startCreateAt, Constants.DEFAULT_PAGE_SIZE);
                runOnUI(new Runnable() {

                    @Override
                    public void run() {
                        // Stops the refresh and load-more indicators whatever the result,
                        // including an empty page.
                        mPrlvContent.onRefreshComplete();
                        mPrlvContent.onLoadMoreComplete();
                        // For example, onRefresh passes 0 and so is a refresh, while onLoadMore
                        // passes the last event's createdAt, say 1700, and the page is appended.
                        boolean isRefresh = startCreateAt <= 0;
                        if (!ListUtils.isEmpty(eventList)) {
                            if (isRefresh) {
                                // A non-empty first page re-enables load-more, replaces the whole
                                // list and reports result 1 to the request executor.
                                mPrlvContent.setNoMoreData(false);
                                mEventList = eventList;
                                getRequestExecutor().notifyResultChanged(1);
                            } else {
                                mEventList.addAll(eventList);
                            }
                            handleDataArrived();
                        } else {
                            // An empty page during load-more marks the end of data; an empty
                            // refresh leaves the current list and adapter untouched.
                            if (!isRefresh) {
                                mPrlvContent.setNoMoreData(true);
                            }
                        }
                        // Checked after merging, so an empty refresh with nothing loaded before
                        // reports result 0 to the executor.
                        if (ListUtils.isEmpty(mEventList)) {
                            getRequestExecutor().notifyResultChanged(0);
                        }
                    }
                });
            }
        });
    }

    /**
     * Builds and attaches the adapter the first time; later calls only redraw it from mEventList.
     */
    private void handleDataArrived() {
        if (mAdapter == null) {
            mAdapter = new EventAdapater();
            mPrlvContent.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRefresh() {
        loadEvents(0);
    }

    @Override
    public void onLoadMore() {
        // Load-more is ignored until at least one event is loaded, because the next page starts
        // from the last event's creation time.
        int size = ListUtils.size(mEventList);
        if (size > 0) {
            Event lastEvent = mEventList.get(size - 1);
            loadEvents(lastEvent.getCreatedAt());
        }
    }

    @Override
    public void onMessageArrived(TransitionMessage transitionMessage) {
        if (transitionMessage.getMsgType() == TransitionManager.TYPE_EVENTS) {
            // Reloads from the newest page only when the message's flag says there is an event to
            // show.
            boolean hasNeedShowMsg = transitionMessage.getBoolean("has_need_show_event", false);
            if (hasNeedShowMsg) {
                loadEvents(0);
            }
        }
    }

    @Override
    public void btnClick() {
        // Nothing is deleted when the list is already empty; otherwise every event is removed on
        // the database thread before the UI is cleared.
        if (!ListUtils.isEmpty(mEventList)) {
            DatabaseUtils.handleDatabase(new LocalRunnable() {

                @Override
                public void run() {
                    DBHelperManager.getInstance().getEventDBHelper().deleteAllData();
                    runOnUI(new Runnable() {

                        @Override
                        public void run() {
                            // Clears the list, redraws it and reports result 0 to the executor, in
                            // that order, on the UI thread after the delete has finished.
                            mEventList = null;
                            handleDataArrived();
                            getRequestExecutor().notifyResultChanged(0);
                        }
                    });
                }
            });
        }
    }

    /**
     * Reads the fragment's mEventList on every call, so it always shows the current list; item ids
     * are simply positions.
     */
    private class EventAdapater extends BaseAdapter {
        private LayoutInflater mLayoutInflater;

        public EventAdapater() {
            mLayoutInflater = getActivity().getLayoutInflater();
        }

        @Override
        public int getCount() {
            return ListUtils.size(mEventList);
        }

        @Override
        public Event getItem(int position) {
            return mEventList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Recycles rows: a new row gets a ViewHolder stored in its tag, and a reused row gets
            // its holder back from the tag. The holder is also re-set as the row's click listener
            // so clicks use the newly bound event.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.notice_item_layout, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Event event = getItem(position);
            holder.bindData(event);
            convertView.setOnClickListener(holder);
            return convertView;
        }
    }

    /**
     * Holds one row's views and the event bound to it; clicking the row opens the post that the
     * event's object refers to.
     */
    private class ViewHolder implements View.OnClickListener {
        private SimpleDraweeView mSdwPost;
        private TextView mTvDesc;
        private TextView mTvTime;
        private Event mBindEvent;
        private TextView mTvJoke;

        public ViewHolder(View itemView) {
            mSdwPost = (SimpleDraweeView) itemView.findViewById(R.id.sdw_post);
            mTvDesc = (TextView) itemView.findViewById(R.id.tv_desc);
            mTvJoke = (TextView) itemView.findViewById(R.id.tv_joke);
            mTvTime = (TextView) itemView.findViewById(R.id.tv_time);
        }

        public void bindData(Event event) {
            mBindEvent = event;
            String opType = event.getOpType();
            mTvTime.setText(TimeUtils.formatShowTime(event.getCreatedAt()));
            // Clears the thumbnail and hides the joke line first, because a recycled row may still
            // show an earlier event's values.
            mSdwPost.setImageURI(null);
            ViewUtils.setVisibility(mTvJoke, View.GONE);
            if (event.isComboMessage()) {// combined likes and comments
                handleComboMessage(event);
            } else if ("new_popular".equals(opType)) {
                // your post was popular!
                mTvDesc.setText(R.string.post_popular_desc);
            } else if ("comment_at".equals(opType)) {
                // someone @ you in his comments
                String userName = event.getUserName();
                mTvDesc.setText(getString(R.string.comment_at_desc, userName));
            }
        }

        /**
         * Builds styled description text for a combined like/comment event and loads the related
         * post's thumbnail. For example, with likes = 3 and comments = 2 the text is the user
         * name, the more text, a likes-coloured 3, the people text, the like head, a
         * comments-coloured 2, the people text and the post or comment ending. With likes = 0 and
         * comments = 1 it is only the user name and the comment ending.
         */
        private void handleComboMessage(Event event) {
            int likes = event.getLikes();
            int comments = event.getComments();
            SpannableStringBuilder spanBuilder = new SpannableStringBuilder();
            String objType = event.getObjType();
            boolean isPost = "post".equals(objType);
            // append like msg
            if (likes > 0) {
                spanBuilder.append(event.getUserName());
                if (likes > 1) {
                    appendMorePeople(spanBuilder, likes, true);
                }
                int start = -1;
                int end = -1;
                // Likes with no comments end with the plain like text; likes with comments add the
                // coloured comment count between the like head and the people text.
                if (comments <= 0) {
                    spanBuilder.append(getString(isPost ? R.string.like_post_desc : R.string.like_comment_desc));
                } else {
                    spanBuilder.append(getString(R.string.like_head_desc));
                    start = spanBuilder.length();
                    spanBuilder.append(String.valueOf(comments));
                    end = spanBuilder.length();
                    setCommentsSpan(spanBuilder, start, end);

                    spanBuilder.append(getString(R.string.people));
                    spanBuilder.append(getString(isPost ? R.string.comment_post_desc : R.string.comment_comment_desc));
                }

            } else {
                spanBuilder.append(event.getUserName());
                if (comments > 1) {
                    appendMorePeople(spanBuilder, comments, false);
                }
                spanBuilder.append(getString(isPost ? R.string.comment_post_desc : R.string.comment_comment_desc));
            }

            // The thumbnail's post id is objId when the target is a post; otherwise it comes from
            // a Comment or LikeInfoData object. Any other object leaves it null, and the thumbnail
            // stays cleared.
            String postId = null;

            if (isPost) {
                postId = event.getObjId();
            } else {
                Object object = event.getObject();
                if (object instanceof Comment) {
                    Comment c = (Comment) object;
                    postId = c.getObj_id();
                } else if (object instanceof LikeInfoData) {
                    LikeInfoData likeInfoData = (LikeInfoData) object;
                    postId = likeInfoData.getPostId();
                }
            }

            if (postId != null) {
                Uri uri = Uri.parse(RequestClient.getPostThumUrl(postId, mImageSize, mImageSize).toString());
                mSdwPost.setImageURI(uri);
            }
            mTvDesc.setText(spanBuilder);

            // The joke line is shown only for non-empty text; otherwise it stays hidden as
            // bindData left it.
            if (!TextUtils.isEmpty(event.getJokeMessage())) {
                mTvJoke.setText(event.getJokeMessage());
                ViewUtils.setVisibility(mTvJoke, View.VISIBLE);
            }

        }

        /**
         * Colours the range [start, end) in the likes colour. With SPAN_INCLUSIVE_EXCLUSIVE, text
         * appended after end is not coloured, so the following people text keeps the default
         * colour.
         */
        private void setLikesSpan(SpannableStringBuilder spanBuilder, int start, int end) {
            ForegroundColorSpan fontColorSpan = new ForegroundColorSpan(getContext().getResources().getColor(
                    R.color.likes));
            spanBuilder.setSpan(fontColorSpan, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        private void setCommentsSpan(SpannableStringBuilder spanBuilder, int start, int end) {
            ForegroundColorSpan fontColorSpan = new ForegroundColorSpan(getContext().getResources().getColor(
                    R.color.comments));
            spanBuilder.setSpan(fontColorSpan, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        /**
         * Appends the more text, then the count in the likes or comments colour, then the people
         * text; for peopleNum 5 and isLike false, the 5 gets the comments colour.
         */
        private void appendMorePeople(SpannableStringBuilder spanBuilder, int peopleNum, boolean isLike) {
            spanBuilder.append(getString(R.string.more));
            int start = spanBuilder.length();
            spanBuilder.append(String.valueOf(peopleNum));
            int end = spanBuilder.length();
            if (isLike) {
                setLikesSpan(spanBuilder, start, end);
            } else {
                setCommentsSpan(spanBuilder, start, end);
            }
            spanBuilder.append(getString(R.string.people));
        }

        @Override
        public void onClick(View v) {
            // Finds the post id from a Post, Comment or LikeInfoData object. Unlike the thumbnail
            // lookup it never uses objId, so an event without an object does nothing on click.
            Object object = mBindEvent.getObject();
            if (object != null) {
                String postId = null;
                if (object instanceof Post) {
                    Post post = (Post) object;
                    postId = post.getId();
                } else if (object instanceof Comment) {
                    Comment comment = (Comment) object;
                    postId = comment.getObj_id();
                } else if (object instanceof LikeInfoData) {
                    LikeInfoData likeInfoData = (LikeInfoData) object;
                    postId = likeInfoData.getPostId();
                }
                if (postId != null) {
                    DetailInfoActivity.startMe(getActivity(), postId);
                }
            }

        }
    }

    @Override
    public String getFragmentName() {
        return "NoticeFragment";
    }

    private void initEmptyView(View rootView) {
        EmptyContentView emptyView = (EmptyContentView) rootView.findViewById(R.id.layout_empty_data);
        emptyView.setEmptyContent(R.drawable.ic_no_message, R.string.empty_messgae_title, R.string.empty_messgae_desc);
    }

}

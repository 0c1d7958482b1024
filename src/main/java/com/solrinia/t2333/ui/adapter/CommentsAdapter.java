/*
 * Binds the top-level comments of one post. Each row holds a nested ListView of replies, backed by
 * a CommentsChildAdapter over that comment's own reply list. The two public maps cache the lookups
 * of user names mentioned in messages, and the child adapters read and fill the same maps through
 * their parent reference. A load-more tap fetches up to MAX_LIMIT further replies after the last
 * reply's create date, appends them, and sets the nested list's height to fit its content. Like
 * and unlike sounds are loaded into a SoundPool at construction and played on events from parent
 * or child rows.
 */
package com.solrinia.t2333.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.solrinia.core.http.RequestListener;
import com.solrinia.core.http.cache.SimpleBatchRequestListener;
import com.solrinia.t2333.R;
import com.solrinia.t2333.bean.Comment;
import com.solrinia.t2333.bean.CommentList;
import com.solrinia.t2333.bean.UserInfo;
import com.solrinia.t2333.http.RequestClient;
import com.solrinia.t2333.manager.UserCacheManager;
import com.solrinia.t2333.ui.activity.MyHomePageActivity;
import com.solrinia.t2333.utils.Constants;
import com.solrinia.t2333.utils.ListUtils;
import com.solrinia.t2333.widget.CommentOperationView;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CommentsAdapter extends BaseAdapter {
	Context mContext;
	private List<Comment> mComList;
	private String mPostId;
	/**
	 * Also used as the literal one: the SoundPool stream count and load priority, the last-index
	 * offset and the divider offset.
	 */
	private final static int MIN_LIMIT = 1;
	/**
	 * Number of replies asked for by each load-more request.
	 */
	private final static int MAX_LIMIT = 5;
	private SoundPool mSoundPool;
	private int mLikeMusic;
	private int mUnLikeMusic;
	/**
	 * Keyed by mentioned user name: true after a successful lookup, false after a failed one. A
	 * missing key means the name has not been asked for yet.
	 */
	public HashMap<String, Boolean> mUserNameList = new HashMap<String, Boolean>();
	/**
	 * Name to user id, filled only on successful lookups; the mention span reads it when clicked.
	 */
	public HashMap<String, String> mUserInfoList = new HashMap<String, String>();

	public CommentsAdapter(Context context, List<Comment> comList, String postId) {
		mContext = context;
		mComList = comList;
		mPostId = postId;
		// Allows one stream at a time on the system stream; the ids returned by load are kept for
		// playSound.
		mSoundPool = new SoundPool(MIN_LIMIT, AudioManager.STREAM_SYSTEM, 10);
		mLikeMusic = mSoundPool.load(mContext, R.raw.like, MIN_LIMIT);
		mUnLikeMusic = mSoundPool.load(mContext, R.raw.unlike, MIN_LIMIT);
	}

	public int getCount() {
		return mComList.size();
	}

	public Comment getItem(int position) {
		return mComList.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder holder = null;
		if (view == null) {
			LayoutInflater li = LayoutInflater.from(mContext);
			holder = new ViewHolder();
			view = li.inflate(R.layout.item_comments_parent, null);
			holder.tv_Name = (TextView) view.findViewById(R.id.item_com_parent_tvName);
			holder.tv_comments = (TextView) view.findViewById(R.id.item_com_parent_tvcomments);
			holder.img = (SimpleDraweeView) view.findViewById(R.id.item_com_parent_dv);
			holder.tv_desc = (TextView) view.findViewById(R.id.item_com_parent_tvdesc);
			holder.lv_child = (ListView) view.findViewById(R.id.item_com_parent_lv);
			holder.tv_loadmore = (TextView) view.findViewById(R.id.item_com_parent_tvloadMore);
			holder.opView = (CommentOperationView) view.findViewById(R.id.item_com_parent_OpView);

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		Comment com = getItem(position);
		holder.bindData(position, com);
		return view;
	}

	/**
	 * One holder per row view. bindData overwrites mPosition and mComment, so listeners set on its
	 * views act on whatever comment the row shows at click time.
	 */
	private class ViewHolder implements View.OnClickListener, CommentOperationView.onCommentEvent {
		TextView tv_Name, tv_comments, tv_desc, tv_loadmore;
		SimpleDraweeView img;
		ListView lv_child;
		CommentOperationView opView;
		int mPosition;
		Comment mComment;
		String mAtUserName;

		private void bindData(int position, final Comment com) {
			mPosition = position;
			mComment = com;
			mAtUserName = Constants.getUserNameFromMessage(mComment.getMsg());
			tv_loadmore.setOnClickListener(this);

			// Reads the holder's mAtUserName when clicked, not at bind time, so it opens the id
			// stored for the name the row holds then.
			final ClickableSpan clickableSpan = new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					if (widget instanceof TextView) {
						MyHomePageActivity.startHomePageActivity((Activity) mContext, mUserInfoList.get(mAtUserName));
					}
				}
			};

			// Plain text first; the span version replaces it only for names known to resolve.
			tv_desc.setText(mComment.getMsg());
			// Three cases: cached true applies the span now, cached false keeps plain text, and an
			// unknown name starts a lookup.
			if (mUserNameList.containsKey(mAtUserName)) {
				if (mUserNameList.get(mAtUserName)) {
					Constants.setCommentText(tv_desc, clickableSpan, com.getMsg());
				}
			} else {
				// Both success and failure are cached, so other rows with the same name skip the
				// request. The answer is kept under the name it was asked for, and shown only while
				// this row still holds the comment, since the row may be rebound meanwhile.
				final String atUserName = mAtUserName;
				UserCacheManager.requestUserInfoByName(atUserName, new SimpleBatchRequestListener<UserInfo>() {
					@Override
					public void onSingleDataArrived(int statusCode, UserInfo value, Object tag) {
						if (HttpURLConnection.HTTP_OK == statusCode && value != null) {
							mUserNameList.put(atUserName, true);
							mUserInfoList.put(atUserName, value.getId());
							if (mComment == com)
								Constants.setCommentText(tv_desc, clickableSpan, com.getMsg());
						} else {
							mUserNameList.put(atUserName, false);
						}
					}
				}, "");
			}
			tv_Name.setText(com.getUser_name());
			tv_comments.setText(com.getCommentsResult());
			if (com.isChildHasMore())
				tv_loadmore.setVisibility(View.VISIBLE);
			else
				tv_loadmore.setVisibility(View.GONE);
			// A new child adapter on every bind. Without setListViewHeightBasedOnChildren the
			// nested list would keep whatever height it had before.
			if (com.getCommentList() != null && com.getCommentList().size() > 0) {
				CommentsChildAdapter adapter = new CommentsChildAdapter(mContext, com.getCommentList(), mPostId,
						mPosition, CommentsAdapter.this);
				lv_child.setAdapter(adapter);
				setListViewHeightBasedOnChildren(lv_child);
			} else {
				// The empty list is the comment's own, so replies loaded later show in this row.
				com.setCommentList(new ArrayList<Comment>());
				CommentsChildAdapter adapter = new CommentsChildAdapter(mContext, com.getCommentList(), mPostId,
						mPosition, CommentsAdapter.this);
				lv_child.setAdapter(adapter);
				setListViewHeightBasedOnChildren(lv_child);
			}
			// The operation view gets this row's position along with the comment and post id.
			opView.setmComment(mComment, mPostId, mPosition);
			opView.setmComEventListener(this);

			// A 100x100 thumbnail of the commenter's avatar; tapping it goes through onClick to
			// that user's home page.
			String avatarUrl = RequestClient.getThumAvatar(com.getUser_id(), "100x100").toString();
			Uri uri = Uri.parse(avatarUrl);
			img.setImageURI(uri);
			img.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.item_com_parent_dv:
				MyHomePageActivity.startHomePageActivity((Activity) mContext, mComment.getUser_id());
				break;
			case R.id.item_com_parent_tvloadMore:
				final Comment comment = mComment;
				// The cursor is the last reply's create date of the comment at mPosition, or 0
				// when it has none, so the first load starts from 0.
				RequestClient.getChildCommentList(comment.getId(), getLastCommentTime(mPosition), MAX_LIMIT)
						.execute(CommentList.class, "", new RequestListener<CommentList>() {
							@Override
							public void onResponse(int statusCode, CommentList value, Object tag) {
								// New children go into the list of the comment they were asked
								// for. The row shows whichever comment it holds now: its child
								// adapter holds that comment's list, so notifying and resizing
								// shows them.
								if (statusCode == HttpURLConnection.HTTP_OK) {
									comment.setChildHasMore(value.hasMore());
									tv_loadmore.setVisibility(mComment.isChildHasMore() ? View.VISIBLE : View.GONE);
									comment.getCommentList().addAll(value.getDataList());
									((BaseAdapter) lv_child.getAdapter()).notifyDataSetChanged();
									setListViewHeightBasedOnChildren(lv_child);
								}
							}
						});
				break;
			default:
				break;
			}
		}

		@Override
		public void onDeleteData(Comment comment) {
			// Removes by equality from the top-level list and refreshes every row.
			mComList.remove(comment);
			notifyDataSetChanged();
		}

		@Override
		public void onRefreshComment() {
			// Rereads the count text after an operation on this row's comment.
			tv_comments.setText(mComment.getCommentsResult());
		}

		@Override
		public void onPlaySound(boolean isLike) {
			playSound(isLike);
		}

	}

	/**
	 * Height is the sum of every item's measured height plus one divider between each pair.
	 * Example: three items of 60px with 2px dividers give 180 + 2*2 = 184.
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}

		int totalHeight = 0;
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			// A spec of 0 is MeasureSpec.UNSPECIFIED, so each item reports its own preferred size
			// rather than one limited by the list's width.
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Math.max keeps the divider count at zero for an empty list, so the height becomes 0
		// rather than negative.
		params.height = totalHeight + (listView.getDividerHeight() * Math.max(listAdapter.getCount() - MIN_LIMIT, 0));
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
	}

	/**
	 * Cursor for loading more children: the create date of the row's last child, or 0 if it has
	 * none.
	 */
	private long getLastCommentTime(int position) {
		List<Comment> commentList = mComList.get(position).getCommentList();
		// Example: with three replies this takes index 2; with a null or empty list the result is
		// 0.
		Comment comment = ListUtils.isEmpty(commentList) ? null : commentList.get(ListUtils.size(commentList) - MIN_LIMIT);
		return comment != null ? comment.getCreate_date() : 0;
	}

	/**
	 * Both channels at full volume, priority 0, no loop, normal rate.
	 */
	public void playSound(boolean isLike) {
		if (isLike) {
			mSoundPool.play(mLikeMusic, 1.0f, 1.0f, 0, 0, 1.0f);
		} else
			mSoundPool.play(mUnLikeMusic, 1.0f, 1.0f, 0, 0, 1.0f);
	}
}

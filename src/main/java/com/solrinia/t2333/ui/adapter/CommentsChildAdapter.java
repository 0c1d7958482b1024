/*
 * Binds the replies shown in the nested ListView of one top-level comment row. It works over the
 * list it is given, which CommentsAdapter passes as the parent comment's own reply list, so a
 * removal here also changes that comment's data. Mention lookups read and write the parent
 * adapter's two maps, so a name resolved in any row is not requested again. Sounds play through
 * the parent, and after a delete the parent recomputes the nested list's height.
 */
package com.solrinia.t2333.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.solrinia.core.http.cache.SimpleBatchRequestListener;
import com.solrinia.t2333.R;
import com.solrinia.t2333.bean.Comment;
import com.solrinia.t2333.bean.UserInfo;
import com.solrinia.t2333.http.RequestClient;
import com.solrinia.t2333.manager.UserCacheManager;
import com.solrinia.t2333.ui.activity.MyHomePageActivity;
import com.solrinia.t2333.utils.Constants;
import com.solrinia.t2333.widget.CommentOperationView;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

public class CommentsChildAdapter extends BaseAdapter {
	Context mContext;
	private List<Comment> mComList;
	private String mPostId;
	private int mParentPosition;
	private CommentsAdapter mParentAdapter;
	/**
	 * Taken from getView's parent argument, so it stays null until a row has been drawn;
	 * onDeleteData passes it to the parent for resizing.
	 */
	private ListView mListView;

	public CommentsChildAdapter(Context context, List<Comment> comList, String postId, int parentPosition,
			CommentsAdapter parentAdapter) {
		mContext = context;
		mComList = comList;
		mPostId = postId;
		mParentPosition = parentPosition;
		// A null list is replaced by a fresh empty one, which the caller then does not share.
		if (mComList == null)
			mComList = new ArrayList<Comment>();
		mParentAdapter = parentAdapter;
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
		// The parent must be a ListView, which it is when this adapter is set on the nested list.
		mListView = (ListView) parent;
		if (view == null) {
			LayoutInflater li = LayoutInflater.from(mContext);
			holder = new ViewHolder();
			view = li.inflate(R.layout.item_comments_child, null);
			holder.tv_Name = (TextView) view.findViewById(R.id.item_com_child_tvName);
			holder.tv_comments = (TextView) view.findViewById(R.id.item_com_child_tvcomments);
			holder.img = (SimpleDraweeView) view.findViewById(R.id.item_com_child_dv);
			holder.tv_desc = (TextView) view.findViewById(R.id.item_com_child_tvdesc);
			holder.opView = (CommentOperationView) view.findViewById(R.id.item_com_child_OpView);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		Comment com = getItem(position);
		holder.BindData(com);
		return view;
	}

	private class ViewHolder implements CommentOperationView.onCommentEvent {
		TextView tv_Name, tv_comments, tv_desc;
		SimpleDraweeView img;
		CommentOperationView opView;
		Comment mComment;
		String mAtUserName;

		private void BindData(final Comment com) {
			mComment = com;
			mAtUserName = Constants.getUserNameFromMessage(mComment.getMsg());
			final ClickableSpan clickableSpan = new ClickableSpan() {

				@Override
				public void onClick(View widget) {
					if (widget instanceof TextView) {
						MyHomePageActivity.startHomePageActivity((Activity) mContext,
								mParentAdapter.mUserInfoList.get(mAtUserName));
					}
				}
			};
			tv_desc.setText(mComment.getMsg());
			// The same three-case cache as the parent row: true applies the span, false keeps
			// plain text, and a missing name starts a lookup.
			if (mParentAdapter.mUserNameList.containsKey(mAtUserName)) {
				if (mParentAdapter.mUserNameList.get(mAtUserName)) {
					Constants.setCommentText(tv_desc, clickableSpan, com.getMsg());
				}
			} else {

				// The result is stored in the parent's maps whether it succeeds or fails, so the
				// same name is not requested again. It is kept under the name it was asked for, and
				// shown only while this row still holds the comment, since the row may be rebound.
				final String atUserName = mAtUserName;
				UserCacheManager.requestUserInfoByName(atUserName, new SimpleBatchRequestListener<UserInfo>() {
					@Override
					public void onSingleDataArrived(int statusCode, UserInfo value, Object tag) {
						if (HttpURLConnection.HTTP_OK == statusCode && value != null) {
							mParentAdapter.mUserNameList.put(atUserName, true);
							mParentAdapter.mUserInfoList.put(atUserName, value.getId());
							if (mComment == com)
								Constants.setCommentText(tv_desc, clickableSpan, com.getMsg());
						} else {
							mParentAdapter.mUserNameList.put(atUserName, false);
						}
					}
				}, "");
			}
			tv_Name.setText(mComment.getUser_name());
			tv_comments.setText(mComment.getCommentsResult());
			// The parent row's position is passed with this reply, not the reply's own position.
			opView.setmComment(mComment, mPostId, mParentPosition);
			opView.setmComEventListener(this);

			// A 50x50 thumbnail for replies.
			String avatarUrl = RequestClient.getThumAvatar(mComment.getUser_id(), "50x50").toString();
			Uri uri = Uri.parse(avatarUrl);
			img.setImageURI(uri);
			// Reads mComment at click time, so after the row is rebound it opens the user of the
			// reply shown now.
			img.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					MyHomePageActivity.startHomePageActivity((Activity) mContext, mComment.getUser_id());
				}
			});
		}

		@Override
		public void onDeleteData(Comment comment) {
			// The nested list has a fixed height, so after removing the reply the parent
			// remeasures it; otherwise the old height and a blank gap would remain.
			mComList.remove(comment);
			notifyDataSetChanged();
			mParentAdapter.setListViewHeightBasedOnChildren(mListView);
		}

		@Override
		public void onRefreshComment() {
			tv_comments.setText(mComment.getCommentsResult());
		}

		@Override
		public void onPlaySound(boolean isLike) {
			// All rows share the parent's single SoundPool.
			mParentAdapter.playSound(isLike);
		}

	}
}

/*
 * Lists a user's activity entries, each wrapping a post, and reuses the base post binding through
 * parseToPostList and a holder subclass. Each row also shows tags for whether the entry was
 * commented, shared, liked or uploaded. Like events from a row's operation view add or remove
 * "like" in that entry's acts and refresh the list, but only when the entry's user id matches the
 * one UserManager holds.
 */
package com.solrinia.t2333.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.solrinia.t2333.R;
import com.solrinia.t2333.bean.Post;
import com.solrinia.t2333.bean.UserActive;
import com.solrinia.t2333.manager.UserManager;
import com.solrinia.t2333.widget.OperationView;

import java.util.ArrayList;
import java.util.List;

public class MyHomePageAdapter extends PostListAdapter<UserActive> {


    public MyHomePageAdapter(Context context, List<UserActive> mPosts) {
        super(context, mPosts);
    }

    @Override
    protected PostViewHolder createViewHolder(View itemView) {
        return new ViewHolder(itemView);
    }

    @Override
    protected ArrayList<Post> parseToPostList() {
        // A new list on every call, in the same order as mData, so index i is the post of entry i;
        // an entry without a post adds null.
        ArrayList<Post> postList = new ArrayList<>();
        for (UserActive activity : mData) {
            postList.add(activity.getPost());
        }
        return postList;
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_myhome_listview;
    }

    private class ViewHolder extends PostViewHolder {
        View vCommented;
        View vShared;
        View vPraised;
        View vUploaded;

        /**
         * Finds the four tag views once per item view; the base constructor handles the shared
         * post views.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            vCommented = itemView.findViewById(R.id.tag_commented);
            vShared = itemView.findViewById(R.id.tag_shared);
            vPraised = itemView.findViewById(R.id.tag_praised);
            vUploaded = itemView.findViewById(R.id.tag_uploaded);
        }

        protected void bindData(final UserActive activity, int position) {
            super.bindData(activity, position);
            // Each tag is shown or hidden on every bind, so a recycled row never keeps tags from
            // an earlier entry.
            vCommented.setVisibility(activity.isICommented() ? View.VISIBLE : View.GONE);
            vShared.setVisibility(activity.isIShared() ? View.VISIBLE : View.GONE);
            vPraised.setVisibility(activity.isILiked() ? View.VISIBLE : View.GONE);
            vUploaded.setVisibility(activity.isIUploaded() ? View.VISIBLE : View.GONE);
            // A new listener on every bind, holding this bind's entry, so events change the entry
            // the row showed when it was bound.
            opView.setPraiseListener(new OperationView.OnLikeListener() {
                @Override
                public void onLike(Post post) {
                    addLike(post);
                }
                @Override
                public void onUnLike(Post post) {
                    removeLike(post);
                }
                // Deleting a like counts the same as unliking; undoing an unlike changes nothing
                // here.
                @Override
                public void onDeleteLike(Post post) {
                    removeLike(post);
                }
                @Override
                public void onDeleteUnLike(Post post) {
                }
                private void addLike(Post post) {
                  
                    // Needs a post with an id and an entry owned by the current user. Otherwise
                    // nothing changes and nothing refreshes; with null acts only the refresh
                    // happens.
                    if (post != null && post.getId() != null && isMySelf(activity.getUser_id())) {
                        if (null != activity.getActs()) {
                            activity.getActs().add("like");
                        }
                        notifyDataSetChanged();
                    }
                }

                private void removeLike(Post post) {
                   
                    if (post != null && post.getId() != null && isMySelf(activity.getUser_id())) {
                        if (null != activity.getActs()) {
                            // remove(Object) drops one occurrence, and add appends without
                            // checking, so each like is matched by one removal.
                            activity.getActs().remove("like");
                        }
                        notifyDataSetChanged();
                    }
                }

                private boolean isMySelf(String userId) {
                    // TextUtils.equals is true when both ids are null, so the check passes when
                    // neither has an id.
                    String myId = UserManager.getInstance().getUserId();
                    if(TextUtils.equals(myId, userId)) {
                        return true;
                    }
                    return false;
                }
            });
        }
    }
}

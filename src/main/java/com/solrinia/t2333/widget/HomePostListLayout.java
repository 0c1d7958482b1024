/*
 * Both constructors give the layout a fresh HomeListAdapter over an empty list, so it starts with
 * no posts and gets its data later.
 */
package com.solrinia.t2333.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.solrinia.t2333.bean.Post;
import com.solrinia.t2333.bean.PostList;
import com.solrinia.t2333.ui.adapter.HomeListAdapter;
import com.solrinia.t2333.ui.adapter.PostListAdapter;

import java.util.ArrayList;

/**
 * A post list with its own HomeListAdapter, for the home tabs and the search results.
 */
public class HomePostListLayout extends PostListLayout<PostList, Post> {

    public HomePostListLayout(Context context) {
        super(context);
        setAdapter(new HomeListAdapter(context, new ArrayList<Post>()));
    }

    public HomePostListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(new HomeListAdapter(context, new ArrayList<Post>()));
    }

    /**
     * Exposes the inherited adapter field under the PostListAdapter type.
     */
    public PostListAdapter<Post> getPostListAdapter() {
        return adapter;
    }

}

/*
 * Shows plain posts with the home-page item layout. The stored data list is returned directly as
 * the post list, cast to ArrayList, so it must be an ArrayList at runtime.
 */
package com.solrinia.t2333.ui.adapter;

import android.content.Context;

import com.solrinia.t2333.R;
import com.solrinia.t2333.bean.Post;

import java.util.ArrayList;
import java.util.List;

public class HomeListAdapter extends PostListAdapter<Post> {


    public HomeListAdapter(Context context, List<Post> msgList) {
        super(context, msgList);
    }

    @Override
    protected ArrayList<Post> parseToPostList() {
        return (ArrayList<Post>) mData;
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_home_listview;
    }

}

/*
 * Shows a list of categories as tag rows and marks at most one as selected through a stored index.
 * The caller sets the index, with -1 for none, and must refresh the list itself, since
 * setSelectIndex does not call notifyDataSetChanged.
 */
package com.solrinia.t2333.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solrinia.t2333.R;
import com.solrinia.t2333.bean.Category;

import java.util.List;

public class Tag_Adapter extends BaseAdapter {
	private List<Category> catList;
	Context context;
	/**
	 * -1 matches no position, so no tag starts selected.
	 */
	private int SelectIndex = -1;
	public Tag_Adapter(Context context, List<Category> cList) {
		this.context = context;
		this.catList = cList;
	}
	@Override
	public int getCount() {
		// The list passed to the constructor must not be null.
		return catList.size();
	}
	@Override
	public Category getItem(int position) {
		return catList.get(position);
	}
	@Override
	public long getItemId(int position) {
		return 0;
	}
	private ViewHolder holder;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater layoutInflater = LayoutInflater.from(context);
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.item_commit_tag, null);
					holder.tv_tag = (TextView) convertView.findViewById(R.id.item_commit_tvtag);
	
			convertView.setTag(holder);	
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Category cate = getItem(position);
		holder.tv_tag.setText(cate.getName());
		// Both branches are needed because a recycled row may still carry the selected state.
		if (SelectIndex == position) {
			holder.tv_tag.setSelected(true);
		} else {
			holder.tv_tag.setSelected(false);
		}
		return convertView;
	}
	public void setSelectIndex(int selectIndex) {
		SelectIndex = selectIndex;
	}
	public int getSelectIndex() {
		return SelectIndex;
	}
	private static class ViewHolder {
		TextView tv_tag;
	}
}

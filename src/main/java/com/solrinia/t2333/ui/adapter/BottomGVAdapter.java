/*
 * Supplies the cells of a bottom tab bar. Each cell shows a label from a string-array resource.
 * The selected position gets its select icon and yellow text, and every other position gets its
 * normal icon and gray text. The cell at POSITION_NOTICE also shows a dot while the stored notify
 * count is positive. setSelectIndex and updateNotify only store state, which getView reads when it
 * next binds a cell; updateNotify also updates the cell it is given right away.
 */
package com.solrinia.t2333.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrinia.core.utils.ViewUtils;
import com.solrinia.t2333.R;

public class BottomGVAdapter extends BaseAdapter {

	/**
	 * Tab positions, in the same order as the label array and both icon arrays; getView reads
	 * POSITION_NOTICE to decide which cell may show the dot.
	 */
	public final static int POSITION_HOME = 0;
	public final static int POSITION_FOUND = 1;
	public final static int POSITION_NOTICE = 2;
	public final static int POSITION_MINE = 3;

	Context context;
	/**
	 * Indexed by position, so the label array must not have more entries than these four icons.
	 */
	private int[] normal_img_list = { R.drawable.home_normal, R.drawable.search_normal,
			R.drawable.notice_normal,R.drawable.mine_normal };

	private int[] click_img_list = { R.drawable.home_select, R.drawable.search_select,
			R.drawable.notice_select,R.drawable.mine_select }; // 点击时的图片效果

	private String[] OPtext_list = null;
	/**
	 * Position drawn as selected; changing it redraws nothing until getView binds the cells again.
	 */
	private int selectIndex = 0;
	private int notifyCount;

	public BottomGVAdapter(Context context) {
		this.context = context;
		OPtext_list = context.getResources().getStringArray(R.array.bottom_optext_list);
	}

	public void setSelectIndex(int index) {
		selectIndex = index;
	}

	public int getCount() {
		// The label count decides how many cells are drawn; a null array gives zero cells.
		return OPtext_list != null ? OPtext_list.length : 0;
	}

	public String getItem(int position) {
		return OPtext_list[position];
	}

	public long getItemId(int position) {
		return 0;
	}

	/**
	 * A single field reused by every getView call, so it refers only to the cell currently being
	 * bound.
	 */
	private ViewHolder holder;

	public View getView(int position, View view, ViewGroup parent) {

		if (view == null) {
			LayoutInflater li = LayoutInflater.from(context);
			holder = new ViewHolder();
			view = li.inflate(R.layout.bottom_bar_item, null);
			holder.tv = (TextView) view.findViewById(R.id.bottom_tv);
			holder.img = (ImageView) view.findViewById(R.id.bottom_img);
			holder.vNotify = view.findViewById(R.id.iv_notify);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		holder.tv.setText(OPtext_list[position]);
		// Example: with selectIndex 2, position 2 gets notice_select and main_yellow text, and
		// positions 0, 1 and 3 get their normal icons in gray.
		if (position == selectIndex) {
			holder.img.setImageResource(click_img_list[position]);
			holder.tv.setTextColor(context.getResources().getColor(R.color.main_yellow));
		} else {
			holder.img.setImageResource(normal_img_list[position]);
			holder.tv.setTextColor(Color.GRAY);
		}
		// The dot shows only on position 2 and only while notifyCount is above zero; every other
		// cell has it set to GONE.
		ViewUtils.setVisibility(holder.vNotify, position == POSITION_NOTICE && notifyCount > 0 ? View.VISIBLE : View.GONE);

		return view;
	}
	
	/**
	 * Acts at once on a view made by getView, since other tags are ignored; the count is kept for
	 * getView, so a cell not laid out yet shows it too. A count of zero or below hides the dot.
	 */
	public void updateNotify(View itemView, int notifyCount) {
		this.notifyCount = notifyCount;
		if (itemView != null) {
			Object tag = itemView.getTag();
			if (tag instanceof ViewHolder) {
				ViewHolder holder = (ViewHolder) tag;
				ViewUtils.setVisibility(holder.vNotify, notifyCount > 0 ? View.VISIBLE : View.GONE);
			}
		}
	}

	private static class ViewHolder {
		TextView tv;
		ImageView img;
		View vNotify;
	}
}

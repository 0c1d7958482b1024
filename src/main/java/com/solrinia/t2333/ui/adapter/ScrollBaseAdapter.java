/*
 * Declares the count and row view methods a scrolling view needs from its adapter, with the same
 * signatures as BaseAdapter.
 */
package com.solrinia.t2333.ui.adapter;

import android.view.View;
import android.view.ViewGroup;

public interface ScrollBaseAdapter {
	public int getCount();
	public View getView(int position, View convertView, ViewGroup parent);
}

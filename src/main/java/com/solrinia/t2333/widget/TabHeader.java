/*
 * Two-tab header whose left and right titles come from XML attributes. Exactly one tab shows as
 * selected: the left one at start, then whichever was tapped. A tap fires that side's callback
 * only if one is set.
 */
package com.solrinia.t2333.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrinia.t2333.R;
import com.solrinia.t2333.utils.Constants;

public class TabHeader extends LinearLayout {

	private String leftTitle;
	private String rightTitle;
	private TextView tv_left;
	private TextView tv_right;
	
	private LeftClick left_click;
	private RightClick right_click;
	
	public TabHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// Attributes that are absent leave the titles null, so the inflated layout's own texts
		// stay.
		TypedArray array=context.obtainStyledAttributes(attrs, R.styleable.tabtitle);
		try {
			if(array.hasValue(R.styleable.tabtitle_leftTitle)){
				leftTitle=array.getString(R.styleable.tabtitle_leftTitle);
			}
			if(array.hasValue(R.styleable.tabtitle_rightTitle)){
				rightTitle=array.getString(R.styleable.tabtitle_rightTitle);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		// Recycled outside the try, so the array is returned even if reading an attribute failed.
		array.recycle();
		initView();
	}
	
	private void initView(){
		try{
			LayoutInflater.from(getContext()).inflate(R.layout.view_tab_style, this);
			tv_left=(TextView)findViewById(R.id.tab_tvleft);
			tv_right=(TextView)findViewById(R.id.tab_tvright);
			
			if(!Constants.isEmpty(leftTitle)){
				tv_left.setText(leftTitle);
			}
			if(!Constants.isEmpty(rightTitle)){
				tv_right.setText(rightTitle);
			}
			
			tv_left.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setLeftSelected(true);
					if(left_click!=null){
						left_click.Click();
					}
				}
			});
			tv_right.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {				
					setLeftSelected(false);
					if(right_click!=null){
						right_click.Click();
					}
				}
			});
			// The left tab starts selected.
			setLeftSelected(true);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Sets the two selected states to opposite values, so exactly one tab appears selected; this
	 * is only a visual state and fires no callback.
	 */
	public void setLeftSelected(boolean isselected){
		tv_left.setSelected(isselected);
		tv_right.setSelected(!isselected);
	}
	
	/**
	 * Same field as setLeft_click; the later call wins.
	 */
	public void setonLeftBtnClickListener(LeftClick leftclick){
		this.left_click=leftclick;
	}
	
	public void setonRightBtnClickListener(RightClick rightclick){
		this.right_click=rightclick;
	}
	
	public LeftClick getLeft_click() {
		return left_click;
	}

	public void setLeft_click(LeftClick left_click) {
		this.left_click = left_click;
	}

	public RightClick getRight_click() {
		return right_click;
	}

	public void setRight_click(RightClick right_click) {
		this.right_click = right_click;
	}

	public interface LeftClick{		
		public void Click();
	}
	
	public interface RightClick {		
		public void Click();
	}
}

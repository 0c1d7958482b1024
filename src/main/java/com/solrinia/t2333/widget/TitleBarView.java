/*
 * Title bar that inflates its own layout and sets it up from XML attributes for the title text,
 * the left and right button backgrounds, whether each button shows, and the right button's text.
 * Clicks on either button go to a listener registered afterwards; with none set, the click does
 * nothing. The remaining methods change the title text or its visibility later, and each checks
 * that the title view exists.
 */
package com.solrinia.t2333.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrinia.t2333.R;
import com.solrinia.t2333.utils.Constants;

public class TitleBarView extends RelativeLayout {
	
	private TextView tv_title;
	private ImageButton btn_left;
	private Button btn_right;
	private ImageView mImageTitle;
	
	private String title;
	private boolean showleft=false;
	private boolean showRight=false; 
	
	private LeftBtnClick left_click=null;
	private RightBtnClick right_click=null;
	
	private int leftResId;
	private int rightResID;
	private String rightBtnText;
	
	public TitleBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray array=context.obtainStyledAttributes(attrs, R.styleable.titlebar);
		try {
			if(array.hasValue(R.styleable.titlebar_titleB)){
				title=array.getString(R.styleable.titlebar_titleB);
			}
			if(array.hasValue(R.styleable.titlebar_leftbgID)){
				// Resource ids default to -1 and to 0 when the attribute is absent; initView
				// applies a background only when the id is above 0.
				leftResId=array.getResourceId(R.styleable.titlebar_leftbgID, -1);
			}
			
			if(array.hasValue(R.styleable.titlebar_rightbgID)){
				rightResID=array.getResourceId(R.styleable.titlebar_rightbgID, -1);
			}
			if(array.hasValue(R.styleable.titlebar_showLeftItem)){
				showleft=array.getBoolean(R.styleable.titlebar_showLeftItem, false);
			}	
			if(array.hasValue(R.styleable.titlebar_showRightItem)){
				showRight=array.getBoolean(R.styleable.titlebar_showRightItem, false);
			}	
			
			if(array.hasValue(R.styleable.titlebar_rightBtnText)){
				rightBtnText= array.getString(R.styleable.titlebar_rightBtnText);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		array.recycle();
		
		initView();
	}
	
	private void initView(){
		try{
			LayoutInflater.from(getContext()).inflate(R.layout.view_titlebar, this);
			tv_title=(TextView)findViewById(R.id.view_titlebar_tvtitle);
			
			mImageTitle=(ImageView) findViewById(R.id.view_titlebar_imgTitle);
			
			btn_left=(ImageButton)findViewById(R.id.view_titlebar_btnleft);
			btn_right=(Button)findViewById(R.id.view_titlebar_btnright);
			
			// A title text replaces the image title; with no text the image shows instead, and the
			// text view keeps its layout visibility.
			if(!Constants.isEmpty(title)){
				tv_title.setText(title);
				tv_title.setVisibility(View.VISIBLE);
			}else{
				mImageTitle.setVisibility(View.VISIBLE);
			}
			
			// These flags can only make a button visible; when false, the layout's own visibility
			// stays.
			if(showleft){ //初始化显示左边按钮
				btn_left.setVisibility(View.VISIBLE);
			}
			
			if(showRight){ //初始化显示右边按钮
				btn_right.setVisibility(View.VISIBLE);
			}
			
			if(leftResId>0){ //初始化bg
				btn_left.setBackgroundResource(leftResId);
			}
			
			if(rightResID>0){
				btn_right.setBackgroundResource(rightResID);
			}
			
			// Checked inline here, so an empty text leaves the button's layout text in place.
			if(rightBtnText!=null && !rightBtnText.isEmpty()){
				btn_right.setText(rightBtnText);
			}
			
			// 设置点击监听器	
			btn_left.setOnClickListener(new OnClickListener() { 
				@Override
				public void onClick(View v) {
					if(left_click!=null){
						left_click.btnClick();
					}
				}
			});
			
			btn_right.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(right_click!=null){
						right_click.btnClick();
					}
				}
			});
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Listeners are looked up at click time, so setting one after inflation takes effect on the
	 * next tap.
	 */
	public void setonLeftBtnClickListener(LeftBtnClick leftclick){
		this.left_click=leftclick;
	}
	
	public void setonRightBtnClickListener(RightBtnClick rightclick){
		this.right_click=rightclick;
	}
	
	public boolean isTitleShow(){
		// False before inflation has found the title view, and also false when it is only
		// invisible or gone.
		return tv_title != null && tv_title.getVisibility()== View.VISIBLE;
	} 
	
	public interface LeftBtnClick{
		public void btnClick();
	}
	
	public interface RightBtnClick{
		public void btnClick();
	}
	
	public void setTitleTxt(String msg){
		if(tv_title!=null){
			tv_title.setText(msg);
		}
	}
	
	public void setTitleTxt(int msg){
		if(tv_title!=null){
			tv_title.setText(msg);
		}
	}
	
	public void hideTv_title(){
		// Checks visibility first so nothing changes when the title is already gone.
		if(tv_title!=null && tv_title.getVisibility()!=View.GONE){
			tv_title.setVisibility(View.GONE);
		}
	}
	
	public void showTv_title(){
		if(tv_title!=null && tv_title.getVisibility()!=View.VISIBLE){
			tv_title.setVisibility(View.VISIBLE);
		}
	}
}

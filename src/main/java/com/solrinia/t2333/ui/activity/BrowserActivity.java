/*
 * Shows posts handed over in the intent as a full-screen pager that opens at a given position. The
 * adapter builds one BrowserView per post, and a tap on any page toggles the header and footer
 * bars. Page changes, the first display and deletions all go through initHideData, which keeps
 * mIndex, the operation menu and the description text on the post being shown. A deletion edits
 * mPostList in place and then rebuilds the pages, so the list, the adapter count and mIndex must
 * change together.
 */
package com.solrinia.t2333.ui.activity;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrinia.t2333.R;
import com.solrinia.t2333.bean.Post;
import com.solrinia.t2333.manager.UserManager;
import com.solrinia.t2333.utils.CToast;
import com.solrinia.t2333.widget.BrowserView;
import com.solrinia.t2333.widget.CViewPager;
import com.solrinia.t2333.widget.OperationView;
import com.solrinia.t2333.widget.PopWindows_Report;

import java.util.Iterator;
import java.util.List;

public class BrowserActivity extends ParentActivity implements View.OnClickListener{
	private LinearLayout mHeader;
	private RelativeLayout mFooter;
	private CViewPager mViewPager;
	private Browser_Adapter mAdapter;
	private TextView mTV_Detail,mTv_Desc;
	private ImageButton mImage_Close;
	private OperationView mOPView;
	
	/**
	 * Posts read from the "plist" extra. The adapter counts and builds pages from this list, and
	 * deletions shrink it in place.
	 */
	private List<Post> mPostList;
	/**
	 * Position of the post on screen. It starts from the "index" extra, and initHideData then
	 * keeps it in step.
	 */
	private int mIndex;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_browser);
		
		// Both extras are read before InitViews, because the pager and the first initHideData call
		// need the list and the start index.
		Bundle bundleObject= getIntent().getExtras();
		mPostList = bundleObject.getParcelableArrayList("plist");
		mIndex = bundleObject.getInt("index");
		
		InitViews();

	}

	private void InitViews() {
		mViewPager = (CViewPager) findViewById(R.id.browser_vpager);
		
		mHeader = (LinearLayout) findViewById(R.id.browser_header);
		mHeader.setOnClickListener(this);
		mFooter = (RelativeLayout) findViewById(R.id.browser_footer);
		mFooter.setOnClickListener(this);
		mOPView = (OperationView) findViewById(R.id.browser_op);
		// When only one post is left, deleting it closes the screen. Otherwise the post is removed
		// and the pager shows the next post, or the previous one when the deleted post was last.
		mOPView.setmDeletePostListener(new PopWindows_Report.OnDeleteEvent<Post>() {

			@Override
			public void onDelete(Post post) {
				if(mPostList.size() == 1){
					//直接关闭
					finish();
				}else{	
					// Example with 3 posts: deleting at index 0 stays at 0, where the next post
					// comes once the deleted one is removed, and deleting at index 2 moves to 1.
					// A post before the shown one (its menu opened before a swipe) moves it down one.
					int deleted = mPostList.indexOf(post);
					if((deleted >= 0 && deleted < mIndex) || mIndex+1 >= mPostList.size()){
						mIndex--;
					}
					//获取下一个确认可以拿到数据
					if(mIndex >= 0 && mIndex < mPostList.size()){
						if(mPostList.remove(post)){
							//再移除一个id相同的条目
							for (Iterator<Post> iter = mPostList.iterator(); iter.hasNext();) {
								Post p = iter.next();
								if (p.getId().equals(post.getId())) {
									iter.remove();
									break;
								}
							}	
						}
						// Tells the pager that the list shrank, so getCount matches the list
						// again and every page is built anew.
						mAdapter.notifyDataSetChanged();
						// setCurrentItem may not report onPageSelected when the page number stays
						// the same, such as after deleting the first post. So initHideData is
						// called directly to bind the post that moved into this slot.
						mViewPager.setCurrentItem(mIndex);
						initHideData(mIndex);
					}else{
						finish();
					}
				}
					
			}
		});
		
		mTv_Desc = (TextView) findViewById(R.id.browser_tvDesc);
		mTv_Desc.setOnClickListener(this);
		mTV_Detail = (TextView) findViewById(R.id.browser_tvDetail);
		mImage_Close = (ImageButton) findViewById(R.id.browser_btnClose);
		mImage_Close.setOnClickListener(this);
		
		
		mAdapter = new Browser_Adapter();
		mViewPager.setAdapter(mAdapter);
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				initHideData(position);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		// The pager starts on page 0, so only a later start index needs setCurrentItem. Either
		// way, the first post's menu and text are bound directly.
		if(mIndex == 0){
			initHideData(0);
		}else{
			mViewPager.setCurrentItem(mIndex);
			initHideData(mIndex);
		}
	}
	
	/**
	 * Binds the post at index to the operation menu, so its actions apply to that post. It also
	 * fills the description into both text views and leaves the detail view hidden. The index must
	 * lie inside mPostList.
	 */
	private void initHideData(int index){
		mIndex = index;
		mOPView.setmPost(mPostList.get(index));
		mTv_Desc.setText(mPostList.get(index).getDesc());
		mTV_Detail.setText(mPostList.get(index).getDesc());
		mTV_Detail.setVisibility(View.GONE);
	}
	
    private View createViewForPosition(int position) {
    	BrowserView view = new BrowserView(this);
    	// A post flagged not-safe-for-work shows a placeholder instead of its image unless a user
    	// is logged in. Otherwise the image is loaded from its download URL with its mime type.
    	if(mPostList.get(position).isWork_not_seen() && !UserManager.getInstance().hasLogin() ){
    		view.ShowNotSafeForWork();
    	}else{
    		view.ShowImage(mPostList.get(position).getDwUrl(), mPostList.get(position).getMime_type());
    	}
    	view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toggleBarHideShow();
			}
		});
        return view;
    }
    
    private void toggleBarHideShow() {
        // A hidden header means the bars are hidden, so the tap shows them; otherwise it hides
        // them.
        updateNavigationBar(mHeader.getVisibility() == View.GONE);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void updateStatusBar(boolean shouldShow) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            View decorView = getWindow().getDecorView();

            int flag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            if (!shouldShow) {
                flag |= View.SYSTEM_UI_FLAG_LOW_PROFILE
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE;
            }

            decorView.setSystemUiVisibility(flag);
        }
    }

    /**
     * Header and footer follow shouldShow, while the detail text stays hidden in both cases.
     */
    private void updateNavigationBar(boolean shouldShow) {
        if (shouldShow) {
            mHeader.setVisibility(View.VISIBLE);
            mFooter.setVisibility(View.VISIBLE);
            mTV_Detail.setVisibility(View.GONE);
        } else {
            mHeader.setVisibility(View.GONE);
            mFooter.setVisibility(View.GONE);
            mTV_Detail.setVisibility(View.GONE);
        }
    }
    
    public class Browser_Adapter extends PagerAdapter{

		@Override
		public int getCount() {
			return mPostList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as its key, so identity is the match.
			return view == object;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			View view = (View) object;
			container.removeView(view);
		}
		
		// Pages show posts by position, so none is kept after the list changes.
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Called for each page the pager needs, including the rebuild after
			// notifyDataSetChanged. The view is added at full size and returned as the key that
			// destroyItem later removes.
			View view = createViewForPosition(position);
	
			container.addView(view,  ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

			return view;
		}
		
    }

	@Override
	public void onClick(View v) {
		switch(v.getId()){ 
		case R.id.browser_btnClose:
			finish();
			break;
		case R.id.browser_tvDesc:
			// Shows the description of the post at mIndex in a centred toast.
			CToast.ShowCenter(mPostList.get(mIndex).getDesc());
			break;
		}
	}
}

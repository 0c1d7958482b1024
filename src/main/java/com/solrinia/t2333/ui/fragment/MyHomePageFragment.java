/*
 * Shows a user's home page: a header with avatar, name and description above two paged post lists,
 * one for the "all_except" activity type and one for "upload". onInitView builds both lists, then
 * decides whose page it is from the preset id and name (the logged-in user, a known id, or a name
 * first resolved to an id) and only then starts loading, since the list providers read mUserId.
 * Each provider shows database rows first, pages from the server by the last post's review date,
 * and on refresh mirrors the first page into the database. An upload listener given to the host
 * activity adds a finished upload to the upload tab and stores it.
 */
package com.solrinia.t2333.ui.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.solrinia.core.ThreadPoolManager;
import com.solrinia.core.http.IRequest;
import com.solrinia.core.http.RequestListener;
import com.solrinia.core.http.cache.SimpleBatchRequestListener;
import com.solrinia.core.utils.LogUtils;
import com.solrinia.t2333.R;
import com.solrinia.t2333.application.AppPreference;
import com.solrinia.t2333.bean.ActiveList;
import com.solrinia.t2333.bean.Post;
import com.solrinia.t2333.bean.UserActive;
import com.solrinia.t2333.bean.UserInfo;
import com.solrinia.t2333.db.DBHelperManager;
import com.solrinia.t2333.db.DatabaseUtils;
import com.solrinia.t2333.db.PostDBHelper;
import com.solrinia.t2333.db.UserActiveDBHelper;
import com.solrinia.t2333.frescoUtil.FrescoUtil;
import com.solrinia.t2333.http.IDataProvider;
import com.solrinia.t2333.http.RequestClient;
import com.solrinia.t2333.manager.UserCacheManager;
import com.solrinia.t2333.manager.UserManager;
import com.solrinia.t2333.ui.activity.MyHomePageActivity;
import com.solrinia.t2333.ui.adapter.MyHomePageAdapter;
import com.solrinia.t2333.utils.Constants;
import com.solrinia.t2333.utils.ListUtils;
import com.solrinia.t2333.widget.LoadingDialog;
import com.solrinia.t2333.widget.PostListLayout;
import com.solrinia.t2333.widget.PushUpLayout;
import com.solrinia.t2333.widget.Share_Dialog_Uploaded;
import com.solrinia.t2333.widget.TitleBarView;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class MyHomePageFragment extends BaseTabFragment<PostListLayout<ActiveList, UserActive>> implements PushUpLayout.OnScrollChangeListener, View.OnClickListener {

    /**
     * These type strings are sent to the activity-list request, and whether the type equals
     * TAG_ORIGIN also picks the flag passed to listActive for local rows; TAG_ORIGIN doubles as
     * the log tag in onInitView.
     */
    public static final String TAG_DYNAMIC = "all_except";
    public static final String TAG_ORIGIN = "upload"; // 原创

    /**
     * Must be set through setUserId or setUserName before onInitView runs, because that method
     * reads them once to choose whose page to load.
     */
    private String mUserId;
    private SimpleDraweeView mAvatar;
    private TextView  mHintTv;
    private TextView  mNameTv;
    private int maxPushHeightLimit;
    /**
     * Indexed with POSITION_TAB_LEFT and POSITION_TAB_RIGHT elsewhere, so the order initPager adds
     * the lists in must match those positions: dynamic list first, upload list second.
     */
    List<PostListLayout<ActiveList, UserActive>> mItems = new ArrayList<PostListLayout<ActiveList, UserActive>>();
    private TitleBarView mTitle;
    private View mLlUserDetail;
    private String mUserName;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_home_page;
    }

    public void setUserId(String userId){
        mUserId = userId;
    }

    public void setUserName(String userName){
        mUserName = userName;
    }

    @Override
    protected void onInitView(View view) {
        super.onInitView(view);
        mAvatar = (SimpleDraweeView) view.findViewById(R.id.mine_item_userImg);
        mHintTv=(TextView)view.findViewById(R.id.mine_item_tvUserInfo);
        mNameTv=(TextView)view.findViewById(R.id.mine_item_tvUserName);
        mTitle = (TitleBarView) view.findViewById(R.id.titlebar);
        mTitle.hideTv_title();
        mLlUserDetail = view.findViewById(R.id.mine_item_userInfo);
        mNameTv.setText("");
        mHintTv.setText("");

        int height = mRes.getDimensionPixelSize(R.dimen.user_header_height);
        // The title switch point is nine tenths of the header height, e.g. a 200 px header gives a
        // limit of 180 px, while the push height itself stays the full 200.
        maxPushHeightLimit = height*9/10;
        setMaxPushHeight(height);
        mTitle.setonLeftBtnClickListener(new TitleBarView.LeftBtnClick() {
            @Override
            public void btnClick() {
                getActivity().onBackPressed();
            }
        });

        initPager();
        // This is the own-page case: no id or name given, or a logged-in user whose id or name
        // matches. The id is replaced with the logged-in one and the header is filled from local
        // user info without a request.
        if((mUserId==null && mUserName==null)||(UserManager.getInstance().hasLogin()&& (UserManager.getInstance().getUserId().equals(mUserId) ||UserManager.getInstance().getUserInfo().getName().equals(mUserName))) ){
			  mUserId =  UserManager.getInstance().getUserId();
				LogUtils.e(TAG_ORIGIN, mUserId + "*");
	            initPostData();
	            showAvatar(UserManager.getInstance().getUserId());
	            updateUserView(UserManager.getInstance().getUserInfo());

        }else if(mUserId!=null){
			 LogUtils.e(TAG_ORIGIN, mUserId + "**");
				initPostData();
	            showAvatar(mUserId);
				UserCacheManager.requestUserInfoByUid(mUserId,new SimpleBatchRequestListener<UserInfo>(){
					@Override
					public void onSingleDataArrived(int statusCode, UserInfo value, Object tag) {
						if(HttpURLConnection.HTTP_OK== statusCode && value != null){
							updateUserView(value);
						}
					}
				}, mUserName);
        }else if(mUserName!=null){
			mNameTv.setText(mUserName);
			mTitle.setTitleTxt(mUserName);
			UserCacheManager.requestUserInfoByName(mUserName, new SimpleBatchRequestListener<UserInfo>() {

                @Override
                public void onSingleDataArrived(int statusCode, UserInfo value, Object tag) {
                    if(HttpURLConnection.HTTP_OK == statusCode && value != null){
                        // Setting the id first matters because initPostData leads to requestPosts
                        // and getLocalData, which both build their queries from mUserId.
                        setUserId(value.getId());
						showAvatar(value.getId());
						 
						LogUtils.d(TAG_ORIGIN,mUserId + "***");
						initPostData();
                        updateUserView(value);
                    }
                }

            },mUserName);
		}

    }

    /**
     * Null name or description become empty text, and the description line is hidden when empty so
     * no blank row remains under the name.
     */
    private void updateUserView(UserInfo info){
        mNameTv.setText(info.getName() == null ? "" : info.getName());
        mHintTv.setText(info.getDesc() == null ? "" : info.getDesc());
        mTitle.setTitleTxt(info.getName() == null ? "" : info.getName());
        mHintTv.setVisibility(TextUtils.isEmpty(info.getDesc()) ? View.GONE : View.VISIBLE);
    }

    private void showAvatar(String uid) {
        // Asks RequestClient for a 350x350 thumbnail URL of the user's avatar, so only the uid is
        // needed, not a full UserInfo.
        String avatarUrl = RequestClient.getThumAvatar(uid, "350x350").toString();
        mAvatar.setImageURI(Uri.parse(avatarUrl));

    }

    private void initPager() {

        PostListLayout<ActiveList, UserActive> dynamicLv = new PostListLayout<ActiveList, UserActive>(getActivity());
        dynamicLv.setAdapter(new MyHomePageAdapter(getActivity(), null));
        dynamicLv.setDataProvider(new ActivityDataProvider(TAG_DYNAMIC));
        dynamicLv.initEmptyContent(R.color.white, 0, R.string.post_empty_title, R.string.post_empty_desc);

        // Pull-to-refresh is turned off on both lists; they load through initData and load-more
        // instead.
        dynamicLv.getListView().disablePullRefresh();

		ActivityDataProvider originProvider = new ActivityDataProvider(TAG_ORIGIN);
		PostListLayout<ActiveList, UserActive> originLv = new PostListLayout<ActiveList, UserActive>(getActivity());
		originLv.setAdapter(new MyHomePageAdapter(getActivity(), null));
		originLv.setDataProvider(originProvider);
		originLv.initEmptyContent(R.color.white, 0, R.string.post_empty_title, R.string.post_empty_desc);
		originLv.getListView().disablePullRefresh();

		mItems.add(dynamicLv);
        mItems.add(originLv);
        setPagers(mItems);

        ((MyHomePageActivity)getActivity()).setUploadFileListener(mUploadFileListener);

		// When the host activity carries a just-uploaded post, it is placed in the upload tab as a
		// UserActive and that tab is opened; the provider flag then stops a server refresh from
		// running for that tab.
		Post newPost = ((MyHomePageActivity)getActivity()).getUploadPost();
		if(newPost == null) {
            selectTab(POSITION_TAB_LEFT);
		}
		else {
			UserActive active = new UserActive();
			active.setPost(newPost);
			active.setUser_id(newPost.getUser_id());
			active.setId(newPost.getId());
			originLv.setNewPost(active);
			originProvider.setUserUpload(true);
			selectTab(POSITION_TAB_RIGHT);
		}
    }

    /**
     * Handles the reply to an upload. The loading dialog is dismissed before the visibility check,
     * so it closes even when the fragment is no longer visible.
     */
    RequestListener<Post> mUploadFileListener = new RequestListener<Post>() {
        @Override
        public void onResponse(int statusCode, final Post value, Object tag) {

        	LoadingDialog.dismiss();
        	if (!isVisible()) {
                return;
            }

            // On 200 with a body, the share prompt appears only while the REMIND_SHARE_UPLOADED
            // preference is on.
            if (HttpURLConnection.HTTP_OK == statusCode && value != null) {

            	/*
            	 * 添加分享提示.
            	 */
            	if (AppPreference.REMIND_SHARE_UPLOADED.get()) {

					Share_Dialog_Uploaded sd = new Share_Dialog_Uploaded(getActivity());
					sd.requestWindowFeature(Window.FEATURE_NO_TITLE);
					sd.setmPost(value);
					sd.show();
				}

                // 获取图片实际比例, 重新设置图片url
                value.getRatioAndSetThumUrl();
                if (value.getResUrl() != null) {
                    // Evicting the resource URL from Fresco's cache makes the image load again
                    // instead of a cached copy under the same URL.
                    FrescoUtil.evictFromCache(value.getResUrl());
                }
                // The activity entry is marked as uploaded and copies the post's dates; it
                // replaces the pending entry in the upload tab before the database write, so the
                // screen does not wait on storage.
                final UserActive active = new UserActive();
                active.setPost(value);
                active.setUser_id(value.getUser_id());
                active.setId(value.getId());
                active.setiUploaded(true);
                active.setModDate(value.getMod_date());
                active.setCreateDate(value.getCreateDate());

                mItems.get(POSITION_TAB_RIGHT).updateNewPost(active);
                // Both records are written on the database handler thread, off the UI thread; the
                // final value and active are captured by the Runnable.
                ThreadPoolManager.getDatabaseHandler().post(new Runnable() {

                    @Override
                    public void run() {
                        UserActiveDBHelper activityHelper = DBHelperManager.getInstance().getUserActiveDBHelper();
                        PostDBHelper postHelper = DBHelperManager.getInstance().getPostDBHelper();
                        activityHelper.updateOrCreate(active);
                        postHelper.updateOrCreate(value);
                    }
                });

            }
        }
    };

    private void initPostData() {

        // Must run after initPager has filled mItems; before that the loop does nothing.
        for (PostListLayout<ActiveList, UserActive> postListLayout : mItems) {
            postListLayout.initData();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onScrollChanged(int scrollX, int scrollY, int oldScrollX,
            int oldScrollY) {
        // Negative offsets are ignored, so overscroll leaves the title as it is. With a limit of
        // 180, scrollY 180 shows the name and 179 hides it.
        if(scrollY >= 0){
			if(scrollY >= maxPushHeightLimit){
				showTitleUserName(true);
			}else{
				showTitleUserName(false);
			}
        }
    }

    /**
     * Views change only when the wanted state differs from the title's current state, so repeated
     * scroll events with the same result do nothing. The title name and header details are always
     * shown in turn, never together.
     */
    private void showTitleUserName(boolean isShow){
        boolean isNowShow = mTitle.isTitleShow();
        if(isShow!=isNowShow){
            if(isShow){
                mTitle.showTv_title();
				mLlUserDetail.setVisibility(View.INVISIBLE);
            }else{
                mTitle.hideTv_title();
				mLlUserDetail.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Data source for one tab, keyed by its activity type. Refresh fetches from offset 0,
     * load-more continues from the last post's review date, and local data comes from the
     * database.
     */
    private class ActivityDataProvider implements IDataProvider<ActiveList> {

        private String mType;
        /**
         * Set only for the upload tab when the page opens with a fresh upload.
         */
        private boolean isUserUpload;

        public ActivityDataProvider(String type) {
            mType = type;
            this.isUserUpload = false;
        }

        public void setUserUpload(boolean isUserUpload) {
            this.isUserUpload = isUserUpload;
        }

        @Override
        public void onRefreshData(final RequestListener<ActiveList> listener, Object tag) {
        	// In that case no request is made and the listener is not called, so the upload list
        	// keeps the entry set by setNewPost.
        	if(TAG_ORIGIN.equals(mType) && isUserUpload)
        		return;
        	else
                requestPosts(0, new RequestListener<ActiveList>() {
                    @Override
                    public void onResponse(int statusCode, ActiveList value, Object tag) {
                        if (HttpURLConnection.HTTP_OK == statusCode && value != null) {
                            // Only a successful, non-empty page (limit above 0) is synced to the
                            // database; the caller's listener still gets every reply, failures
                            // included.
                            if (value.getLimit() > 0) {
                                onGetNewData(value);
                            }
                        }
                        listener.onResponse(statusCode, value, tag);
                    }
                }, tag);
        }

        @Override
        public void onLoadMoreData(RequestListener<ActiveList> listener, Object tag) {
            // Without a last post the cursor is 0, the same start as a refresh.
            requestPosts(getLastPostTime(mType), listener, tag);
        }

        private void requestPosts(long startPos, RequestListener<ActiveList> listener, Object tag) {
            IRequest request = RequestClient.createUserActivityListRequest(mUserId, mType, startPos, Constants.DEFAULT_PAGE_SIZE);
            request.execute(ActiveList.class, tag, listener);
        }

        @Override
        public boolean hasLocalData() {
            // Always true, so the list always asks for database rows before or besides the server.
            return true;
        }

        @Override
        public ActiveList getLocalData() {
            ActiveList activeList = new ActiveList();
            List<UserActive> list = DBHelperManager.getInstance().getUserActiveDBHelper().listActive(mUserId, TAG_ORIGIN.equals(mType));
            activeList.setActs(list);
            // A null list from the database gives limit 0, and that null list is still set as the
            // acts.
            activeList.setLimit(list==null?0:list.size());
            return activeList;
        }

        public void onGetNewData(final ActiveList data) {
            // The sync runs through DatabaseUtils.handleDatabase instead of on the network
            // callback.
            DatabaseUtils.handleDatabase(new Runnable() {
                @Override
                public void run() {
                    syncRemoteData(data.getDataList());
                }
            });
        }

        /**
         * 更新数据之前, 需要做数据同步, 把本地的数据同服务器上的数据进行一次对比, 如果在本地有存在, 但是服务器返回的列表中不存在某条数据, 需要在本地删除这些数据.
         * 
         * @param dataList
         */
        protected void syncRemoteData(List<UserActive> dataList) {

            UserActiveDBHelper activityHelper = DBHelperManager.getInstance().getUserActiveDBHelper();
            PostDBHelper postHelper = DBHelperManager.getInstance().getPostDBHelper();

            // Each remote entry is tied to the page's user id, and its post, if any, is stored
            // before the activity rows are compared.
            for (UserActive activity : dataList) {
                activity.init(mUserId);

                if (activity.getPost() != null)
                    postHelper.updateOrCreate(activity.getPost());
            }

            List<UserActive> local = activityHelper.listActive(mUserId, TAG_ORIGIN.equals(mType));
            if (!ListUtils.isEmpty(local)) {
                List<UserActive> deleteList = new LinkedList<UserActive>();

                for (UserActive localActive : local) {

                    boolean found = false;

                    // Local rows with an empty id are never compared or deleted.
                    if (!TextUtils.isEmpty(localActive.getId())) {

                        for (UserActive remoteActive : dataList) {
                            // Matching is by id only; the scan does not stop at the first match.
                            if (localActive.getId().equals(remoteActive.getId())) {
                                // 找到, 则去比较具体的数据
                                handleArrivedData(localActive, remoteActive);
                                found = true;
                            }
                        }

                        if (!found) {
                            // 没有找到, 则需要删除本地的数据
                            deleteList.add(localActive);

                            // Unmatched rows are deleted from the activity table at once. The post
                            // with the same id is deleted only when its home tag is 0, so posts
                            // with another home tag stay stored.
                            activityHelper.deleteById(localActive.getId());

                            if (localActive.getPost() != null && localActive.getPost().getHomeTag() == 0) {
                                postHelper.deleteById(localActive.getId());
                            }
                        }
                    }
                }

                if (!ListUtils.isEmpty(deleteList)) {
                    local.removeAll(deleteList);
                }
            }

            // After deletions, every remote entry is written as an update or insert, so entries
            // new on the server appear locally.
            activityHelper.updateOrCreateList(dataList);
        }

        private void handleArrivedData(UserActive localActive, UserActive remoteActive) {

        }

    }


    @Override
    protected int getPushUpLayoutId() {
        return R.id.pul_content;
    }

    @Override
    protected int getCViewPagerId() {
        return R.id.fl_content;
    }

    @Override
    public void onClick(View v) {

    }

    
    private long getLastPostTime(final String type) {
        long lastTime = 0;
        // The upload type reads the right tab and every other type reads the left tab; the cursor
        // is the last post's review date, or 0 when that entry has no post.
        int position = TAG_ORIGIN.equals(type)?POSITION_TAB_RIGHT:POSITION_TAB_LEFT;
        if (mItems.get(position).getLastPost() != null) {
            Post post = mItems.get(position).getLastPost().getPost();
            lastTime = post != null ? post.getReview_date() : 0;
        }

        return lastTime;
    }

    @Override
    public PushUpLayout.PushStateProvider getPushStateProvider(final int pos){
        return new PushUpLayout.PushStateProvider() {
            @Override
            public boolean isContentOnTop() {


                // An index past the list count counts as on top, so the push-up layout may move; a
                // null entry counts as not on top.
                if(mItems == null || mItems.size() <= pos){
                    return true;
                }

                if(mItems.get(pos) == null){
                    return false;
                }

                View firstVisibleChild = mItems.get(pos).getListView().getChildAt(0);
                if(firstVisibleChild != null){
                    // The list is at the top only when its first row is shown and starts exactly
                    // at offset 0.
                    return mItems.get(pos).getListView().getFirstVisiblePosition() == 0 && firstVisibleChild.getTop() == 0;
                }
                // A list with no child views yet, such as an empty one, is treated as not on top.
                return false;
            }
        };
    }

    @Override
    public String getFragmentName() {
        return "MyHomePageFragment";
    }
}

/*
 * Shows a paged post list from one of three sources: a keyword search, a category, or the
 * don't-see-in-work list. newInstance packs the key, category and flag into arguments, and
 * onCreate unpacks them into fields. requestPosts picks the server request from those fields.
 * HomePostListLayout drives refresh and load-more through the IDataProvider callbacks, while
 * onLoadData performs the first load itself and reports whether anything arrived. No local cache
 * is offered.
 */
package com.solrinia.t2333.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.solrinia.core.helper.IRequestFragment;
import com.solrinia.core.http.IRequest;
import com.solrinia.core.http.RequestListener;
import com.solrinia.t2333.R;
import com.solrinia.t2333.bean.Post;
import com.solrinia.t2333.bean.PostList;
import com.solrinia.t2333.http.IDataProvider;
import com.solrinia.t2333.http.RequestClient;
import com.solrinia.t2333.utils.Constants;
import com.solrinia.t2333.widget.EmptyContentView;
import com.solrinia.t2333.widget.HomePostListLayout;
import com.solrinia.t2333.widget.PopWindows_Upload;

import java.net.HttpURLConnection;

public class SearchResultFragment extends BaseHomeFragment implements IRequestFragment, IDataProvider<PostList>,
        View.OnClickListener {
    private static final String EXTRA_CATEGORY_ID = "category_id";
    private static final String EXTRA_CATEGORY_NAME = "category_name";
    private static final String EXTRA_DONT_SEE_IN_WORK = "dont_see_in_work";

    private static final String EXTRA_SEARCH_KEY = "search_key";

    private HomePostListLayout mHomePostListLayout;
    private TextView mTvKeys;
    private View mVBack;
    private String mSearchKey;
    private String mCategoryId;
    private String mCategoryName;
    private View mVUpload;
    private PopWindows_Upload mUploadPopWindows;
    private boolean mIsDontSeeInWork;

    /**
     * An empty search key or category id is left out of the bundle, so onCreate reads it back as
     * null; the category name is stored only together with a category id.
     */
    public static SearchResultFragment newInstance(String searchKey, String categoryId, String categoryName, boolean isDontSeeInWork) {
        Bundle args = new Bundle();
        if (!TextUtils.isEmpty(searchKey)) {
            args.putString(EXTRA_SEARCH_KEY, searchKey);
        } 
        if (!TextUtils.isEmpty(categoryId)) {
            args.putString(EXTRA_CATEGORY_ID, categoryId);
            args.putString(EXTRA_CATEGORY_NAME, categoryName);
        }
        args.putBoolean(EXTRA_DONT_SEE_IN_WORK, isDontSeeInWork);
        SearchResultFragment fragment = new SearchResultFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        mSearchKey = args.getString(EXTRA_SEARCH_KEY);
        mCategoryId = args.getString(EXTRA_CATEGORY_ID);
        mCategoryName = args.getString(EXTRA_CATEGORY_NAME);
        mIsDontSeeInWork = args.getBoolean(EXTRA_DONT_SEE_IN_WORK);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.search_result_layout;
    }

    @Override
    protected void onInitView(View rootView) {
        super.onInitView(rootView);
        mHomePostListLayout = (HomePostListLayout) rootView.findViewById(R.id.v_post_list);
        mHomePostListLayout.setDataProvider(this);
        // The don't-see-in-work flag is also passed to the list adapter through setSeeAllAnyway.
        mHomePostListLayout.getPostListAdapter().setSeeAllAnyway(mIsDontSeeInWork);
        mTvKeys = (TextView) rootView.findViewById(R.id.tv_keys);
        mVBack = rootView.findViewById(R.id.iv_back);
        mVBack.setOnClickListener(this);
        mVUpload = rootView.findViewById(R.id.btn_upload);
        mVUpload.setOnClickListener(this);
        initEmptyView(rootView);
        // Must run after mTvKeys is found. The title shows the search key, or the category name
        // when there is no key.
        updateTitle();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The upload popup needs the activity, so it is built here; onClick relies on it existing
        // before the upload button is pressed.
        mUploadPopWindows = new PopWindows_Upload(getActivity());
    }

    private void updateTitle() {
        if (!TextUtils.isEmpty(mSearchKey)) {
            mTvKeys.setText(mSearchKey);
        }else{
            mTvKeys.setText(mCategoryName);
        }
    }

    @Override
    public void onLoadData() {
        requestPosts(0, new RequestListener<PostList>() {

            @Override
            public void onResponse(int statusCode, PostList value, Object tag) {
                boolean isDataAvailable = false;
                // A non-200 status reports no data and leaves the list as it was. On 200, data
                // counts as available only when the limit is above 0, and the list is set either
                // way.
                if (statusCode != HttpURLConnection.HTTP_OK) {
                    getRequestExecutor().onDataArrived(isDataAvailable);
                } else {
                    isDataAvailable = value.getLimit() > 0;
                    getRequestExecutor().onDataArrived(isDataAvailable);
                    mHomePostListLayout.setPostList(value);
                }
            }
        }, null);
    }

    @Override
    public void onRefreshData(RequestListener<PostList> listener, Object tag) {
        requestPosts(0, listener, tag);
    }

    @Override
    public void onLoadMoreData(RequestListener<PostList> listener, Object tag) {
        // Load-more pages by the review date of the last shown post; with no post it falls back to
        // 0, the same start as a refresh.
        long reviewDate = 0;
        Post post = mHomePostListLayout.getLastPost();
        if (post != null) {
            reviewDate = post.getReview_date();
        }
        requestPosts(reviewDate, listener, tag);
    }

    private void requestPosts(long startPos, RequestListener<PostList> listener, Object tag) {
        IRequest request = null;
        // The flag takes priority, then a non-empty search key (narrowed by the category id, which
        // may be null), and otherwise the plain category listing.
        if (mIsDontSeeInWork) {
            request = RequestClient.getDontSeePostListRequest(startPos, Constants.DEFAULT_PAGE_SIZE);
        } else if (!TextUtils.isEmpty(mSearchKey)) {
            request = RequestClient.searchPostList(mSearchKey, mCategoryId, startPos, Constants.DEFAULT_PAGE_SIZE);
        } else {
            request = RequestClient.getCatPostListRequest(startPos, Constants.DEFAULT_PAGE_SIZE, mCategoryId);
        }
        request.execute(PostList.class, tag, listener);
    }

    @Override
    public void onClick(View v) {
        if (v == mVBack) {
            gotoBack();
        } else if (v == mVUpload) {
            // The popup is primed with the current flag and category before being shown over the
            // root view.
            mUploadPopWindows.setInitData(mIsDontSeeInWork, mCategoryId);
            mUploadPopWindows.show(getRootView());

        }

    }

    @Override
    public PostList getLocalData() {
        return null;
    }

    @Override
    public String getFragmentName() {
        return "SearchResultFragment";
    }
    
    @Override
    public boolean hasLocalData() {
        return false;
    }

    private void initEmptyView(View rootView) {
        EmptyContentView emptyView = (EmptyContentView) rootView.findViewById(R.id.layout_empty_data);
        emptyView.setEmptyContent(R.drawable.search_no_result, R.string.no_result_found, 0);
    }
}

/*
 * Shows a grid of search categories plus a text search box, both of which open
 * SearchResultFragment. Categories come from CacheDataRequestManager into onResponse. A local
 * "don't see in work" entry with sequence number 100 is then added, and the list is sorted by
 * Category's own ordering before binding. That extra entry is recognised only by its fixed id,
 * shows a bundled icon instead of a server one, and requires login before its results open. A
 * TextWatcher enables the search button and the clear icon only while text is present.
 */
package com.solrinia.t2333.ui.fragment;

import android.net.Uri;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.solrinia.core.helper.IRequestFragment;
import com.solrinia.core.http.RequestListener;
import com.solrinia.core.utils.ViewUtils;
import com.solrinia.t2333.R;
import com.solrinia.t2333.bean.Category;
import com.solrinia.t2333.bean.CategoryList;
import com.solrinia.t2333.http.RequestClient;
import com.solrinia.t2333.manager.CacheDataRequestManager;
import com.solrinia.t2333.manager.UserManager;
import com.solrinia.t2333.ui.activity.LoginActivity;
import com.solrinia.t2333.utils.InputMethodUtils;
import com.solrinia.t2333.utils.ListUtils;

import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.List;

public class FoundFragment extends BaseHomeFragment implements IRequestFragment, RequestListener<CategoryList>,
        AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Sequence number for the added entry; where it lands after sorting depends on Category's
     * compareTo.
     */
    private static final int SEQ_NUM_DONT_SEE_IN_WORK = 100;

    private GridView mGvCategory;
    private CategoryAdapter mAdapter;
    private List<Category> mCategoryList;
    private int mCategorySize;
    private EditText mEtSearch;
    private TextView mTvStartSearch;
    private View mVClear;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_found;
    }

    @Override
    protected void onInitView(View rootView) {
        super.onInitView(rootView);
        mGvCategory = (GridView) rootView.findViewById(R.id.gv_categroy);
        mEtSearch = (EditText) rootView.findViewById(R.id.et_search_input);
        mTvStartSearch = (TextView) rootView.findViewById(R.id.tv_search_it);
        mVClear = rootView.findViewById(R.id.iv_search_clear);
        // TextWatch
        mEtSearch.addTextChangedListener(mEditTextWatcher);
        mTvStartSearch.setOnClickListener(this);
        mVClear.setOnClickListener(this);

        mCategorySize = getActivity().getResources().getDimensionPixelSize(R.dimen.category_size);
    }

    @Override
    public void onLoadData() {
        // The answer arrives in onResponse through this fragment as listener.
        CacheDataRequestManager.getCategoryListRequest().requestData(this, null);
    }

    @Override
    public void onResponse(int statusCode, CategoryList value, Object tag) {
        // An answer arriving after the fragment was detached is dropped.
        if (!isAdded()) {
            return;
        }
        // A non-200 answer is reported to the request executor as a failure, and the value is not
        // read.
        if (statusCode != HttpURLConnection.HTTP_OK) {
            getRequestExecutor().onDataArrived(false);
            return;
        }
        handleCategoriesArrived(value.getDataList());
    }

    private void handleCategoriesArrived(List<Category> categoryList) {
        // Success is reported even for an empty list, which leaves the grid as it was.
        getRequestExecutor().onDataArrived(true);
        if (ListUtils.isEmpty(categoryList)) {
            return;
        }
        
        // The extra entry is added, and the sort done, on the list returned by cloneList rather
        // than on the list passed in.
        List<Category> dataList = ListUtils.cloneList(categoryList);
        dataList.add(fakedDontSeeInWorkCategory());
        
        Collections.sort(dataList);
        mCategoryList = dataList;
        // The adapter is created once. Later arrivals swap mCategoryList and notify, since the
        // adapter reads that field on each call.
        if (mAdapter == null) {
            mAdapter = new CategoryAdapter();
            mGvCategory.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
        // The click listener is attached only once data has arrived, so positions always index
        // into a filled mCategoryList.
        mGvCategory.setOnItemClickListener(this);
    }
    
    private Category fakedDontSeeInWorkCategory() {
        Category dontSeeInWork = new Category();
        // This id must match the string checked in isDontSeeInWork.
        dontSeeInWork.setId("faked_category_id_dont_see_in_work");
        dontSeeInWork.setSeqNum(SEQ_NUM_DONT_SEE_IN_WORK);
        dontSeeInWork.setName(getString(R.string.dont_see_in_work));
        return dontSeeInWork;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Grid positions map straight into mCategoryList, because the adapter's items are that
        // list.
        Category category = mCategoryList.get(position);
        gotoSearch(null, category.getId(), category.getName());
    }
    
    /**
     * Called either with a text key or with a category id and name; the other arguments are null.
     * A guest who taps the added entry is sent to login instead. Text search and the other
     * categories need no login.
     */
    private void gotoSearch (String searchKey, String categoryId, String categoryName) {
        InputMethodUtils.hideSoftInput(getContext(), mEtSearch);
        boolean isDontSeeInWork = isDontSeeInWork(categoryId);
        if (isDontSeeInWork && !UserManager.getInstance().hasLogin()) {
            LoginActivity.startMe(getActivity());
            return;
        }
        getLocalFragmentManager().replaceFragment(SearchResultFragment.newInstance(searchKey, categoryId, categoryName, isDontSeeInWork));
    }

    private TextWatcher mEditTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // For example, deleting the last character disables the search button and hides the
            // clear icon.
            if (s != null && s.length() != 0) {
                ViewUtils.setVisibility(mVClear, View.VISIBLE);
                mTvStartSearch.setClickable(true);
                mTvStartSearch.setTextColor(getResources().getColor(R.color.enable_seach));
            } else {
                mTvStartSearch.setClickable(false);
                mTvStartSearch.setTextColor(getResources().getColor(R.color.disable_seach));
                ViewUtils.setVisibility(mVClear, View.GONE);
            }
        }
    };

    @Override
    public void onClick(View v) {
        if (v == mTvStartSearch) {
            String searchKey = mEtSearch.getText().toString();
            // Text is not trimmed, so a key of only spaces is still searched.
            if (TextUtils.isEmpty(searchKey)) {
                return;
            }
            gotoSearch(searchKey, null, null);
        } else if (v == mVClear) {
            // Clearing fires the watcher, which disables search and hides the clear icon.
            mEtSearch.setText("");
        }
    }

    private class CategoryAdapter extends BaseAdapter {

        private LayoutInflater mLayoutInflater;
        
        public CategoryAdapter() {
            mLayoutInflater = getActivity().getLayoutInflater();
        }

        @Override
        public int getCount() {
            // An empty grid is shown until the first data arrives.
            return mCategoryList != null ? mCategoryList.size() : 0;
        }

        @Override
        public Category getItem(int position) {
            return mCategoryList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Views are recycled, and the holder is stored in the view's tag.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.categroy_item_layout, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.bindData(getItem(position));
            return convertView;
        }

    }
    
    private class ViewHolder {
        private SimpleDraweeView mSdwCategory;
        private TextView mTvCategoryName;
        
        public ViewHolder(View itemView) {
            mSdwCategory = (SimpleDraweeView) itemView.findViewById(R.id.sdw_category);
            mTvCategoryName = (TextView) itemView.findViewById(R.id.tv_category_name);
        }
        
        
        public void bindData(Category category) {
            // The added entry uses a local drawable; every other category loads its icon from
            // RequestClient.getCategoryIcon by its id.
            boolean isDontSeeInWork = isDontSeeInWork(category.getId());
            if (isDontSeeInWork) {
                mSdwCategory.setImageResource(R.drawable.ic_dont_see_in_wor);
            } else {
                String imageUrl = RequestClient.getCategoryIcon(category.getId()).toString();
                mSdwCategory.setImageURI(Uri.parse(imageUrl));
            }
           
            mTvCategoryName.setText(category.getName());
        }
    }

    @Override
    protected boolean isShowBottomBar() {
        return true;
    }
    
    private boolean isDontSeeInWork(String categoryId) {
        return "faked_category_id_dont_see_in_work".equals(categoryId);
    }

    @Override
    public String getFragmentName() {
        return "FoundFragment";
    }
}

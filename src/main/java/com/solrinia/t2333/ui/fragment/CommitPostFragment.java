/*
 * Builds and submits a new post for a local image. The image path, a not-seen-at-work flag and an
 * optional preset category arrive as arguments. The view shows a thumbnail, a description box with
 * a remaining-characters counter, a category grid and a switch. onLoadData fetches categories
 * through a cached request, and onSuccess rebuilds the grid and preselects the preset category.
 * The title bar's right button checks the description and category before Commit gathers file
 * metadata and sends the create request. onResponse then either hands off to the home page
 * activity or closes the screen. clist and adapter are shared across these steps and are replaced
 * whenever categories arrive.
 */
package com.solrinia.t2333.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrinia.core.fragment.BaseFragment;
import com.solrinia.core.helper.IRequestFragment;
import com.solrinia.core.http.RequestListener;
import com.solrinia.core.utils.LogUtils;
import com.solrinia.t2333.R;
import com.solrinia.t2333.bean.Category;
import com.solrinia.t2333.bean.CategoryList;
import com.solrinia.t2333.bean.Post;
import com.solrinia.t2333.http.RequestClient;
import com.solrinia.t2333.manager.CacheDataRequestManager;
import com.solrinia.t2333.ui.activity.MyHomePageActivity;
import com.solrinia.t2333.ui.adapter.Tag_Adapter;
import com.solrinia.t2333.utils.CToast;
import com.solrinia.t2333.utils.Constants;
import com.solrinia.t2333.utils.FileUtil;
import com.solrinia.t2333.utils.ListUtils;
import com.solrinia.t2333.utils.PhotoUtils;
import com.solrinia.t2333.widget.LoadingDialog;
import com.solrinia.t2333.widget.SwitchButton;
import com.solrinia.t2333.widget.TitleBarView;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

public class CommitPostFragment extends AppBaseFragment implements IRequestFragment, RequestListener<Post> {

    /**
     * TAG_CREATEPOST is the tag sent with the create request; TAG is what getFragmentName returns.
     */
    private static final String TAG_CREATEPOST = "create", TAG = "CommitPostFragment";

    /**
     * Starting value of the counter; afterTextChanged subtracts the current text length from it.
     */
    private static final int MAX_NUM = 150;

    private ImageView img;

    private EditText et_desc;

    private TextView tv_count;

    private GridView gv_tag;

    /**
     * Target width and height passed to decodeSampledBitmapFromFd for the thumbnail.
     */
    private int ThumImageSize = 250;

    private SwitchButton mSwitch;

    private TitleBarView mTitleBar;

    private boolean mIsDontSeeInWork;

    private String mCategoryId;

    private String mImagePath;

    /**
     * The values go into a Bundle so they survive the fragment being recreated; onCreate reads
     * them back under the same keys.
     */
    public static BaseFragment newInstance(String imagePath, boolean isDontSeeInWork, String categoryId) {        
        Bundle b = new Bundle();
        b.putBoolean("dont_see_in_work", isDontSeeInWork);
        b.putString("category_id", categoryId);
        b.putString("image_path", imagePath);
        CommitPostFragment fragment = new CommitPostFragment();
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        if (b != null) {
            // With no arguments the fields keep their defaults: false, and null for both strings.
            mIsDontSeeInWork = b.getBoolean("dont_see_in_work", false);
            mCategoryId = b.getString("category_id");
            mImagePath = b.getString("image_path");
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_commitpost;
    }

    @Override
    protected void onInitView(View rootView) {
        super.onInitView(rootView);
        img = (ImageView) rootView.findViewById(R.id.commit_img);
        et_desc = (EditText) rootView.findViewById(R.id.commit_etdesc);
        tv_count = (TextView) rootView.findViewById(R.id.commit_tvcount);
        tv_count.setText("" + MAX_NUM);
        gv_tag = (GridView) rootView.findViewById(R.id.commit_gvtag);
        mSwitch = (SwitchButton) rootView.findViewById(R.id.commit_switch);
        mSwitch.setChecked(mIsDontSeeInWork);
        mTitleBar = (TitleBarView) rootView.findViewById(R.id.commit_titleBar);
        mTitleBar.setonLeftBtnClickListener(new TitleBarView.LeftBtnClick() {

            @Override
            public void btnClick() {
                getActivity().finish();
            }
        });
        mTitleBar.setonRightBtnClickListener(new TitleBarView.RightBtnClick() {

            @Override
            public void btnClick() {
                // Trimming means a description made only of whitespace is rejected.
                if (et_desc.getText().toString().trim().length() == 0) {
                    Showdialog(getString(R.string.commit_empty_desc));
                } else if (adapter == null || adapter.getSelectIndex() == -1 || adapter.getSelectIndex() >= clist.size()) {
                    Showdialog(getString(R.string.commit_empty_tag));
                } else {
                    Commit();
                }
            }
        });
        et_desc.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // For example, 140 typed characters leave 10 and the counter stays gray; exactly
                // 150 leaves 0 and turns it red.
                int number = MAX_NUM - s.length();
                if (number == 0) {
                    tv_count.setTextColor(getResources().getColor(R.color.red));
                } else {
                    tv_count.setTextColor(getResources().getColor(R.color.textcolor_gray));
                }
                tv_count.setText("" + number);
            }
        });
        // A decode failure is only logged, leaving the image view empty while the form stays
        // usable.
        if (!Constants.isEmpty(mImagePath)) {
            try {
                img.setImageBitmap(PhotoUtils.decodeSampledBitmapFromFd(mImagePath, ThumImageSize, ThumImageSize));
            } catch (Exception e) {
                LogUtils.e("decodeSampledBitmapFromFd", e + "   ");
            }
        }
        // The grid starts with an adapter over the empty list so it exists before categories load;
        // onSuccess replaces it.
        adapter = new Tag_Adapter(getActivity(), clist);
        gv_tag.setAdapter(adapter);
        gv_tag.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.setSelectIndex(position);
                // Invalidating the data makes the grid redraw so the new selection shows.
                adapter.notifyDataSetInvalidated();
            }
        });

    }

    private void Commit() {
        // The dialog stays up until onResponse dismisses it.
        LoadingDialog.show(getActivity(), false);
        Post post = new Post();
        post.setTitle(FileUtil.getFileName(mImagePath));
        post.setDesc(et_desc.getText().toString());
        // If looking up the selected category throws, the post is still sent, with an empty
        // category.
        try {
            post.setCategory(clist.get(adapter.getSelectIndex()).getId());
        } catch (Exception e) {
            e.printStackTrace();
            post.setCategory("");
        }
        post.setMime_type(FileUtil.getMimeType(mImagePath));
        post.setDigest(FileUtil.getFileMD5(mImagePath));
        post.setSize(FileUtil.size(mImagePath));
        post.setDimension(PhotoUtils.getDimension(mImagePath));
        post.setWork_not_seen(mSwitch.isChecked());

        // This fragment is the listener, so the result comes back through onResponse.
        RequestClient.createNewPost(post).execute(Post.class, TAG_CREATEPOST, this);
    }

    /**
     * Replaced wholesale in onSuccess, which also rebuilds the adapter so the grid and clist stay
     * in step.
     */
    private List<Category> clist = new ArrayList<Category>();

    public void onSuccess(CategoryList categoryList) {
        // Reports a successful load to the request executor before the list is used.
        getRequestExecutor().onDataArrived(true);
        clist = categoryList.getDataList();

        adapter = new Tag_Adapter(getActivity(), clist);
        gv_tag.setAdapter(adapter);
        
        // With no preset category or an empty list, nothing is preselected.
        if (TextUtils.isEmpty(mCategoryId) || ListUtils.isEmpty(clist)) {
            return ;
        }

        // The first category whose id equals mCategoryId becomes selected; if it is the third
        // item, the index is 2.
        for (int i = 0; i < clist.size(); i++) {
            Category c = clist.get(i);
            if (TextUtils.equals(mCategoryId, c.getId())) {
                adapter.setSelectIndex(i);
                return ;
            }
        }
    }

    @Override
    public void onResponse(int statusCode, Post value, Object tag) {
        LoadingDialog.dismiss();
        // Only HTTP 200 counts as success; any other code shows the failure toast and keeps the
        // screen open for another try.
        if (statusCode == HttpURLConnection.HTTP_OK) {
            // An "uploading" status passes the returned post and the local image path to
            // MyHomePageActivity before closing. Any other status, including "pending", shows the
            // success toast and closes.
            if ("uploading".equals(value.getStatus())) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), MyHomePageActivity.class);
                intent.putExtra("post", value);
                intent.putExtra("path", mImagePath);
                startActivity(intent);
                getActivity().finish();
            } else if ("pending".equals(value.getStatus())) {
                CToast.Show(getString(R.string.create_post_success));
                getActivity().finish();
            }else {
                CToast.Show(getString(R.string.create_post_success));
                getActivity().finish();
            }
        } else {
            CToast.Show(getString(R.string.create_post_failed));
        }
    }

    /**
     * Set in onInitView and replaced in onSuccess; the right-button check and Commit read
     * whichever adapter is current.
     */
    Tag_Adapter adapter = null;

    @Override
    public void onLoadData() {
        CacheDataRequestManager.getCategoryListRequest().requestData(new RequestListener<CategoryList>() {
            @Override
            public void onResponse(int statusCode, CategoryList value, Object tag) {
                // A result that arrives after the fragment is detached is dropped, because
                // onSuccess needs getActivity and the grid view.
                if (!isAdded()) {
                    return;
                }
                if (statusCode != HttpURLConnection.HTTP_OK) {
                    // Any non-200 status is reported to the executor as a failed load, and the
                    // list is left unchanged.
                    getRequestExecutor().onDataArrived(false);
                } else {
                    onSuccess(value);
                }
            }
        }, null);
    }

    /**
     * Shows a message with a single OK button that only dismisses the dialog; it is used for the
     * validation errors.
     */
    protected void Showdialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(msg);
        builder.setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    public String getFragmentName() {
        return TAG;
    }
}

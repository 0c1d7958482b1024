/*
 * Shows two swipeable post lists, popular and new, and caches what the server returns for each in
 * the local database. Each page is a PostListLayout fed by its own PostDataProvider, and each
 * provider knows only its type string. A refresh asks the server from position 0, and load-more
 * starts from the review date of the list's last post. After a good refresh the posts are copied
 * and merged into the database on the database thread. The tab header, the swipe position and the
 * empty-text view are kept in step through the pager listener.
 */
package com.solrinia.t2333.ui.fragment;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrinia.core.http.IRequest;
import com.solrinia.core.http.RequestListener;
import com.solrinia.t2333.R;
import com.solrinia.t2333.bean.Post;
import com.solrinia.t2333.bean.PostList;
import com.solrinia.t2333.db.DBHelperManager;
import com.solrinia.t2333.db.DatabaseUtils;
import com.solrinia.t2333.db.PostDBHelper;
import com.solrinia.t2333.http.IDataProvider;
import com.solrinia.t2333.http.RequestClient;
import com.solrinia.t2333.utils.Constants;
import com.solrinia.t2333.utils.ListUtils;
import com.solrinia.t2333.widget.HomePostListLayout;
import com.solrinia.t2333.widget.PopWindows_Upload;
import com.solrinia.t2333.widget.PostListLayout;
import com.solrinia.t2333.widget.TabHeader;
import com.solrinia.t2333.widget.TitleBarView;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class HomeFragment extends BaseHomeFragment {

    /**
     * Sent to the server as the post type, and also chooses which database list a provider reads.
     * Any value other than POST_TYPE_NEW is handled as the popular list.
     */
    public final static String POST_TYPE_HOT = "popular";
    public final static String POST_TYPE_NEW = "new";
    private TabHeader mTabHeader;
    private ViewPager mViewPager;
    private TextView mTV_empty;
    private TitleBarView mTitleBar;
    private PopWindows_Upload mPopWindows;

    /**
     * Index 0 holds the popular layout and index 1 the new one, and the index is also the pager
     * position. getLastPostTime and onPageSelected both depend on this order.
     */
    private ArrayList<PostListLayout<PostList, Post>> vlist; // 热门新帖

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected boolean isShowBottomBar() {
        return true;
    }

    /**
     * mPopWindows is only created at the end of onInitView, but this runs only from a title bar
     * click, so it is set by then.
     */
    private void onUpload() {
        mPopWindows.show(mTitleBar);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_home;
    }

    @Override
    protected void onInitView(View rootView) {
        super.onInitView(rootView);
        mTabHeader = (TabHeader) rootView.findViewById(R.id.home_tabheader);
        mViewPager = (ViewPager) rootView.findViewById(R.id.home_vpager);
        mTV_empty = (TextView) rootView.findViewById(R.id.home_tvempty);
        vlist = new ArrayList<>();

        // Builds exactly two pages, the first one popular.
        for (int i = 0; i < 2; i++) {
            PostListLayout<PostList, Post> postListLayout = new HomePostListLayout(getActivity());
            postListLayout.setDataProvider(new PostDataProvider(i == 0 ? POST_TYPE_HOT : POST_TYPE_NEW));
            postListLayout.initData();

            vlist.add(postListLayout);
        }
        PageList_Adapter adapter = new PageList_Adapter();
        mViewPager.setAdapter(adapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the header in step with swipes: position 0 selects the left tab, and any
                // other position selects the right one.
                if (position == 0) {
                    mTabHeader.setLeftSelected(true);
                } else {
                    mTabHeader.setLeftSelected(false);
                }
                // The empty text follows the page now shown; it is visible when that page's list
                // is null or has no posts.
                if (vlist.get(position).getPostList() != null && vlist.get(position).getPostList().size() != 0) {
                    mTV_empty.setVisibility(View.GONE);
                } else {
                    mTV_empty.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Tab clicks only move the pager, and the header itself is updated by onPageSelected
        // above.
        mTabHeader.setLeft_click(new TabHeader.LeftClick() {
            @Override
            public void Click() {
                mViewPager.setCurrentItem(0);
            }
        });
        mTabHeader.setRight_click(new TabHeader.RightClick() {
            @Override
            public void Click() {
                mViewPager.setCurrentItem(1);
            }
        });

        mTitleBar = (TitleBarView) rootView.findViewById(R.id.home_titleBar);
        mTitleBar.setonRightBtnClickListener(new TitleBarView.RightBtnClick() {
            @Override
            public void btnClick() {
                onUpload();
            }
        });
        mPopWindows = new PopWindows_Upload(getActivity());
    }

    /**
     * The pages are the PostListLayout views themselves, so the object returned for a page is that
     * view. This is why isViewFromObject can compare by identity.
     */
    class PageList_Adapter extends PagerAdapter {

        @Override
        public int getCount() {
            return vlist.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view. The layout stays in vlist, so its loaded posts are still
            // there when the page is shown again.
            View pager = vlist.get(position);
            container.removeView(pager);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View pager = vlist.get(position);
            container.addView(pager, 0);
            return pager;
        }
    }

    /**
     * Picks the list by type: "new" gives index 1 and anything else gives index 0. When the list
     * has no last post it returns 0, the same start position that a refresh uses.
     */
    private long getLastPostTime(String type) {
        boolean isHot = POST_TYPE_NEW.equals(type) ? false : true;
        Post lastPost = vlist.get(isHot ? 0 : 1).getLastPost();
        return lastPost != null ? lastPost.getReview_date() : 0;
    }

    /**
     * One instance per list. mType decides the server type, the database list, and the tag bit
     * used while merging.
     */
    private class PostDataProvider implements IDataProvider<PostList> {
        private String mType;

        public PostDataProvider(String type) {
            mType = type;
        }

        @Override
        public void onRefreshData(final RequestListener<PostList> listener, Object tag) {

            // A refresh always starts from 0. The wrapping listener saves the result before
            // passing it on.
            requestPosts(0, new RequestListener<PostList>() {

                @Override
                public void onResponse(int statusCode, PostList value, Object tag) {
                    // The database is only changed for an HTTP 200 with a non-null result and a
                    // non-zero limit. The caller's listener below is called in every case,
                    // failures included.
                    if (statusCode == HttpURLConnection.HTTP_OK && value != null && value.getLimit() != 0) {
                        mTV_empty.setVisibility(View.GONE);
                        onGetNewData(value);
                    }
                    listener.onResponse(statusCode, value, tag);
                }
            }, tag);
        }

        @Override
        public void onLoadMoreData(RequestListener<PostList> listener, Object tag) {
            // Load-more pages by time: it uses the review date of the last post shown as the start
            // of the next request.
            requestPosts(getLastPostTime(mType), listener, tag);
        }

        private void requestPosts(long startPos, RequestListener<PostList> listener, Object tag) {
            IRequest request = RequestClient.getTypePostListRequest(startPos, Constants.DEFAULT_PAGE_SIZE, mType);
            request.execute(PostList.class, tag, listener);
        }

        @Override
        public PostList getLocalData() {
            // Built only from the database, with the limit set to the number of cached posts. This
            // is what hasLocalData, which always returns true, points the layout to.
            PostList pl = new PostList();
            List<Post> postList = null;
            if (mType.equals(POST_TYPE_HOT))
                postList = DBHelperManager.getInstance().getPostDBHelper().listAllPopular();
            else
                postList = DBHelperManager.getInstance().getPostDBHelper().listAllNew();
            pl.setLimit(ListUtils.size(postList));
            pl.setPosts(postList);
            return pl;
        }

        public void onGetNewData(final PostList data) {
            // A copy: the list itself goes on to the screen, whose load-more appends to it while
            // this runs on the database thread.
            final List<Post> posts = ListUtils.cloneList(data.getDataList());
            // The merge runs through DatabaseUtils.handleDatabase, away from the response
            // callback, and works on the copy made above.
            DatabaseUtils.handleDatabase(new Runnable() {

                @Override
                public void run() {
                    syncRemotePosts(posts);
                }
            });
        }

        /**
         * Merges a fresh remote page into the cached list of this type. Remote posts are numbered
         * in server order and given this list's tag bit. Local posts that are missing from the
         * page lose that bit, and they are deleted when no bit is left and they are not active.
         */
        private void syncRemotePosts(List<Post> remotePostList) {
            PostDBHelper postDBHelper = DBHelperManager.getInstance().getPostDBHelper();
            List<Post> localPostList = null;
            // Each list owns one position in a post's home tag, 0 for popular and 1 for new, so a
            // post that sits in both lists keeps both marks.
            int bitPosition = 0;
            if (mType.equals(POST_TYPE_HOT)) {
                bitPosition = 0;
                localPostList = postDBHelper.listAllPopular();
            } else {
                bitPosition = 1;
                localPostList = postDBHelper.listAllNew();
            }

            boolean isLocalDataNotEmpty = !ListUtils.isEmpty(localPostList);

            int seqNum = 0;
            // seqNum starts at 1 and follows the server order of this page.
            for (Post remotePost : remotePostList) {
                seqNum++;
                remotePost.setSeqNum(seqNum);

                Post localPost = null;
                if (isLocalDataNotEmpty) {
                    // A matched local post is taken out of localPostList, so whatever is left
                    // after the loop is exactly the set of posts that dropped out of this list.
                    // The break straight after the remove stops the iterator from being advanced
                    // on the changed list.
                    for (Iterator<Post> it = localPostList.iterator(); it.hasNext();) {
                        Post tmpLocalPost = it.next();
                        if (TextUtils.equals(remotePost.getId(), tmpLocalPost.getId())) {
                            localPost = tmpLocalPost;
                            localPostList.remove(tmpLocalPost);
                            break;
                        }
                    }
                }
                if (localPost == null) {
                    // A post that is not in this list locally may still be stored for the other
                    // list. It is looked up by id so that its tag and active flag are kept.
                    localPost = postDBHelper.queryById(remotePost.getId());
                }

                int originHomeTag = 0;
                if (localPost != null) {
                    remotePost.setHasActive(localPost.hasActive());
                    originHomeTag = localPost.getHomeTag();
                }
                // The new tag starts from the stored tag, or 0 for an unseen post, with this
                // list's position switched on, so the other list's mark is kept.
                remotePost.setHomeTag(Constants.setBit4Position(originHomeTag, bitPosition, true));
            }
            // Written in a single call after the loop, once every post has its sequence number,
            // active flag and tag.
            postDBHelper.updateOrCreateList(remotePostList);
            if (isLocalDataNotEmpty) {
                for (Post localPost : localPostList) {
                    int newTag = Constants.setBit4Position(localPost.getHomeTag(), bitPosition, false);
                    // A leftover post is removed, along with its comments, only when clearing this
                    // list's position leaves a tag of 0 and the post is not active. Otherwise only
                    // its tag is updated.
                    if (newTag == 0 && !localPost.hasActive()) {
                        postDBHelper.deleteById(localPost.getId());
                        DBHelperManager.getInstance().getCommentDBHelper().deleteByPostId(localPost.getId());
                    } else {
                        postDBHelper.updateTag(localPost.getId(), newTag);
                    }
                }
            }
        }

        @Override
        public boolean hasLocalData() {
            return true;
        }

    }

    @Override
    public String getFragmentName() {
        return "HomeFragment";
    }

}

/*
 * Hosts comment list pages in a CViewPager together with a tab strip: either the one from its own
 * layout or a CommentsTabs passed to bind. bind stores the post and an optional PushUpLayout,
 * installs a fresh CommentsPagerAdapter and binds the chosen tabs to a CommentsTabsBinder.
 * createPage builds one CommentsListPage for a tab index and switches its list to push-up mode
 * when a PushUpLayout was given. updatePushState points that layout at a page's push-state
 * provider.
 */
package com.solrinia.t2333.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.solrinia.t2333.R;
import com.solrinia.t2333.bean.CommentResult;
import com.solrinia.t2333.bean.Post;

public class CommentsViewPager extends LinearLayout {

    CViewPager pager;

    CommentsTabs defaultTabs;

    CommentsTabs externalTabs = null;

    private Post post;

    private CommentsPagerAdapter adapter;

    private PushUpLayout pushUpLayout;

    public CommentsViewPager(Context context) {
        this(context, null);
    }

    /**
     * Created during field initialization, before init runs, so it exists when init registers it
     * on the pager.
     */
    private android.support.v4.view.ViewPager.OnPageChangeListener pageChangeListener = new CommentsPageChangeListener(this);

    public CommentsViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.v_comments_view_pager, this);

        pager = (CViewPager) findViewById(R.id.v_pager);
        pager.addOnPageChangeListener(pageChangeListener);
        defaultTabs = (CommentsTabs) findViewById(R.id.v_tabs);
    }

    public void bindPost(Post post) {
        bind(post, null, null);
    }

    public void bind(Post post, CommentsTabs tabs, PushUpLayout pushUpLayout) {
        this.post = post;
        this.pushUpLayout = pushUpLayout;
        createAdapter();
        if (tabs != null) {
            // With external tabs, the built-in strip is removed from this layout and hidden, and
            // only the external one is bound.
            removeView(defaultTabs);
            defaultTabs.setVisibility(View.GONE);
            externalTabs = tabs;
            bindTabs(externalTabs);
            // Points the push-up layout at the first page straight after binding; this happens
            // only on the external-tabs path.
            updatePushState(0);
        } else {
            defaultTabs.setVisibility(VISIBLE);
            bindTabs(defaultTabs);
        }
    }

    private void bindTabs(final CommentsTabs tabs) {
        // Without a post, the tabs stay unbound and keep their earlier count and listener.
        if (post != null) {
            tabs.bind(post, new CommentsTabsBinder(this));
        }
    }

    private View createPage(int index) {
        CommentsListPage commentsListPage = new CommentsListPage(getContext());
        // The tab title at that index becomes the page's label, so the order of tabTitles decides
        // which page is which.
        commentsListPage.bind(post, CommentsTabs.tabTitles[index]);
        if (pushUpLayout != null) {
            commentsListPage.getListView().enablePushUpMode();
        }
        return commentsListPage;
    }

    private void createAdapter() {
        adapter = new CommentsPagerAdapter(this);
        pager.setAdapter(adapter);
    }

    public void updateComments(CommentResult result) {
        // Reads the pager's second child view; nothing happens if it is absent or is not a
        // CommentsListPage.
        View page = pager.getChildAt(1);
        if (page != null && page instanceof CommentsListPage) {
            ((CommentsListPage) page).addComment(result);
        }
    }

    final void updatePushState(int position) {
        // The cast needs that child to be a CommentsListPage; a missing child gives null and is
        // skipped.
        CommentsListPage page = (CommentsListPage) pager.getChildAt(position);
        if (pushUpLayout != null && page != null) {
            pushUpLayout.setPushStateProvider(page.getPushStateProvider());
        }
    }

    public void selectCommentPage() {
        // Skips the call when page 1 is already showing.
        if (pager.getCurrentItem() != 1) {
            pager.setCurrentItem(1);
        }
    }

    public void incrementCommentCount() {
        if (externalTabs != null) {
            // Once external tabs have been supplied they get the increment; otherwise the built-in
            // strip does.
            externalTabs.incrementCount();
        } else {
            defaultTabs.incrementCount();
        }
    }
}

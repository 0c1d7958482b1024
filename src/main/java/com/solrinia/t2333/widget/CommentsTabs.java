/*
 * A strip of two clickable text tabs, built in code inside the TabWidget from v_comments_tabs,
 * next to a text showing the comment count. Clicks go through a TabClickListener built with this
 * view. bind must run before incrementCount, because it supplies the post, the listener and the
 * starting count.
 */
package com.solrinia.t2333.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabWidget;
import android.widget.TextView;

import com.solrinia.t2333.R;
import com.solrinia.t2333.bean.Post;

public class CommentsTabs extends LinearLayout {

    TabWidget tabWidget;

    /**
     * Sized from the static tabTitles, which is already set when the instance fields initialize.
     */
    TextView[] tabViews = new TextView[tabTitles.length];

    int currentTab = 0;

    /**
     * The order here also fixes the page order, because CommentsViewPager labels its pages with
     * these titles by index.
     */
    public static final String tabTitles[] = new String[] { "热门", "最新" };

    CommentsTabSelectListener listener;

    private View.OnClickListener tabClickListener = new TabClickListener(this);

    private Post post;
    private TextView countText;
    private int commentCount = 0;

    public CommentsTabs(Context context) {
        this(context, null);
    }

    public CommentsTabs(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.v_comments_tabs, this);
        countText = (TextView) this.findViewById(R.id.v_count);
        tabWidget = (TabWidget) this.findViewById(R.id.v_tabs);
        // Turns off the strip line drawn under the tabs.
        tabWidget.setStripEnabled(false);
        for (int i = 0; i < tabViews.length; i++) {
            tabViews[i] = new TextView(getContext());
            tabViews[i].setFocusable(true);
            tabViews[i].setText(tabTitles[i]);
            tabViews[i].setBackgroundResource(R.drawable.tc_comments_tab_selector);
            tabViews[i].setTextColor(getResources().getColorStateList(R.drawable.tc_comments_tab_text));
            tabWidget.addView(tabViews[i]);
            tabViews[i].setOnClickListener(tabClickListener);
        }

        tabWidget.setCurrentTab(currentTab);
    }

    public void bind(final Post post, final CommentsTabSelectListener listener) {
        this.post = post;
        this.listener = listener;
        // post must not be null, because its count is read straight away.
        commentCount = this.post.getCommentCount();
        // The count is formatted into the comment_tips string resource.
        countText.setText(String.format(getContext().getString(R.string.comment_tips), commentCount));
    }

    public void incrementCount() {
        // Counts up from the bound value locally; the post itself is not updated.
        commentCount++;
        countText.setText(String.format(getContext().getString(R.string.comment_tips), commentCount));
    }

    public void setCurrentTab(int tab) {
        this.currentTab = tab;
        // Only changes the highlighted tab; the listener is not called from here.
        tabWidget.setCurrentTab(currentTab);
    }

}

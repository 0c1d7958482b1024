/*
 * Places each list in a real activity with a fixed adapter and drives it with AppTestCase.drag,
 * which moves from one y to another as a finger would. The listeners count refresh and load-more
 * calls in fields. JUnit makes a new instance for each test, so the counts start at zero each
 * time.
 */
package com.solrinia.t2333.widget;

import static com.solrinia.t2333.AppTestCase.drag;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Pull to refresh and load more, driven by touch drags as a finger would.
 */
@RunWith(RobolectricTestRunner.class)
public class PullToRefreshListViewTest {

    private Activity mActivity;
    private int mRefreshes;
    private int mLoads;

    @Before
    public void setUp() {
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private <L extends ListView> L show(L list, final int rows) {
        list.setAdapter(new BaseAdapter() {
            public int getCount() { return rows; }
            public Object getItem(int position) { return position; }
            public long getItemId(int position) { return position; }
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = new View(parent.getContext());
                // Every row is 100 px high, so 12 rows make 1200 px and 20 rows make 2000 px.
                row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                return row;
            }
        });
        mActivity.setContentView(list);
        // Idling runs the work that setContentView posted, so the rows are laid out before the
        // first drag.
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    private PullToRefreshListView refreshList(int rows) {
        PullToRefreshListView list = show(new PullToRefreshListView(mActivity), rows);
        list.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            public void onRefresh() { mRefreshes++; }
        });
        return list;
    }

    // Long enough to bring the whole header down: the header follows a third of the pull.
    private static final int LONG_PULL = 400;

    @Test
    public void pullAtTopRefreshesOnceUntilComplete() {
        PullToRefreshListView list = refreshList(3);
        drag(list, 10, 10 + LONG_PULL);
        assertEquals(1, mRefreshes);

        // A second pull while the first refresh is unfinished must not call the listener again.
        drag(list, 10, 10 + LONG_PULL);
        assertEquals("no second refresh while one runs", 1, mRefreshes);

        list.onRefreshComplete();
        drag(list, 10, 10 + LONG_PULL);
        assertEquals(2, mRefreshes);
    }

    @Test
    public void refreshesOnlyOnAFullPullAtTheTop() {
        PullToRefreshListView list = refreshList(20);
        // A 30 px pull is too short to bring the header fully down.
        drag(list, 10, 40);
        assertEquals("short pull", 0, mRefreshes);

        // With row 10 at the top, the list is away from its start, where a pull must scroll rather
        // than refresh.
        list.setSelection(10);
        shadowOf(Looper.getMainLooper()).idle();
        drag(list, 10, 10 + LONG_PULL);
        assertEquals("pull in the middle of the list", 0, mRefreshes);

        list.setSelection(0);
        list.disablePullRefresh();
        shadowOf(Looper.getMainLooper()).idle();
        drag(list, 10, 10 + LONG_PULL);
        assertEquals("disabled", 0, mRefreshes);
    }

    private static void backAndToTheEnd(ListView list) {
        // A 250 px drag downward moves back from the end, and a 300 px drag upward returns to it,
        // so the list arrives at the end anew.
        drag(list, 0, 250);
        drag(list, 300, 0);
    }

    @Test
    public void scrollingToTheEndLoadsMoreOnceAtATime() {
        PullRefreshAndLoadMoreListView list = show(new PullRefreshAndLoadMoreListView(mActivity), 12);
        list.setOnLoadMoreListener(new PullRefreshAndLoadMoreListView.OnLoadMoreListener() {
            public void onLoadMore() { mLoads++; }
        });
        for (int i = 0; i < 4; i++) {
            // Four upward drags of 300 px each, 1200 px in all, carry the list to its end, and
            // reaching it more than once still loads only once.
            drag(list, 300, 0);
        }
        assertEquals(1, mLoads);
        backAndToTheEnd(list);
        assertEquals("not again while loading", 1, mLoads);

        list.onLoadMoreComplete();
        backAndToTheEnd(list);
        assertEquals(2, mLoads);

        list.onLoadMoreComplete();
        // With no more data, arriving at the end calls nothing.
        list.setNoMoreData(true);
        backAndToTheEnd(list);
        assertEquals("no more data", 2, mLoads);
    }
}

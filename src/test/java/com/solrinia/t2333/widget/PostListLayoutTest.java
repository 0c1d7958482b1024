/*
 * Feeds HomePostListLayout from an IDataProvider that answers at once on the calling thread.
 * Refresh gives posts a and b with has_more true, and load-more gives c with has_more false. After
 * the main looper idles, the list, the last post and the adapter must all include the third post.
 */
package com.solrinia.t2333.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.solrinia.core.http.DataParser;
import com.solrinia.core.http.RequestListener;
import com.solrinia.t2333.bean.PostList;
import com.solrinia.t2333.http.IDataProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Refresh shows the first page; load-more appends the next one, the last page too.
 */
@RunWith(RobolectricTestRunner.class)
public class PostListLayoutTest {

    private static PostList page(boolean hasMore, String... ids) {
        StringBuilder posts = new StringBuilder();
        for (String id : ids) {
            // Each post's id and desc are the given id, and limit equals the number of ids, so
            // page(true, "a", "b") gives a limit of 2.
            posts.append(posts.length() == 0 ? "" : ",").append("{\"id\":\"").append(id)
                    .append("\",\"desc\":\"").append(id).append("\",\"mime_type\":\"image/png\"}");
        }
        return DataParser.parser("{\"posts\":[" + posts + "],\"limit\":" + ids.length + ",\"has_more\":" + hasMore
                + "}", PostList.class);
    }

    @Test
    public void loadMoreAppendsTheLastPage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HomePostListLayout layout = new HomePostListLayout(activity);
        activity.setContentView(layout);
        layout.setDataProvider(new IDataProvider<PostList>() {
            // No local data is offered, so only the refresh answer can fill the list.
            public PostList getLocalData() { return null; }
            public boolean hasLocalData() { return false; }
            public void onRefreshData(RequestListener<PostList> listener, Object tag) {
                listener.onResponse(200, page(true, "a", "b"), tag);
            }
            public void onLoadMoreData(RequestListener<PostList> listener, Object tag) {
                listener.onResponse(200, page(false, "c"), tag);
            }
        });
        layout.initData();
        layout.onLoadMore();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, layout.getPostList().size());
        // The last page, with has_more false, is still appended.
        assertEquals("c", layout.getLastPost().getId());
        assertEquals(3, layout.getPostListAdapter().getCount());
    }
}

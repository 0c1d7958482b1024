/*
 * Drives the home screen through Robolectric against the test server, covering the hot and new
 * tabs, pull-to-refresh and paging, the full-screen gallery, covered posts and the GIF badge. Each
 * test first creates server data through Client objects, then starts MainActivity. It waits for
 * rows with waitUntil and acts through clicks, real touch taps and drags. The main looper is idled
 * explicitly after steps that post work, because Robolectric runs queued messages only when told
 * to. Row and text lookups come from PostsTestCase and see only rows that are laid out.
 */
package com.solrinia.t2333.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solrinia.t2333.R;
import com.solrinia.t2333.application.AppPreference;
import com.solrinia.t2333.ui.activity.BrowserActivity;
import com.solrinia.t2333.ui.activity.LoginActivity;
import com.solrinia.t2333.ui.activity.MainActivity;
import com.solrinia.t2333.widget.CViewPager;
import com.solrinia.t2333.widget.PostListLayout;

import org.junit.Test;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.Duration;

import javax.imageio.ImageIO;

/** Issue 7: the home feed (J1), the gallery (J2), not-safe-for-work and GIF posts (J15, J16). */
public class FeedJobsTest extends PostsTestCase {

    /**
     * Jumps to five rows before the end and idles so that position is laid out, then drags four
     * times to scroll the rest of the way; the paging check in the feed test relies on this
     * reaching the bottom of the list.
     */
    private static void scrollToEnd(ListView list) {
        list.setSelection(list.getCount() - 5);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 4; i++) {
            drag(list, 300, 0);
        }
    }

    @Test
    public void homeFeedShowsHotAndNewTabsRefreshesAndPages() throws Exception {
        // Two other users like the first post, so it has likes and appears on the hot tab, while
        // the hundred unliked posts do not.
        Client other = new Client("other");
        String hot = other.post("hot one", "1", false, PICTURE, "image/png").get("id").getAsString();
        new Client("fan1").call("POST", "p/like/" + hot + "?like=true", null);
        new Client("fan2").call("POST", "p/like/" + hot + "?like=true", null);
        // With 101 posts on the server, the new tab's first load of 100 leaves out the oldest one,
        // "hot one", for the next page.
        postMany(other, "new", 100);

        MainActivity main = startMain();
        ViewPager pager = main.findViewById(R.id.home_vpager);
        // A size of exactly 1 shows that the hot tab holds only the liked post and leaves out the
        // hundred unliked ones.
        waitUntil(() -> ((PostListLayout<?, ?>) currentPage(pager)).getPostList().size() == 1);
        assertTrue(shown(currentPage(pager)).contains("hot one"));

        // The right-hand tab header switches the pager to index 1, the new tab.
        main.findViewById(R.id.tab_tvright).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(main.findViewById(R.id.tab_tvright).isSelected());
        PostListLayout<?, ?> newTab = (PostListLayout<?, ?>) currentPage(pager);
        ListView list = newTab.getListView();
        waitUntil(() -> newTab.getPostList().size() == 100);

        other.post("fresh one", "1", false, PICTURE, "image/png");
        // A downward drag from near the top pulls to refresh, which must bring in the post made
        // after the first load.
        drag(list, 10, 500);
        waitUntil(() -> shown(list).contains("fresh one"));

        // After the refresh the list holds 101 of the 102 posts; reaching the end loads the
        // oldest, so the size becomes 102, and the second scroll brings that row into view.
        scrollToEnd(list);
        waitUntil(() -> newTab.getPostList().size() == 102);
        scrollToEnd(list);
        assertTrue(shown(list).contains("hot one"));
    }

    @Test
    public void galleryOpensAtThePostSwipesAndCloses() throws Exception {
        Client other = new Client("other");
        other.post("first", "1", false, PICTURE, "image/png");
        other.post("second", "1", false, PICTURE, "image/png");
        other.post("third", "1", false, PICTURE, "image/png");
        MainActivity main = startMain();
        ListView list = newTab(main, "third");
        // Scrolls so that the row of the middle post is laid out before it is looked up.
        list.setSelection(2);
        waitUntil(() -> row(list, "second") != null);

        // Uses real touch events on the picture's ripple view, then advances a second of looper
        // time so delayed work after the tap runs before the started activity is looked for.
        tap(row(list, "second").findViewById(R.id.item_img_ripple));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        BrowserActivity gallery = open(main, BrowserActivity.class);
        TextView desc = gallery.findViewById(R.id.browser_tvDesc);
        assertEquals("second", desc.getText().toString());
        CViewPager pager = gallery.findViewById(R.id.browser_vpager);
        // The gallery pages follow the list order, newest first, so "second" opens at index 1.
        assertEquals(1, pager.getCurrentItem());
        Bitmap page = pageShown(pager);
        // A red centre with a non-red corner shows that the 40×30 picture is fitted inside the
        // page rather than cropped to fill it.
        assertEquals(Color.RED, page.getPixel(pager.getWidth() / 2, pager.getHeight() / 2));
        assertTrue("the whole picture, centred", page.getPixel(0, 0) != Color.RED);

        // Index 2 holds the oldest post, and the description follows the page change at once,
        // without idling.
        pager.setCurrentItem(2);
        assertEquals("first", desc.getText().toString());
        gallery.findViewById(R.id.browser_btnClose).performClick();
        assertTrue(gallery.isFinishing());
    }

    /** Issue 17 (31): the tap reveals that post alone, also once a refresh moves it down. */
    @Test
    public void notSafeForWorkPostIsCoveredUntilASignedInTap() throws Exception {
        // The true flag makes this a covered post, so its picture starts hidden behind the cover
        // view.
        new Client("other").post("covered", "1", true, PICTURE, "image/png");
        MainActivity main = startMain();
        ListView list = newTab(main, "covered");
        View cover = inRow(list, "covered", R.id.item_home_imgnsfw);
        View picture = ((View) cover.getParent()).findViewById(R.id.item_home_simpledv);
        assertEquals(View.VISIBLE, cover.getVisibility());
        assertEquals(View.GONE, picture.getVisibility());

        // With no signed-in user, the tap only starts the login screen and leaves the picture
        // hidden.
        cover.performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.GONE, picture.getVisibility());

        signIn("me");
        cover.performClick();
        assertEquals(View.VISIBLE, picture.getVisibility());
        assertEquals(View.GONE, cover.getVisibility());

        // The refresh puts a newer covered post above and moves "covered" down a row; the reveal
        // must stay with that post rather than with the row position.
        new Client("other").post("covered later", "1", true, PICTURE, "image/png");
        drag(list, 10, 500);
        waitUntil(() -> row(list, "covered later") != null);
        assertEquals(View.VISIBLE, inRow(list, "covered later", R.id.item_home_imgnsfw).getVisibility());
        assertEquals(View.GONE, inRow(list, "covered", R.id.item_home_imgnsfw).getVisibility());
    }

    @Test
    public void gifPostShowsItsBadgeUnlessAutoPlayIsOn() throws Exception {
        // A 4×4 image written through ImageIO gives real GIF bytes, so the post is uploaded as a
        // GIF.
        BufferedImage image = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream gif = new ByteArrayOutputStream();
        ImageIO.write(image, "gif", gif);
        new Client("other").post("moving", "1", false, gif.toByteArray(), "image/gif");
        MainActivity main = startMain();
        ListView list = newTab(main, "moving");
        View badge = inRow(list, "moving", R.id.item_home_imggif);
        assertEquals(View.VISIBLE, badge.getVisibility());

        // With this preference on, the refresh rebinds the row and the badge must disappear.
        AppPreference.PLAY_GIF_3G.put(true);
        drag(list, 10, 500);
        waitUntil(() -> inRow(list, "moving", R.id.item_home_imggif).getVisibility() == View.GONE);
    }
}

/*
 * Tests the notices tab. For a signed-in user, MainActivity starts MainService, whose periodic
 * poll brings likes, comments and mentions from the server, and the tab lists them with one row
 * per post. It also refreshes, pages, opens posts, clears, and shows a badge on the bottom bar.
 * Other users act through Client before each poll. poll moves the main looper's clock on by 30 s
 * and drains the service's Event Handler looper and the database thread so the results reach the
 * screen. rows tells notice rows from the list's header and footer, while listed counts the
 * adapter's items, including rows not drawn.
 */
package com.solrinia.t2333;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solrinia.t2333.service.MainService;
import com.solrinia.t2333.ui.activity.DetailInfoActivity;
import com.solrinia.t2333.ui.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Issue 8, J22–J25: notices fetched by MainService's poll (its 30 s pass on Robolectric's clock),
 * the notice tab and its badge.
 */
public class NoticeJobsTest extends AppTestCase {

    private ServiceController<MainService> mService;

    @After
    public void stopService() {
        // Stays null in tests that never call runService.
        if (mService != null) {
            mService.destroy();
        }
    }

    /** Runs the service MainActivity started for the signed-in user. */
    private void runService() {
        // Takes the intent MainActivity recorded when it started the service, so runService has to
        // follow startMain.
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Robolectric only records started services, so create and startCommand(flags 0, startId
        // 1) are run here by hand.
        mService = Robolectric.buildService(MainService.class, start).create().startCommand(0, 1);
    }

    /**
     * Lets the poll's 30 s pass, then waits for the service's thread and the database thread to
     * finish it (the next poll is then due 30 s on), and for the reload its message starts.
     */
    private static void poll() throws InterruptedException {
        // Moving the clock on by 30 s makes the poll that is due then fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            // Only the live thread named "Event Handler" is idled; every other looper is left
            // alone.
            if (looper.getThread().getName().equals("Event Handler") && looper.getThread().isAlive()) {
                shadowOf(looper).idle();
            }
        }
        waitForDatabase();
        waitForDatabase();
    }

    private static void like(Client who, String post) throws Exception {
        // like=true rides in the query string, and the call sends no body.
        who.call("POST", "p/like/" + post + "?like=true", null);
    }

    private static void comment(Client who, String post, String msg) throws Exception {
        // msg is put into the JSON by string concatenation, so test messages must hold no quotes
        // or backslashes.
        who.call("POST", "p/c/" + post, "{\"msg\":\"" + msg + "\"}");
    }

    private static String name(Client who) throws Exception {
        // The name the server gave this user; mentions are written as "@" followed by it.
        return who.call("GET", "u/me", null).get("name").getAsString();
    }

    private String post(Client who, int color) throws Exception {
        // Every post gets the text "post" and the category funny; only the colour tells them
        // apart, for the thumbnail checks.
        return who.post("post", "funny", false, png(8, 8, color), "image/png").get("id").getAsString();
    }

    private static ListView list(MainActivity main) {
        return main.findViewById(R.id.prlv_content);
    }

    /** The notice rows on screen (the list's header and footer left out). */
    private static List<View> rows(MainActivity main) {
        ListView list = list(main);
        List<View> rows = new ArrayList<View>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Header and footer views have no sdw_post, so only notice rows pass; rows scrolled
            // off screen are not children and are missed too.
            if (list.getChildAt(i).findViewById(R.id.sdw_post) != null) {
                rows.add(list.getChildAt(i));
            }
        }
        return rows;
    }

    private static List<String> texts(MainActivity main, int id) {
        List<String> texts = new ArrayList<String>();
        for (View row : rows(main)) {
            texts.add(((TextView) row.findViewById(id)).getText().toString());
        }
        return texts;
    }

    private static int listed(MainActivity main) {
        // The list wraps its adapter in a HeaderViewListAdapter, and the cast relies on that;
        // before an adapter is set, the count is 0.
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) list(main).getAdapter();
        return adapter == null ? 0 : adapter.getWrappedAdapter().getCount();
    }

    @Test
    public void noticesMergeCountsPerPostNewestFirstAndRefresh() throws Exception {
        signIn("owner");
        // This Client binds the same unique id that signIn used, so the test counts this post as
        // the signed-in user's own.
        String mine = post(new Client("owner"), Color.GRAY);
        Client alice = new Client("alice");
        Client bob = new Client("bob");
        MainActivity main = startMain();
        runService();
        tab(main, 2);
        like(alice, mine);
        like(bob, mine);
        comment(alice, mine, "nice one, really");
        // Alice comments on Bob's post and mentions the owner by name: a mention that is not tied
        // to the owner's own post.
        comment(alice, post(bob, Color.GRAY), "@" + name(new Client("owner")) + " look, here");
        // A single poll picks up two likes, a comment and a mention at once.
        poll();
        String a = name(alice);
        waitUntil(() -> rows(main).size() == 3);
        // Newest first: the mention, then one row merging the 2 likes and 1 comment on the owner's
        // post under alice's name, then a third notice.
        assertEquals(List.of(a + "在评论中提到了你", a + "等2人赞了，1人评论了你的帖子", "你的帖子上热门了"),
                texts(main, R.id.tv_desc));
        // Every notice is only seconds old, so all rows show the same recent-time label.
        assertEquals(List.of("刚刚", "刚刚", "刚刚"), texts(main, R.id.tv_time));

        // a pull reads the list again
        drag(list(main), 10, 410);
        // The refreshing label going away marks the end of the reload that the pull started.
        waitUntil(() -> !visibleTexts(list(main)).contains(main.getString(R.string.refreshing)));
        assertEquals(3, rows(main).size());

        // a like fetched by a later poll joins the post's row, which becomes the newest
        Client carol = new Client("carol");
        like(carol, mine);
        poll();
        String c = name(carol);
        // Carol's like makes 3 likes on the same post: that row now names carol and moves to index
        // 0, while the count stays at 3.
        waitUntil(() -> texts(main, R.id.tv_desc).get(0).equals(c + "等3人赞了，1人评论了你的帖子"));
        assertEquals(3, rows(main).size());
    }

    @Test
    public void loadMoreAddsTheOlderPageOnce() throws Exception {
        signIn("owner");
        String me = name(new Client("owner"));
        Client alice = new Client("alice");
        String other = post(new Client("bob"), Color.GRAY);
        // 101 mentions, one more than the first page of 100, so exactly one older item is left for
        // load-more.
        for (int i = 0; i < 101; i++) {
            comment(alice, other, "@" + me + " look " + i);
        }
        MainActivity main = startMain();
        runService();
        tab(main, 2);
        poll();
        poll();
        waitUntil(() -> listed(main) == 100);
        ListView list = list(main);
        // Drags from near the bottom to the top to scroll down, up to 60 times, until the end of
        // the list loads the next page.
        for (int i = 0; i < 60 && listed(main) == 100; i++) {
            drag(list, list.getHeight() - 10, 10);
            waitForDatabase();
        }
        // Exactly the one remaining item was added.
        assertEquals(101, listed(main));
        // Three more drags at the end must neither fetch that item again nor add a duplicate.
        for (int i = 0; i < 3; i++) {
            drag(list, list.getHeight() - 10, 10);
            waitForDatabase();
        }
        assertEquals(101, listed(main));
        assertFalse(visibleTexts(list).contains(main.getString(R.string.loading)));
    }

    @Test
    public void tappingANoticeOpensItsPost() throws Exception {
        signIn("owner");
        // Red for the owner's post and blue for Bob's, so the thumbnail colour shows which post a
        // row shows.
        String mine = post(new Client("owner"), Color.RED);
        Client alice = new Client("alice");
        String bobs = post(new Client("bob"), Color.BLUE);
        MainActivity main = startMain();
        runService();
        tab(main, 2);
        like(alice, mine);
        poll();
        waitUntil(() -> rows(main).size() == 1);
        View thumb = rows(main).get(0).findViewById(R.id.sdw_post);
        waitUntil(() -> {
            // Moves the clock on a second each pass so the thumbnail's image load can complete.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return centerColor(thumb) == Color.RED;
        });

        // a mention, newest, takes the first row: it keeps no thumbnail of the liked post
        comment(alice, bobs, "@" + name(new Client("owner")) + " hi");
        poll();
        waitUntil(() -> rows(main).size() == 2);
        assertNotEquals(Color.RED, centerColor(rows(main).get(0).findViewById(R.id.sdw_post)));

        rows(main).get(0).performClick();
        // Tapping the mention opens DetailInfoActivity for Bob's post, whose id goes in the postid
        // extra.
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailInfoActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(bobs, detail.getStringExtra("postid"));
        rows(main).get(1).performClick();
        // The second row, the like, is opened for real and must show the owner's post, whose text
        // is "post".
        DetailInfoActivity shown = Robolectric.buildActivity(DetailInfoActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        waitUntil(() -> visibleTexts(shown).contains("post"));
    }

    @Test
    public void clearEmptiesTheListAndShowsTheEmptyView() throws Exception {
        signIn("owner");
        String mine = post(new Client("owner"), Color.GRAY);
        MainActivity main = startMain();
        runService();
        tab(main, 2);
        like(new Client("alice"), mine);
        poll();
        waitUntil(() -> rows(main).size() == 1);
        // The clear button is the right-hand button of the title bar.
        main.findViewById(R.id.title_bar).findViewById(R.id.view_titlebar_btnright).performClick();
        waitUntil(() -> visibleTexts(main).contains(main.getString(R.string.empty_messgae_title)));
        // The empty view shows and the adapter is left with 0 items.
        assertEquals(0, listed(main));
        // A pull after clearing must not bring the cleared notices back.
        drag(list(main), 10, 410);
        waitForDatabase();
        assertEquals(0, listed(main));
    }

    /** The unread badge on the notices tab of the bottom bar. */
    private static View badge(MainActivity main) {
        // Child 2 of the bar is the notices tab, and iv_notify is its badge.
        return ((GridView) main.findViewById(R.id.bottom_gv)).getChildAt(2).findViewById(R.id.iv_notify);
    }

    @Test
    public void badgeShowsNewNoticesUntilTheTabIsOpened() throws Exception {
        signIn("owner");
        String mine = post(new Client("owner"), Color.GRAY);
        MainActivity main = startMain();
        runService();
        like(new Client("alice"), mine);
        poll();
        View badge = badge(main);
        waitUntil(() -> badge.getVisibility() == View.VISIBLE);

        // started again with the notice unread: the badge is set before the bar is laid out
        ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class).create().start().resume();
        // Lets the new activity's database work finish before visible() lays out the bar.
        waitForDatabase();
        again.visible();
        assertEquals(View.VISIBLE, badge(again.get()).getVisibility());

        // Opening the tab hides the badge by the time tab returns, while the notice itself still
        // lists.
        tab(main, 2);
        assertEquals(View.GONE, badge.getVisibility());
        waitUntil(() -> rows(main).size() == 1);
    }

    /** A main screen closed and opened again: new notices badge the one shown, not the closed one. */
    @Test
    public void newNoticesLeaveAClosedMainScreenAlone() throws Exception {
        signIn("owner");
        String mine = post(new Client("owner"), Color.GRAY);
        // The first activity is fully set up and its badge view kept, then destroyed before the
        // activity that is checked is started.
        ActivityController<MainActivity> closed = Robolectric.buildActivity(MainActivity.class).setup();
        View oldBadge = badge(closed.get());
        closed.pause().stop().destroy();
        MainActivity main = startMain();
        runService();
        like(new Client("alice"), mine);
        poll();
        View badge = badge(main);
        waitUntil(() -> badge.getVisibility() == View.VISIBLE);
        // The extra drain lets any late update run before the old badge is checked as still GONE.
        waitForDatabase();
        assertEquals(View.GONE, oldBadge.getVisibility());
    }
}

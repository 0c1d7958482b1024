/*
 * Exercises actions on single posts: like and dislike votes, reporting posts and comments,
 * deleting the user's own posts from the list, the detail screen and the gallery, and sharing.
 * Each test seeds the server through Client calls, signs in and opens the new tab. It then checks
 * the UI change that happens at once and the server state that follows once the request completes,
 * read back through vote and onServer. Two tests start a delete and make the same view show
 * another post before the reply arrives, to show the delete still applies to the post it was asked
 * for.
 */
package com.solrinia.t2333.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.solrinia.t2333.R;
import com.solrinia.t2333.bean.Post;
import com.solrinia.t2333.ui.activity.BrowserActivity;
import com.solrinia.t2333.ui.activity.CommentsActivity;
import com.solrinia.t2333.ui.activity.DetailInfoActivity;
import com.solrinia.t2333.ui.activity.MainActivity;
import com.solrinia.t2333.widget.CViewPager;
import com.solrinia.t2333.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Issue 7: post votes (J8), report (J10), delete own post (J11), share to WeChat (J14). */
public class PostJobsTest extends PostsTestCase {

    /**
     * A post that still exists comes back with an id field and a deleted one does not, so this
     * tells whether the server holds the post.
     */
    private boolean onServer(Client client, String postId) throws Exception {
        return client.call("GET", "p/" + postId, null).has("id");
    }

    @Test
    public void postVotesShowAtOnceReachTheServerAndShowLater() throws Exception {
        Client other = new Client("other");
        String post = post(other, "vote on me", Color.RED);
        // The user's like is recorded before the app starts, so the first screen must show the
        // post as already liked, with a count of 1.
        new Client("me").call("POST", "p/like/" + post + "?like=true", null);
        String me = signIn("me");
        ListView list = newTab(startMain(), "vote on me");
        ImageButton like = inRow(list, "vote on me", R.id.item_home_btnpraise);
        ImageButton dislike = inRow(list, "vote on me", R.id.item_home_btntrample);
        TextView count = inRow(list, "vote on me", R.id.item_home_tvcomments);
        // Waiting for the app's first vote lookup keeps the taps below from racing the initial
        // state loaded from the server.
        waitForVoteLookup(me, post);
        waitUntil(() -> icon(like) == R.drawable.like_pressed);
        // Tapping an active like takes it back: the count text drops from 1 to 0 at once, and the
        // server vote later returns to none.
        like.performClick();
        assertEquals("0赞 · 0评论", count.getText().toString());
        waitUntil(() -> vote(other, "p", post, me).equals("none"));

        like.performClick();
        assertEquals("1赞 · 0评论", count.getText().toString());
        assertEquals(R.drawable.like_pressed, icon(like));
        waitUntil(() -> vote(other, "p", post, me).equals("like"));
        // A dislike replaces the like, so the count falls back to 0 and the like icon resets;
        // tapping dislike again clears it.
        dislike.performClick();
        assertEquals("0赞 · 0评论", count.getText().toString());
        assertEquals(R.drawable.unlike_pressed, icon(dislike));
        assertEquals(R.drawable.like, icon(like));
        waitUntil(() -> vote(other, "p", post, me).equals("dislike"));
        dislike.performClick();
        assertEquals(R.drawable.unlike, icon(dislike));
        waitUntil(() -> vote(other, "p", post, me).equals("none"));
        like.performClick();
        waitUntil(() -> vote(other, "p", post, me).equals("like"));

        // A new main screen reloads from the server, so the final like must show in both the icon
        // and the count.
        ListView later = newTab(startMain(), "vote on me");
        ImageButton likeLater = inRow(later, "vote on me", R.id.item_home_btnpraise);
        waitUntil(() -> icon(likeLater) == R.drawable.like_pressed);
        waitUntil(() -> shown(row(later, "vote on me")).contains("1赞 · 0评论"));
    }

    @Test
    public void reportOfAnotherUsersPostAndCommentThanks() throws Exception {
        Client other = new Client("other");
        // A post by another user with one top-level comment gives "me" both a post and a comment
        // to report.
        comment(other, post(other, "dubious", Color.RED), "rude", null);
        signIn("me");
        ListView list = newTab(startMain(), "dubious");

        inRow(list, "dubious", R.id.item_home_btnmore).performClick();
        tapInPopup(R.id.pop_report_btnreport);
        waitUntil(() -> "举报成功，感谢您的举报！".equals(ShadowToast.getTextOfLatestToast()));

        // Clearing the toast record makes the next wait see only the toast from the comment
        // report, not the one left by the post report.
        ShadowToast.reset();
        CommentsActivity comments = openComments("dubious");
        inRow(comments.findViewById(R.id.comments_lv), "rude", R.id.view_com_btnmore).performClick();
        tapInPopup(R.id.pop_report_btnreport);
        waitUntil(() -> "举报成功，感谢您的举报！".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void ownPostIsDeletedFromTheListAndTheDetail() throws Exception {
        Client me = new Client("me");
        String one = post(me, "one", Color.RED);
        String two = post(me, "two", Color.RED);
        String three = post(me, "three", Color.RED);
        signIn("me");
        MainActivity main = startMain();
        ListView list = newTab(main, "three");

        inRow(list, "three", R.id.item_home_btnmore).performClick();
        tapInPopup(R.id.pop_report_btndelete);
        waitUntil(() -> row(list, "three") == null);
        inRow(list, "two", R.id.item_home_btnmore).performClick();
        tapInPopup(R.id.pop_report_btndelete);
        waitUntil(() -> row(list, "two") == null);
        assertTrue(!onServer(me, three) && !onServer(me, two));

        // Tapping the text opens the detail screen, whose list shows the post in a row with the
        // same more button; deleting there finishes the screen.
        inRow(list, "one", R.id.item_home_tvcontent).performClick();
        DetailInfoActivity detail = open(main, DetailInfoActivity.class);
        ListView header = detail.findViewById(R.id.detail_lv);
        inRow(header, "one", R.id.item_home_btnmore).performClick();
        tapInPopup(R.id.pop_report_btndelete);
        waitUntil(detail::isFinishing);
        assertTrue(!onServer(me, one));
    }

    /** The colour in the middle of the picture the pager shows, once it is drawn opaque. */
    private static int colourShown(CViewPager pager) {
        return pageShown(pager).getPixel(pager.getWidth() / 2, pager.getHeight() / 2);
    }

    /** Opens the gallery from the picture of the "red" post in the "new" tab. */
    private static BrowserActivity galleryFromRed(MainActivity main) {
        // Advances a second of looper time so delayed work after the tap starts the gallery before
        // open looks for it.
        tap(inRow(newTab(main, "red"), "red", R.id.item_img_ripple));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return open(main, BrowserActivity.class);
    }

    @Test
    public void galleryMovesToANeighbourWhenItsPostIsDeleted() throws Exception {
        Client me = new Client("me");
        // Posted in this order, red is newest and opens at index 0, followed by green and then
        // blue.
        String last = post(me, "blue", Color.BLUE);
        String middle = post(me, "green", Color.GREEN);
        String first = post(me, "red", Color.RED);
        signIn("me");
        MainActivity main = startMain();
        BrowserActivity gallery = galleryFromRed(main);
        CViewPager pager = gallery.findViewById(R.id.browser_vpager);
        TextView desc = gallery.findViewById(R.id.browser_tvDesc);
        View more = gallery.findViewById(R.id.browser_op).findViewById(R.id.item_home_btnmore);

        more.performClick();
        tapInPopup(R.id.pop_report_btndelete);
        // Deleting the open post moves the gallery to the next post, and the picture changes along
        // with the description.
        waitUntil(() -> "green".equals(desc.getText().toString()));
        assertEquals(Color.GREEN, colourShown(pager));
        // The description's click handler now shows "green", so it is bound to the new post as
        // well.
        desc.performClick();
        assertEquals("green", ShadowToast.getTextOfLatestToast());
        assertTrue(!onServer(me, first));

        // A second delete removes green, and blue, the last post, must remain on the server.
        more.performClick();
        tapInPopup(R.id.pop_report_btndelete);
        waitUntil(() -> "blue".equals(desc.getText().toString()));
        assertEquals(Color.BLUE, colourShown(pager));
        assertTrue(!onServer(me, middle) && onServer(me, last));
    }

    @Test
    public void galleryDeletesThePostAskedForWhenTheMenuOpensForAnotherBeforeTheReply() throws Exception {
        Client me = new Client("me");
        post(me, "blue", Color.BLUE);
        String green = post(me, "green", Color.GREEN);
        String red = post(me, "red", Color.RED);
        signIn("me");
        MainActivity main = startMain();
        BrowserActivity gallery = galleryFromRed(main);
        CViewPager pager = gallery.findViewById(R.id.browser_vpager);
        View more = gallery.findViewById(R.id.browser_op).findViewById(R.id.item_home_btnmore);

        // The delete is asked for red; before the reply, the pager moves to green and its menu
        // opens, and the reply must still remove red, taking the count from 3 to 2.
        more.performClick();
        tapInPopup(R.id.pop_report_btndelete);
        pager.setCurrentItem(1);
        more.performClick();
        waitUntil(() -> pager.getAdapter().getCount() == 2);
        // Cancelling the menu that is open for green leaves green shown and still on the server.
        tapInPopup(R.id.pop_report_btnCancel);
        assertEquals("green", ((TextView) gallery.findViewById(R.id.browser_tvDesc)).getText().toString());
        assertTrue(!onServer(me, red) && onServer(me, green));
    }

    @Test
    public void listDeletesThePostAskedForWhenItsRowShowsAnotherBeforeTheReply() throws Exception {
        Client me = new Client("me");
        String green = post(me, "green", Color.GREEN);
        String red = post(me, "red", Color.RED);
        signIn("me");
        MainActivity main = startMain();
        ListView list = newTab(main, "red");
        // Finds the adapter position of green, skipping any items that are not posts.
        int count = list.getAdapter().getCount();
        int greenAt = 0;
        while (!(list.getAdapter().getItem(greenAt) instanceof Post)
                || !green.equals(((Post) list.getAdapter().getItem(greenAt)).getId())) {
            greenAt++;
        }
        View row = row(list, "red");

        row.findViewById(R.id.item_home_btnmore).performClick();
        tapInPopup(R.id.pop_report_btndelete);
        // Rebinding red's row view to green's position makes the row show another post before the
        // delete reply arrives; the list must still drop red, one item fewer.
        list.getAdapter().getView(greenAt, row, list);
        waitUntil(() -> list.getAdapter().getCount() == count - 1);
        // After the reply, no adapter item may be the red post.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            assertTrue(!(list.getAdapter().getItem(i) instanceof Post)
                    || !red.equals(((Post) list.getAdapter().getItem(i)).getId()));
        }
        assertTrue(!onServer(me, red) && onServer(me, green));
    }

    @Test
    public void shareToWechatSendsThePostLinkAndShowsTheResult() throws Exception {
        Client other = new Client("other");
        String post = post(other, "share me", Color.RED);
        String me = signIn("me");
        MainActivity main = startMain();
        View share = inRow(newTab(main, "share me"), "share me", R.id.item_home_btnshare);

        // The friends option's first child label must fit on one line.
        share.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View friends = ShadowDialog.getLatestDialog().findViewById(R.id.share_tvwechat);
        assertEquals(1, ((TextView) ((ViewGroup) friends).getChildAt(0)).getLineCount());
        // With no package of the share target's name installed, the tap only shows the
        // not-installed toast.
        friends.performClick();
        assertEquals(main.getString(R.string.not_install_wx), ShadowToast.getTextOfLatestToast());

        // Installing a package with that name in the shadow package manager lets the app go on and
        // start its share activity.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        share.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.share_tvcircle).performClick();
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        // Building the callback activity from the intent the app started plays the share result
        // back, which shows the success toast and closes the dialog.
        Robolectric.buildActivity(WXEntryActivity.class, shadowOf(main).getNextStartedActivity()).create();
        assertEquals(main.getString(R.string.share_success), ShadowToast.getTextOfLatestToast());
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());

        // The post's link from the server must match the URL the app logged under the "Share" tag,
        // and the user's activity list must record a share.
        String link = other.call("GET", "p/link/" + post, null).get("link").getAsString();
        assertTrue(ShadowLog.getLogsForTag("Share").stream()
                .anyMatch(log -> log.msg.equals("url:" + server.getWebUrl() + "/link/" + link)));
        assertTrue(other.call("GET", "u/p/list?uid=" + me, null).toString().contains("\"share\""));
    }
}

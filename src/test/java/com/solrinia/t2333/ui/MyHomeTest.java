/*
 * Checks the user home page, both the signed-in user's own and another user's reached from a
 * comment, plus two units it relies on: lookup by name and parceling of an activity row. page()
 * reads the pager's children in fl_content, 0 for activity and 1 for uploads. Partway through, the
 * server is stopped to show that pages come back from the local cache, after waitForDatabase has
 * let the cache writes finish. Posts, likes and comments are made through Client before the app
 * signs in, so the app only reads them.
 */
package com.solrinia.t2333.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.os.Parcel;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrinia.core.http.DataParser;
import com.solrinia.core.http.cache.SimpleBatchRequestListener;
import com.solrinia.t2333.R;
import com.solrinia.t2333.bean.Post;
import com.solrinia.t2333.bean.UserActive;
import com.solrinia.t2333.bean.UserInfo;
import com.solrinia.t2333.manager.UserCacheManager;
import com.solrinia.t2333.ui.activity.CommentsActivity;
import com.solrinia.t2333.ui.activity.MainActivity;
import com.solrinia.t2333.ui.activity.MyHomePageActivity;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

/** My home page (J32) and another user's page (J33). */
public class MyHomeTest extends AccountTestCase {

    /** Page i of the home page's pager: 0 activity, 1 uploads. */
    private static List<String> page(MyHomePageActivity home, int i) {
        // Relies on fl_content's children being the pages in pager order.
        return visibleTexts(((ViewGroup) home.findViewById(R.id.fl_content)).getChildAt(i));
    }

    /** The link on the @name a comment row's text starts with, once the name is known. */
    private static ClickableSpan mention(View commentRow) {
        CharSequence text = ((TextView) commentRow.findViewById(R.id.item_com_parent_tvdesc)).getText();
        // Only Spanned text can carry spans; plain text means the name has not been linked yet.
        ClickableSpan[] spans = text instanceof Spanned
                ? ((Spanned) text).getSpans(0, text.length(), ClickableSpan.class) : new ClickableSpan[0];
        // Exactly one link is expected. None, or several, give null, and the caller keeps waiting.
        return spans.length == 1 ? spans[0] : null;
    }

    private MyHomePageActivity openMyHome(MainActivity main) {
        main.findViewById(R.id.mine_item_myhome).performClick();
        return open(main, MyHomePageActivity.class);
    }

    /**
     * The activity tab lists what the user liked, the uploads tab what the user posted; the rows
     * each tab keeps show again from the cache when the page opens without the server.
     */
    @Test
    public void myHomePageListsEachTab() throws Exception {
        Client other = new Client("other");
        String liked = other.post("their cat", "pets", false, png(40, 30, Color.RED), "image/png").get("id").getAsString();
        Client me = new Client("me");
        // A like on someone else's post, so that post belongs on the activity page and not on
        // uploads.
        me.call("POST", "p/like/" + liked + "?like=true", null);
        me.post("my dog", "pets", false, png(40, 30, Color.BLUE), "image/png");
        signIn("me");
        MainActivity main = startMain();
        tab(main, 3);

        MyHomePageActivity home = openMyHome(main);
        String name = me.call("GET", "u/me", null).get("name").getAsString();
        waitUntil(() -> page(home, 0).contains("their cat") && page(home, 1).contains("my dog"));
        assertTrue(visibleTexts(home).contains(name));
        assertFalse(page(home, 0).contains("my dog"));
        assertFalse(page(home, 1).contains("their cat"));
        View row = row(home.findViewById(R.id.fl_content), "their cat");
        // The row is tagged praised and not uploaded, because the act was a like.
        assertEquals(View.VISIBLE, row.findViewById(R.id.tag_praised).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.tag_uploaded).getVisibility());
        // Finishing and then waiting for the database lets the page's rows reach the cache before
        // the server stops.
        home.finish();
        waitForDatabase();

        // With the server down, only the cache can fill the reopened page.
        server.stop();
        MyHomePageActivity again = openMyHome(main);
        waitUntil(() -> page(again, 0).contains("their cat") && page(again, 1).contains("my dog"));
    }

    /**
     * From a post's comments, an @name opens that user's page and the commenter's avatar the
     * commenter's; each lists that user's posts, and none of them shows on the viewer's own page.
     */
    @Test
    public void otherUsersPageFromComments() throws Exception {
        Client author = new Client("author");
        String post = author.post("a post to talk about", "funny", false, png(40, 30, Color.RED), "image/png")
                .get("id").getAsString();
        String authorName = author.call("GET", "u/me", null).get("name").getAsString();
        Client commenter = new Client("commenter");
        String commenterName = commenter.call("GET", "u/me", null).get("name").getAsString();
        // Starting the message with @ and the author's name is what the app turns into a link.
        String msg = "@" + authorName + " made my day";
        commenter.call("POST", "p/c/" + post, "{\"msg\":\"" + msg + "\"}");
        signIn("viewer");
        MainActivity main = startMain();

        main.findViewById(R.id.home_tabheader).findViewById(R.id.tab_tvright).performClick();
        waitUntil(() -> row(main.getWindow().getDecorView(), "a post to talk about") != null);
        row(main.getWindow().getDecorView(), "a post to talk about").findViewById(R.id.item_home_btncomments)
                .performClick();
        CommentsActivity comments = open(main, CommentsActivity.class);
        // Both conditions are needed: the row appears first, and its link is built only once the
        // name is known.
        waitUntil(() -> row(comments.getWindow().getDecorView(), msg) != null
                && mention(row(comments.getWindow().getDecorView(), msg)) != null);
        View comment = row(comments.getWindow().getDecorView(), msg);
        // Calls the span's onClick with its text view, as a tap on the link would.
        mention(comment).onClick(comment.findViewById(R.id.item_com_parent_tvdesc));
        MyHomePageActivity authorsPage = open(comments, MyHomePageActivity.class);
        waitUntil(() -> visibleTexts(authorsPage).contains(authorName)
                && page(authorsPage, 1).contains("a post to talk about"));

        // The avatar opens the commenter's page, whose activity page lists the post the commenter
        // spoke on.
        comment.findViewById(R.id.item_com_parent_dv).performClick();
        MyHomePageActivity commentersPage = open(comments, MyHomePageActivity.class);
        waitUntil(() -> visibleTexts(commentersPage).contains(commenterName)
                && page(commentersPage, 0).contains("a post to talk about"));
        waitForDatabase();

        // With the server stopped, the viewer's own page can only come from the cache, and must
        // not hold the others' post.
        server.stop();
        tab(main, 3);
        MyHomePageActivity mine = openMyHome(main);
        waitForDatabase();
        assertFalse(page(mine, 0).contains("a post to talk about"));
    }

    /** A name the cache lacks is asked of the server, whose answer reaches the caller with its tag. */
    @Test
    public void lookupByNameAnswersWithTheCallersTag() throws Exception {
        new Client("named").call("PUT", "u/me", "{\"name\":\"tagged\"}");
        // Index 0 holds the value and index 1 the tag; an array lets the anonymous listener write
        // into locals.
        Object[] answer = new Object[2];
        UserCacheManager.requestUserInfoByName("tagged", new SimpleBatchRequestListener<UserInfo>() {
            @Override
            public void onSingleDataArrived(int statusCode, UserInfo value, Object tag) {
                answer[0] = value;
                answer[1] = tag;
            }
        }, "row 3");
        waitUntil(() -> answer[0] != null);
        assertEquals("tagged", ((UserInfo) answer[0]).getName());
        assertEquals("row 3", answer[1]);
    }

    /** An activity row read back from a parcel keeps its user, flags and post. */
    @Test
    public void activityRowSurvivesAParcel() {
        UserActive active = new UserActive();
        active.setPost(DataParser.parser("{\"id\":\"p1\",\"title\":\"a cat\"}", Post.class));
        active.setActs(Arrays.asList("like", "upload"));
        active.init("u1");
        Parcel parcel = Parcel.obtain();
        // Writing then rewinding to 0 is needed before reading; without the rewind, the read would
        // start past the written data.
        parcel.writeParcelable(active, 0);
        parcel.setDataPosition(0);
        UserActive back = parcel.readParcelable(UserActive.class.getClassLoader());
        assertEquals("u1", back.getUser_id());
        assertEquals(Arrays.asList("like", "upload"), back.getActs());
        assertTrue(back.iLiked() && back.iUploaded() && !back.iShared() && !back.iCommented());
        assertEquals("a cat", back.getPost().getTitle());
        // The row's id equals its post's id, "p1".
        assertEquals("p1", back.getId());
    }
}

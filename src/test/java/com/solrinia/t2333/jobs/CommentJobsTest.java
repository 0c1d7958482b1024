/*
 * Runs the comment flows against the test server through the app's activities: opening a post's
 * detail or comment list, sending comments and replies, voting, deleting and copying. It also
 * covers two cases where a list row is reused or requests finish out of order. Content is made
 * beforehand with Client calls, the UI is driven by clicks, and results are checked both on screen
 * and through the server's comment endpoints. The PostsTestCase helpers find rows by their text,
 * so a row is null once its comment is gone. Some tests park an app thread pool to control when
 * requests run.
 */
package com.solrinia.t2333.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.solrinia.core.ThreadPoolManager;
import com.solrinia.t2333.R;
import com.solrinia.t2333.bean.Comment;
import com.solrinia.t2333.ui.activity.ChildCommentActivity;
import com.solrinia.t2333.ui.activity.CommentsActivity;
import com.solrinia.t2333.ui.activity.DetailInfoActivity;
import com.solrinia.t2333.ui.activity.MainActivity;
import com.solrinia.t2333.ui.adapter.CommentsAdapter;
import com.solrinia.t2333.ui.adapter.CommentsChildAdapter;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/** Issue 7: a post's detail and comments (J3-J7), comment votes (J9), delete and copy (J12, J13). */
@Config(qualifiers = "h1600dp")
public class CommentJobsTest extends PostsTestCase {

    @Test
    public void detailShowsThePostItsCommentsAndFirstRepliesThenMoreReplies() throws Exception {
        Client other = new Client("other");
        Client replier = new Client("replier");
        String post = post(other, "talked about", Color.RED);
        // A null parent makes a top-level comment; passing a comment id makes a reply to it.
        String first = comment(other, post, "first comment", null);
        comment(replier, post, "reply one", first);
        comment(replier, post, "reply two", first);
        comment(replier, post, "reply three", first);
        comment(other, post, "quiet comment", null);
        MainActivity main = startMain();
        inRow(newTab(main, "talked about"), "talked about", R.id.item_home_tvcontent).performClick();

        DetailInfoActivity detail = open(main, DetailInfoActivity.class);
        ListView list = detail.findViewById(R.id.detail_lv);
        // Only one reply per comment comes with the first load, the last one made, so reply three
        // is shown while reply two is not.
        waitUntil(() -> shown(list).contains("reply three"));
        String texts = shown(list);
        assertTrue(texts, texts.contains("talked about") && texts.contains("quiet comment"));
        assertFalse(texts.contains("reply two"));
        // The load-more link shows on a comment with further replies and is gone on one with none.
        View more = inRow(list, "first comment", R.id.item_com_parent_tvloadMore);
        assertEquals(View.VISIBLE, more.getVisibility());
        assertEquals(View.GONE, inRow(list, "quiet comment", R.id.item_com_parent_tvloadMore).getVisibility());

        // Loading more puts the older replies into the row and hides the link.
        more.performClick();
        waitUntil(() -> shown(row(list, "first comment")).contains("reply one"));
        assertTrue(shown(row(list, "first comment")).contains("reply two"));
        assertEquals(View.GONE, more.getVisibility());
    }

    /**
     * Types the text into the comment box and taps send; callers wait for the outcome themselves.
     */
    static void send(CommentsActivity comments, String text) {
        ((EditText) comments.findViewById(R.id.comments_etCom)).setText(text);
        comments.findViewById(R.id.comments_btnCom).performClick();
    }

    /**
     * Returns the comments array of a server listing, used both for a post's comments and for a
     * comment's replies.
     */
    static JsonArray serverComments(Client client, String path) throws Exception {
        return client.call("GET", path, null).getAsJsonArray("comments");
    }

    @Test
    public void emptyPostShowsTheEmptyViewAndTakesCommentsOnTop() throws Exception {
        Client other = new Client("other");
        String post = post(other, "quiet post", Color.RED);
        CommentsActivity comments = openComments("quiet post");
        View empty = comments.findViewById(R.id.comments_emptyView);
        waitUntil(() -> empty.getVisibility() == View.VISIBLE);

        // While signed out, sending is refused with the not_login toast.
        send(comments, "too soon");
        assertEquals(comments.getString(R.string.not_login), ShadowToast.getTextOfLatestToast());

        signIn("me");
        send(comments, "first!");
        ListView list = comments.findViewById(R.id.comments_lv);
        waitUntil(() -> row(list, "first!") != null);
        assertEquals(View.GONE, empty.getVisibility());
        send(comments, "second!");
        waitUntil(() -> row(list, "second!") != null);
        // A new comment goes above older ones, matching the server, which lists the newest first.
        assertTrue(row(list, "second!").getTop() < row(list, "first!").getTop());
        JsonArray held = serverComments(other, "p/nc/" + post);
        assertEquals(2, held.size());
        assertEquals("second!", held.get(0).getAsJsonObject().get("msg").getAsString());
        assertEquals("first!", held.get(1).getAsJsonObject().get("msg").getAsString());
    }

    /**
     * Taps "reply" on the comment, sends the bare prefill (refused), then types after it and
     * sends; returns the prefill.
     */
    static String reply(CommentsActivity comments, String comment, String text) {
        inRow(comments.findViewById(R.id.comments_lv), comment, R.id.view_com_tvreply).performClick();
        ChildCommentActivity reply = open(comments, ChildCommentActivity.class);
        EditText box = reply.findViewById(R.id.et_content);
        String prefill = box.getText().toString();
        // The first tap sends only the prefill and is refused, so the activity stays open for the
        // typed text.
        reply.findViewById(R.id.view_titlebar_btnright).performClick();
        box.append(text);
        reply.findViewById(R.id.view_titlebar_btnright).performClick();
        // The reply screen finishing marks the reply as sent.
        waitUntil(reply::isFinishing);
        return prefill;
    }

    @Test
    public void replyGoesUnderItsCommentAlsoOneMadeInThisVisit() throws Exception {
        Client other = new Client("other");
        String post = post(other, "debated", Color.RED);
        String theirs = comment(other, post, "their comment", null);
        signIn("me");
        CommentsActivity comments = openComments("debated");
        ListView list = comments.findViewById(R.id.comments_lv);

        String prefill = reply(comments, "their comment", "agreed");
        String name = other.call("GET", "u/me", null).get("name").getAsString();
        // The prefill is @, the commented user's name and a space.
        assertEquals("@" + name + " ", prefill);
        waitUntil(() -> shown(row(list, "their comment")).contains(prefill + "agreed"));
        JsonArray replies = serverComments(other, "c/clist/" + theirs);
        assertEquals(1, replies.size());
        assertEquals(prefill + "agreed", replies.get(0).getAsJsonObject().get("msg").getAsString());

        // A comment sent during this visit must also take replies, shown in its own row.
        send(comments, "mine");
        waitUntil(() -> row(list, "mine") != null);
        String myPrefill = reply(comments, "mine", "and more");
        waitUntil(() -> shown(row(list, "mine")).contains(myPrefill + "and more"));
    }

    @Test
    public void commentVotesShowAtOnceReachTheServerAndShowLater() throws Exception {
        Client other = new Client("other");
        String post = post(other, "voted on", Color.RED);
        String theirs = comment(other, post, "their comment", null);
        // A like sent by me through another client before signing in gives an existing vote that
        // the screen must show.
        new Client("me").call("POST", "c/like/" + theirs + "?like=true", null);
        String me = signIn("me");
        CommentsActivity comments = openComments("voted on");
        ListView list = comments.findViewById(R.id.comments_lv);
        ImageButton like = inRow(list, "their comment", R.id.view_com_btnlike);
        ImageButton dislike = inRow(list, "their comment", R.id.view_com_btnunlike);
        TextView count = inRow(list, "their comment", R.id.item_com_parent_tvcomments);
        // The like state arrives by its own lookup, so the pressed icon is checked only after that
        // lookup.
        waitForVoteLookup(me, theirs);
        waitUntil(() -> icon(like) == R.drawable.like_pressed);
        // Tapping an active like removes it; the count changes at once, before the server shows no
        // vote.
        like.performClick();
        assertEquals("0赞 · 0踩", count.getText().toString());
        waitUntil(() -> vote(other, "c", theirs, me).equals("none"));

        like.performClick();
        assertEquals("1赞 · 0踩", count.getText().toString());
        assertEquals(R.drawable.like_pressed, icon(like));
        waitUntil(() -> vote(other, "c", theirs, me).equals("like"));
        // Disliking while liked switches the vote: the counts become zero likes and one dislike,
        // and the like icon resets.
        dislike.performClick();
        assertEquals("0赞 · 1踩", count.getText().toString());
        assertEquals(R.drawable.unlike_pressed, icon(dislike));
        assertEquals(R.drawable.like, icon(like));
        waitUntil(() -> vote(other, "c", theirs, me).equals("dislike"));
        dislike.performClick();
        assertEquals("0赞 · 0踩", count.getText().toString());
        assertEquals(R.drawable.unlike, icon(dislike));
        waitUntil(() -> vote(other, "c", theirs, me).equals("none"));
        like.performClick();
        waitUntil(() -> vote(other, "c", theirs, me).equals("like"));

        // A fresh comments screen must read the final like back from the server.
        ListView later = openComments("voted on").findViewById(R.id.comments_lv);
        ImageButton likeLater = inRow(later, "their comment", R.id.view_com_btnlike);
        waitUntil(() -> icon(likeLater) == R.drawable.like_pressed);
        assertEquals("1赞 · 0踩", this.<TextView>inRow(later, "their comment", R.id.item_com_parent_tvcomments)
                .getText().toString());
    }

    @Test
    public void ownCommentIsDeletedAndACommentCopied() throws Exception {
        Client other = new Client("other");
        String post = post(other, "busy", Color.RED);
        String copyMe = comment(other, post, "copy me", null);
        comment(new Client("me"), post, "my reply", copyMe);
        String mine = comment(new Client("me"), post, "regret this", null);
        signIn("me");
        CommentsActivity comments = openComments("busy");
        ListView list = comments.findViewById(R.id.comments_lv);

        // The more popup of my own comment offers delete; the row goes away and the server keeps
        // only the other comment.
        inRow(list, "regret this", R.id.view_com_btnmore).performClick();
        tapInPopup(R.id.pop_report_btndelete);
        waitUntil(() -> row(list, "regret this") == null);
        assertEquals(comments.getString(R.string.delete_success), ShadowToast.getTextOfLatestToast());
        JsonArray held = serverComments(other, "p/nc/" + post);
        assertEquals(1, held.size());
        assertFalse(held.toString().contains(mine));

        inRow(list, "copy me", R.id.view_com_btnmore).performClick();
        // Copy puts the comment's text on the clipboard and shows a toast.
        tapInPopup(R.id.pop_report_btncopy);
        ClipboardManager clipboard = (ClipboardManager) comments.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("copy me", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功！~", ShadowToast.getTextOfLatestToast());

        // Replies sit in a ListView nested in the comment row; deleting the last one leaves it
        // empty with height 0, so it takes no space.
        ListView replies = inRow(list, "copy me", R.id.item_com_parent_lv);
        inRow(replies, "my reply", R.id.view_com_btnmore).performClick();
        tapInPopup(R.id.pop_report_btndelete);
        waitUntil(() -> replies.getCount() == 0);
        assertEquals(0, replies.getLayoutParams().height);
    }

    /**
     * My comment answered before the first replies of the others (as on a slow network): each
     * reply still shows under its own comment.
     */
    @Test
    public void firstRepliesStayUnderTheirCommentsWhenMineComesFirst() throws Exception {
        Client other = new Client("other");
        String post = post(other, "lively", Color.RED);
        comment(other, post, "reply to a", comment(other, post, "comment a", null));
        comment(other, post, "reply to b", comment(other, post, "comment b", null));
        signIn("me");
        MainActivity main = startMain();
        inRow(newTab(main, "lively"), "lively", R.id.item_home_btncomments).performClick();
        // the four threads requests run on are held; each permit frees one
        Semaphore free = new Semaphore(0);
        // The latch confirms that all four blockers are running, so every thread is held before
        // the screen sends its requests.
        CountDownLatch held = new CountDownLatch(4);
        for (int i = 0; i < 4; i++) {
            ThreadPoolManager.getDefaultThreadPool().add(() -> {
                held.countDown();
                free.acquireUninterruptibly();
            });
        }
        try {
            assertTrue(held.await(10, TimeUnit.SECONDS));
            CommentsActivity comments = open(main, CommentsActivity.class);
            send(comments, "mine first");
            // one thread: the list, then my comment, then the first replies
            free.release();
            ListView list = comments.findViewById(R.id.comments_lv);
            waitUntil(() -> row(list, "mine first") != null && shown(list).contains("reply to a")
                    && shown(list).contains("reply to b"));
            // Each first reply lands under its own comment, and my new comment gets none, although
            // its answer came before them.
            assertTrue(shown(row(list, "comment a")).contains("reply to a"));
            assertTrue(shown(row(list, "comment b")).contains("reply to b"));
            assertFalse(shown(row(list, "mine first")).contains("reply"));
        } finally {
            // Frees the three blockers still waiting, pass or fail, so the pool is usable after
            // the test.
            free.release(3);
        }
    }

    /**
     * Issue 17 (44): the list reuses a row for another comment while the row's "more replies"
     * are on their way; they go under the comment they were asked for.
     */
    @Test
    public void moreRepliesGoUnderTheirCommentWhenTheRowShowsAnother() throws Exception {
        Client other = new Client("other");
        String post = post(other, "two threads", Color.RED);
        for (String thread : new String[] {"thread a", "thread b"}) {
            String id = comment(other, post, thread, null);
            for (int i = 1; i <= 4; i++) {
                comment(other, post, thread + " reply " + i, id);
            }
        }
        // Each thread has four replies, and only the first of each comes with the list.
        ListView list = openComments("two threads").findViewById(R.id.comments_lv);
        // the first replies have come, so the lists held below are the ones the rows keep
        waitUntil(() -> shown(list).contains("thread a reply") && shown(list).contains("thread b reply"));
        // The Comment objects behind the rows are read from the adapter, because their reply lists
        // are what the rows change.
        Comment a = (Comment) list.getAdapter().getItem(list.getPositionForView(row(list, "thread a")));
        int b = list.getPositionForView(row(list, "thread b"));
        List<Comment> replies = ((Comment) list.getAdapter().getItem(b)).getCommentList();
        int shown = a.getCommentList().size() + replies.size();

        row(list, "thread a").findViewById(R.id.item_com_parent_tvloadMore).performClick();
        // Load more is asked for thread a, and the same row view is then at once bound to thread
        // b, as scrolling would do.
        View reused = list.getAdapter().getView(b, row(list, "thread a"), list);
        // Once the extra replies land, a must hold all four, b only its first, and the row now
        // showing b keeps its own load-more link.
        waitUntil(() -> a.getCommentList().size() + replies.size() > shown);
        assertEquals(4, a.getCommentList().size());
        assertEquals(1, replies.size());
        assertEquals(View.VISIBLE, reused.findViewById(R.id.item_com_parent_tvloadMore).getVisibility());
    }

    private static Comment mentioning(Client commenter, String name) {
        Comment comment = new Comment();
        comment.setId("c-" + name);
        comment.setUser_id(commenter.id);
        comment.setMsg("@" + name + " look");
        return comment;
    }

    /**
     * Issue 17 (10, 30): a comment's row, and a reply's, reused for a comment naming a user while
     * the first one's @name lookup (of no user) is out; each name keeps its own answer.
     */
    @Test
    public void mentionedNamesKeepTheirAnswersWhenARowShowsAnotherComment() throws Exception {
        Client commenter = new Client("commenter");
        Client first = new Client("first named");
        Client second = new Client("second named");
        String firstName = first.call("GET", "u/me", null).get("name").getAsString();
        String secondName = second.call("GET", "u/me", null).get("name").getAsString();
        List<Comment> comments = new ArrayList<Comment>();
        comments.add(mentioning(commenter, "nobody0"));
        comments.add(mentioning(commenter, firstName));
        List<Comment> replies = new ArrayList<Comment>();
        replies.add(mentioning(commenter, "nobody1"));
        replies.add(mentioning(commenter, secondName));
        MainActivity main = startMain();
        ListView list = new ListView(main);
        CommentsAdapter adapter = new CommentsAdapter(main, comments, "p1");
        // Binds a row and then rebinds that same view to the next comment, so the lookup for the
        // first name is still out when the row shows the second.
        adapter.getView(1, adapter.getView(0, null, list), list);
        // The child adapter is given the parent adapter, and its lookups land in the same maps, as
        // the assertions on adapter show.
        CommentsChildAdapter child = new CommentsChildAdapter(main, replies, "p1", 0, adapter);
        child.getView(1, child.getView(0, null, list), list);

        // Four names are looked up, two per adapter; both unknown names are answered false, and
        // each real name maps to its user's id.
        waitUntil(() -> adapter.mUserNameList.size() == 4);
        assertFalse(adapter.mUserNameList.get("nobody0") || adapter.mUserNameList.get("nobody1"));
        assertEquals(first.id, adapter.mUserInfoList.get(firstName));
        assertEquals(second.id, adapter.mUserInfoList.get(secondName));
    }
}

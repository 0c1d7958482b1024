/*
 * Shared helpers for the post tests: seeding the server through Client, finding rows and their
 * child views by the text they show, reading what a pager page draws, sending taps, and reading
 * vote state from the server and from the app's local database. Row lookups see only children of
 * the list that are laid out, so callers scroll or wait before using them; inRow does that wait
 * itself. Helpers that click or tap idle the main looper where posted work must run before the
 * next check.
 */
package com.solrinia.t2333.jobs;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.solrinia.t2333.AppTestCase;
import com.solrinia.t2333.R;
import com.solrinia.t2333.db.DBHelperManager;
import com.solrinia.t2333.ui.activity.CommentsActivity;
import com.solrinia.t2333.ui.activity.MainActivity;
import com.solrinia.t2333.widget.PostListLayout;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/** Issue 7: helpers for the feed, post and comment jobs. */
public abstract class PostsTestCase extends AppTestCase {

    /**
     * One red 40×30 PNG, shared by posts whose colour the tests do not check.
     */
    protected static final byte[] PICTURE = png(40, 30, Color.RED);

    /** Posts pictures "prefix 0".."prefix n-1" as the client, several at a time. */
    protected static void postMany(Client client, String prefix, int n) throws Exception {
        // Twelve threads post in parallel, so the order of the posts on the server need not follow
        // the index.
        ExecutorService pool = Executors.newFixedThreadPool(12);
        List<Future<JsonObject>> posts = new ArrayList<Future<JsonObject>>();
        for (int i = 0; i < n; i++) {
            String desc = prefix + " " + i;
            posts.add(pool.submit(() -> client.post(desc, "1", false, PICTURE, "image/png")));
        }
        // get on each future waits for every post and rethrows any failed one as an exception.
        for (Future<JsonObject> post : posts) {
            post.get();
        }
        pool.shutdown();
    }

    /** Posts a picture of the colour as the client; returns the post's id. */
    protected static String post(Client client, String desc, int color) throws Exception {
        return client.post(desc, "1", false, png(40, 30, color), "image/png").get("id").getAsString();
    }

    /** Shows the "new" tab of the home screen and returns its list once the text is shown. */
    protected static ListView newTab(MainActivity main, String text) {
        // The list is read from the pager's current page right after the click, so the click must
        // switch the page without idling.
        main.findViewById(R.id.tab_tvright).performClick();
        ViewPager pager = main.findViewById(R.id.home_vpager);
        ListView list = ((PostListLayout<?, ?>) currentPage(pager)).getListView();
        waitUntil(() -> row(list, text) != null);
        return list;
    }

    /** Opens the post's comment list from its row in the "new" tab. */
    protected CommentsActivity openComments(String desc) {
        MainActivity main = startMain();
        inRow(newTab(main, desc), desc, R.id.item_home_btncomments).performClick();
        return open(main, CommentsActivity.class);
    }

    /** Comments on the post (replyTo null) or replies to a comment; returns the comment's id. */
    protected static String comment(Client client, String postId, String msg, String replyTo) throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("msg", msg);
        body.addProperty("reply_to_id", replyTo);
        return client.call("POST", "p/c/" + postId, body.toString()).get("id").getAsString();
    }

    /** The page of the pager's current item. */
    protected static View currentPage(ViewPager pager) {
        // Pages lie side by side, each one pager width wide, so the current item's page is the
        // child whose left edge is at index × width; with width 480 and item 1 that is the child
        // at 480. Returns null if no child sits there.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * pager.getWidth()) {
                return pager.getChildAt(i);
            }
        }
        return null;
    }

    /** The pager's current page drawn, once the picture in its middle is drawn opaque. */
    protected static Bitmap pageShown(ViewPager pager) {
        // Each attempt advances the looper 100 ms so image loading can progress, then redraws the
        // page into the same bitmap, and stops once the centre pixel is fully opaque, which means
        // a picture covers the middle.
        Bitmap bitmap = Bitmap.createBitmap(pager.getWidth(), pager.getHeight(), Bitmap.Config.ARGB_8888);
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            currentPage(pager).draw(new Canvas(bitmap));
            return Color.alpha(bitmap.getPixel(pager.getWidth() / 2, pager.getHeight() / 2)) == 255;
        });
        return bitmap;
    }

    /** A short tap in the view's middle. */
    protected static void tap(View view) {
        // DOWN and UP at the same point in the centre, 50 ms apart, well under the long-press
        // timeout, so the view sees a tap; idling afterwards runs any posted click handlers.
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The list row (laid out) that shows the text. */
    protected static View row(ListView list, String text) {
        // Only children that are laid out are searched, so a row scrolled off screen gives null.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (visibleTexts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Waits for the row showing the text, then finds the view with the id in it. */
    protected static <V extends View> V inRow(ListView list, String text, int id) {
        // row is called again after the wait because the earlier lambda's result is not kept.
        waitUntil(() -> row(list, text) != null);
        return row(list, text).findViewById(id);
    }

    /** Texts shown under the view, as one string, for contains checks. */
    protected static String shown(View view) {
        // The separator keeps a contains check from matching across the end of one text and the
        // start of the next.
        return String.join("|", visibleTexts(view));
    }

    /** Taps the button in the popup window shown last (the "more" popup). */
    protected static void tapInPopup(int id) {
        // Relies on the popup opened by the preceding click being the latest one Robolectric
        // recorded.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(id).performClick();
    }

    /** The drawable resource the image view shows. */
    protected static int icon(ImageView view) {
        // Robolectric records the resource id a drawable was created from, which lets tests
        // compare icons by id.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** The user's vote on a post ("p") or comment ("c") held by the server: like, dislike or none. */
    protected static String vote(Client client, String kind, String id, String uid) {
        try {
            JsonObject vote = client.call("GET", kind + "/check/" + id + "?uid=" + uid, null);
            // A reply without a like field means no vote; otherwise true means like and false
            // means dislike.
            return !vote.has("like") ? "none" : vote.get("like").getAsBoolean() ? "like" : "dislike";
        } catch (Exception e) {
            // Wrapping the checked exception lets callers use this inside lambdas without a throws
            // clause.
            throw new RuntimeException(e);
        }
    }

    /** Waits until the app has cached the user's vote state for the object (its first lookup). */
    protected static void waitForVoteLookup(String uid, String id) {
        // A non-null row in the app's like table marks that the first lookup has finished and its
        // result is stored.
        waitUntil(() -> DBHelperManager.getInstance().getUserLikeDBHelper().queryLikeInfo(uid, id) != null);
    }
}

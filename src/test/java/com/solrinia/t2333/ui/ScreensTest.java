/*
 * Drives the app's real screens under Robolectric through the helpers of AppTestCase. The first
 * test starts MainActivity and selects each bottom tab by index, checking which fragment the
 * fragment manager holds. Index 2 holds LoginFragment while signed out and NoticeFragment once
 * signed in. The second test first has another account, through a Client, create a post with a
 * 40x30 green PNG and one comment. It then signs in, opens each activity by clicking the view that
 * launches it and checks what that activity shows.
 */
package com.solrinia.t2333.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.solrinia.t2333.AppTestCase;
import com.solrinia.t2333.R;
import com.solrinia.t2333.ui.activity.BrowserActivity;
import com.solrinia.t2333.ui.activity.ChildCommentActivity;
import com.solrinia.t2333.ui.activity.CommentsActivity;
import com.solrinia.t2333.ui.activity.DetailInfoActivity;
import com.solrinia.t2333.ui.activity.LoginActivity;
import com.solrinia.t2333.ui.activity.MainActivity;
import com.solrinia.t2333.ui.activity.MyHomePageActivity;
import com.solrinia.t2333.ui.activity.PhotoActivity;
import com.solrinia.t2333.ui.fragment.FoundFragment;
import com.solrinia.t2333.ui.fragment.HomeFragment;
import com.solrinia.t2333.ui.fragment.LoginFragment;
import com.solrinia.t2333.ui.fragment.MineFragment;
import com.solrinia.t2333.ui.fragment.NoticeFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The app starts on the home tab, each bottom tab shows its screen, and each activity opens from
 * the place the app opens it, with the extras its sender gives.
 */
public class ScreensTest extends AppTestCase {
    /** Builds the activity the given one started last, which must be of the expected class. */
    private static <A extends Activity> A opened(Activity from, Class<A> expected) {
        A activity = open(from, expected);
        waitUntil(() -> true);
        // isFinishing is true once the activity has called finish, so this fails for a screen that
        // closes itself while it is being created.
        assertFalse(activity.isFinishing());
        return activity;
    }

    /** The list row that shows the text. */
    private static View rowOf(View root, String text) {
        ArrayList<View> found = new ArrayList<View>();
        // FIND_VIEWS_WITH_TEXT matches every view whose text contains the given text, ignoring
        // case, so a longer line that holds the text also counts.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // The first match in tree order is used; with no match this get throws
        // IndexOutOfBoundsException, so callers wait for the text to show before asking for its
        // row.
        View row = found.get(0);
        // Climbs parent by parent until reaching the view whose parent is the ListView, which is
        // the row. With no ListView above, the climb reaches the root, whose parent is not a View,
        // and the cast throws ClassCastException.
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        return row;
    }

    @Test
    public void startShowsHomeAndEachTab() {
        MainActivity main = startMain();
        assertTrue(main.getLocalFragmentManager().getCurrentFragment() instanceof HomeFragment);
        // The bottom bar is a GridView with one child per tab, four in all.
        assertEquals(4, ((GridView) main.findViewById(R.id.bottom_gv)).getChildCount());
        List<String> texts = visibleTexts(main);
        // The home fragment's two labels and the four tab labels are all on screen at start.
        assertTrue(texts.containsAll(Arrays.asList("热门", "最新", "首页", "发现", "消息", "我的")));

        tab(main, 1);
        assertTrue(main.getLocalFragmentManager().getCurrentFragment() instanceof FoundFragment);
        tab(main, 2);
        // Signed out, the tab at index 2 holds the login fragment, whose QQ sign-in text is
        // checked next.
        assertTrue(main.getLocalFragmentManager().getCurrentFragment() instanceof LoginFragment);
        assertTrue(visibleTexts(main).contains("QQ登录"));
        tab(main, 3);
        assertTrue(main.getLocalFragmentManager().getCurrentFragment() instanceof MineFragment);
        assertTrue(visibleTexts(main).contains("未登录"));
        // Without a session, the mine tab's home entry leads to the login screen and not to a home
        // page.
        main.findViewById(R.id.mine_item_myhome).performClick();
        opened(main, LoginActivity.class);

        signIn("screens");
        // After signing in, the test moves to tab 0 and back, so index 2 is selected anew and now
        // holds the notice fragment in place of the login one.
        tab(main, 0);
        tab(main, 2);
        assertTrue(main.getLocalFragmentManager().getCurrentFragment() instanceof NoticeFragment);
    }

    @Test
    public void activitiesOpenFromTheirEntries() throws Exception {
        // A second account owns the post and its first comment, so the signed-in user sees someone
        // else's post; the post id comes from the server's JSON answer.
        Client bob = new Client("bob");
        String postId = bob.post("bob's post", "c1", false, png(40, 30, Color.GREEN), "image/png")
                .get("id").getAsString();
        bob.call("POST", "p/c/" + postId, "{\"msg\":\"first comment\"}");
        signIn("screens");
        MainActivity main = startMain();
        // The home list loads from the server, so the row exists only once its text shows.
        waitUntil(() -> visibleTexts(main).contains("bob's post"));
        View row = rowOf(main.getWindow().getDecorView(), "bob's post");

        // The post's text opens the detail screen, which lists the comment.
        row.findViewById(R.id.item_home_tvcontent).performClick();
        DetailInfoActivity detail = opened(main, DetailInfoActivity.class);
        waitUntil(() -> visibleTexts(detail).contains("first comment"));

        row.findViewById(R.id.item_home_btncomments).performClick();
        CommentsActivity comments = opened(main, CommentsActivity.class);
        waitUntil(() -> visibleTexts(comments).contains("first comment"));
        // The reply button on the comment's row opens the reply screen, whose text must hold "@"
        // followed by the author's name; names the server gives begin with "user".
        rowOf(comments.getWindow().getDecorView(), "first comment").findViewById(R.id.view_com_tvreply)
                .performClick();
        ChildCommentActivity reply = opened(comments, ChildCommentActivity.class);
        assertTrue(visibleTexts(reply).toString().contains("@user"));

        View ripple = row.findViewById(R.id.item_img_ripple);
        long t = SystemClock.uptimeMillis();
        // A down and an up event at (10, 10), 50 ms apart, make a tap on the image's ripple view.
        // idleFor then advances the paused main looper by two seconds and runs the tasks that fall
        // due, so an action posted with a delay after the tap also runs.
        ripple.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        ripple.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        BrowserActivity browser = opened(main, BrowserActivity.class);
        assertTrue(visibleTexts(browser).contains("bob's post"));

        main.findViewById(R.id.home_titleBar).findViewById(R.id.view_titlebar_btnright).performClick();
        // The title bar's right button opens a popup window. Robolectric's application shadow
        // returns the latest one, and its album entry opens the photo screen.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.pop_upload_llalbum).performClick();
        opened(main, PhotoActivity.class);

        tab(main, 3);
        // Now that the user is signed in, the home entry that led to the login screen opens the
        // user's home page, which shows the name.
        main.findViewById(R.id.mine_item_myhome).performClick();
        MyHomePageActivity home = opened(main, MyHomePageActivity.class);
        assertTrue(visibleTexts(home).toString().contains("user"));
    }
}

/*
 * Tests the categories tab against a fresh server: the grid of server category tiles plus one tile
 * added locally, opening a category into SearchResultFragment and going back, and the search box.
 * Each test opens tab 1 through openFound and waits for the grid to hold all five tiles. Tiles are
 * then found by the text in tv_category_name, not by position. Posts are made beforehand through a
 * Client so the app's requests find them, and the local tile behaves differently before and after
 * signIn.
 */
package com.solrinia.t2333;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.solrinia.t2333.ui.activity.LoginActivity;
import com.solrinia.t2333.ui.activity.MainActivity;
import com.solrinia.t2333.ui.fragment.FoundFragment;
import com.solrinia.t2333.ui.fragment.SearchResultFragment;

import org.junit.Test;

import java.time.Duration;
import java.util.List;

/** Issue 8, J17–J19: the categories tab, one category, the "don't see at work" tile and search. */
public class FoundJobsTest extends AppTestCase {

    private MainActivity openFound() {
        MainActivity main = startMain();
        tab(main, 1);
        return main;
    }

    private static GridView categories(MainActivity main) {
        GridView grid = main.findViewById(R.id.gv_categroy);
        // Five children means the four server tiles and the local one are all laid out; nothing
        // reads the grid before that.
        waitUntil(() -> grid.getChildCount() == 5);
        return grid;
    }

    /** Taps the tile whose name is given. */
    private static void tapCategory(MainActivity main, String name) {
        GridView grid = categories(main);
        // Matching by the shown name keeps the tap right whatever order the tiles come in; only
        // children already laid out are searched.
        for (int i = 0; i < grid.getChildCount(); i++) {
            View tile = grid.getChildAt(i);
            if (name.equals(((TextView) tile.findViewById(R.id.tv_category_name)).getText().toString())) {
                // position is passed again as the item id.
                grid.performItemClick(tile, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no tile " + name);
    }
    @Test
    public void categoriesShowServerTilesWithIconsAndTheLocalTile() {
        MainActivity main = openFound();
        GridView grid = categories(main);
        // visibleTexts walks the grid in child order, so this also fixes the tile order, with the
        // local tile last.
        assertEquals(List.of("搞笑", "动图", "萌宠", "漫画", "上班别看"), visibleTexts(grid));
        View funny = grid.getChildAt(0).findViewById(R.id.sdw_category);
        waitUntil(() -> {
            // Each pass moves the main looper's clock on by a second, so timed work queued while
            // the icon loads can run before the centre pixel is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return centerColor(funny) == Color.parseColor("#f5a623");
        });
    }

    @Test
    public void categoryListsItsPostsAndBackReturns() throws Exception {
        Client other = new Client("poster");
        // Two pets posts, one of them with work_not_seen set, and one funny post, so the list can
        // be checked for both what it includes and what it leaves out.
        other.post("a cat on a mat", "pets", false, png(8, 8, Color.GRAY), "image/png");
        other.post("a joke", "funny", false, png(8, 8, Color.GRAY), "image/png");
        other.post("not at work", "pets", true, png(8, 8, Color.GRAY), "image/png");
        MainActivity main = openFound();
        tapCategory(main, "萌宠");
        assertTrue(main.getLocalFragmentManager().getCurrentFragment() instanceof SearchResultFragment);
        waitUntil(() -> visibleTexts(main).contains("a cat on a mat"));
        List<String> texts = visibleTexts(main);
        assertEquals("萌宠", ((TextView) main.findViewById(R.id.tv_keys)).getText().toString());
        // A post with work_not_seen set still appears in its own category.
        assertTrue(texts.contains("not at work"));
        // The funny post's absence shows that the list is filtered to the tapped category.
        assertFalse(texts.contains("a joke"));
        main.findViewById(R.id.iv_back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getLocalFragmentManager().getCurrentFragment() instanceof FoundFragment);

        // the local tile: login first when signed out, the not-safe-for-work posts once signed in
        tapCategory(main, "上班别看");
        // While signed out, the tile starts LoginActivity and leaves FoundFragment current instead
        // of opening a list.
        assertEquals(LoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.getLocalFragmentManager().getCurrentFragment() instanceof FoundFragment);
        // Signs in through UserManager directly, so the LoginActivity that was started is never
        // shown.
        signIn("reader");
        tapCategory(main, "上班别看");
        waitUntil(() -> visibleTexts(main).contains("not at work"));
        // Once signed in, the local tile lists only work_not_seen posts, so the pets post without
        // the flag is missing.
        assertFalse(visibleTexts(main).contains("a cat on a mat"));
    }

    @Test
    public void searchListsMatchesUnderTheKeyword() throws Exception {
        Client other = new Client("poster");
        other.post("funny dog 狗狗 video", "pets", false, png(8, 8, Color.GRAY), "image/png");
        other.post("another cat", "pets", false, png(8, 8, Color.GRAY), "image/png");
        MainActivity main = openFound();
        EditText input = main.findViewById(R.id.et_search_input);
        TextView go = main.findViewById(R.id.tv_search_it);
        // With the box empty the tap does nothing, and FoundFragment stays current.
        go.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getLocalFragmentManager().getCurrentFragment() instanceof FoundFragment);
        input.setText("x");
        // The button's clickable state follows whether the box holds text, both when text is added
        // and when it is removed.
        assertTrue(go.isClickable());
        input.setText("");
        assertFalse(go.isClickable());

        // The keyword mixes a space and non-Latin characters, so the query must reach the server
        // unchanged for the match.
        input.setText("dog 狗狗");
        go.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        waitUntil(() -> visibleTexts(main).contains("funny dog 狗狗 video"));
        // tv_keys echoes the keyword exactly as typed.
        assertEquals("dog 狗狗", ((TextView) main.findViewById(R.id.tv_keys)).getText().toString());
        assertFalse(visibleTexts(main).contains("another cat"));

        // Back returns to FoundFragment, so the same box and button are used for the next search.
        main.findViewById(R.id.iv_back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        input.setText("nothing like this");
        go.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A keyword that matches nothing shows the no_result_found string.
        waitUntil(() -> visibleTexts(main).contains(main.getString(R.string.no_result_found)));
    }
}

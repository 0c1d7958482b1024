/*
 * Exercises the mine tab's rows from a fresh MainActivity against the test server. Each test
 * reaches a row through tab(main, 3), clicks it, and checks both the screen and the state behind
 * it. For the switches that is the preferences; for clearing, the cache directory's byte size; for
 * log-out, a 401 from the server; for sharing, an answer delivered on the default EventBus. The
 * test object subscribes only around the WeChat answer, and onEvent stores what arrives.
 */
package com.solrinia.t2333.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.solrinia.t2333.R;
import com.solrinia.t2333.application.AppPreference;
import com.solrinia.t2333.manager.UserManager;
import com.solrinia.t2333.ui.activity.MainActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import de.greenrobot.event.EventBus;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Random;
import java.util.stream.Stream;

/** The mine tab's rows: settings (J34), clearing the cache (J35), log out (J36), share (J37), about (J39). */
public class MineTabTest extends AccountTestCase {

    /**
     * Null until the bus delivers an answer; holds the last one delivered.
     */
    private BaseResp mWechatAnswer;

    /**
     * greenrobot EventBus 2 finds subscriber methods by the name onEvent and dispatches on the
     * parameter type, so the name must stay.
     */
    public void onEvent(BaseResp answer) {
        mWechatAnswer = answer;
    }

    /** Both switches are stored; the home list then shows the hidden GIF and, playing it, no GIF badge. */
    @Test
    public void switchesStoreAndListsFollow() throws Exception {
        new Client("poster").post("a secret gif", "gif", true, png(40, 30, Color.RED), "image/gif");
        signIn("settler");
        MainActivity main = startMain();
        main.findViewById(R.id.home_tabheader).findViewById(R.id.tab_tvright).performClick();
        View root = main.getWindow().getDecorView();
        waitUntil(() -> row(root, "a secret gif") != null);
        // Before any switch changes, the hidden post's row shows its cover.
        assertEquals(View.VISIBLE, row(root, "a secret gif").findViewById(R.id.item_home_imgnsfw).getVisibility());

        tab(main, 3);
        main.findViewById(R.id.mine_item_setting).performClick();
        // Each click toggles a switch once; the checks after reopening show that both ended up on,
        // so both started off.
        main.findViewById(R.id.setting_workNotSeem_switch).performClick();
        main.findViewById(R.id.setting_gif_switch).performClick();
        // Leaving settings and opening them again shows the states were stored and read back, not
        // just left on screen.
        titleButton(main, R.id.setting_titlebar, true);
        main.findViewById(R.id.mine_item_setting).performClick();
        assertTrue(((CompoundButton) main.findViewById(R.id.setting_gif_switch)).isChecked());
        assertTrue(((CompoundButton) main.findViewById(R.id.setting_workNotSeem_switch)).isChecked());
        assertTrue(AppPreference.PLAY_GIF_3G.get() && AppPreference.SHOW_WORK_SAFE.get());

        tab(main, 0);
        View row = row(root, "a secret gif");
        // With the work-safe switch on, the cover hides and the picture shows; with GIF play on,
        // the GIF badge hides.
        assertEquals(View.GONE, row.findViewById(R.id.item_home_imgnsfw).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.item_home_simpledv).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.item_home_imggif).getVisibility());
    }

    /** The cache size shows; confirming clears Fresco's cache and shows 0KB. */
    @Test
    public void clearCache() throws Exception {
        // a noisy picture, so that its cached copy weighs some KB
        Bitmap noise = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        // The fixed seed draws the same pixels on every run, and random noise compresses poorly,
        // so the PNG stays several KB. The OR sets the alpha byte, so every pixel is opaque.
        Random random = new Random(1);
        for (int i = 0; i < 64 * 64; i++) {
            noise.setPixel(i % 64, i / 64, random.nextInt() | 0xff000000);
        }
        ByteArrayOutputStream picture = new ByteArrayOutputStream();
        noise.compress(Bitmap.CompressFormat.PNG, 100, picture);
        new Client("poster").post("a cached pic", "funny", false, picture.toByteArray(), "image/png");
        signIn("cleaner");
        MainActivity main = startMain();
        File cache = main.getCacheDir();
        main.findViewById(R.id.home_tabheader).findViewById(R.id.tab_tvright).performClick();
        // Waits until the fetched picture has been written under the cache directory.
        waitUntil(() -> size(cache) > 0);
        tab(main, 3);
        main.findViewById(R.id.mine_item_setting).performClick();
        TextView label = main.findViewById(R.id.setting_catch_tv);
        // The size label fills asynchronously; wait until it shows a size other than 0KB.
        waitUntil(() -> !label.getText().toString().equals("0KB"));

        main.findViewById(R.id.setting_clear_catch).performClick();
        confirm();
        // The label reads 0KB right after confirming, while files may still be deleting, hence the
        // wait that follows.
        assertEquals("0KB", label.getText().toString());
        waitUntil(() -> size(cache) == 0);
    }

    /**
     * Adds up the lengths of regular files under dir, recursively. Any error during the walk, such
     * as a missing directory or a file removed mid-walk, gives 0.
     */
    private static long size(File dir) {
        try (Stream<Path> files = Files.walk(dir.toPath())) {
            return files.filter(Files::isRegularFile).mapToLong(p -> p.toFile().length()).sum();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Confirming unbinds the session on the server, the mine tab shows "not logged in", and the
     * notice tab's sign-in works again.
     */
    @Test
    public void logOut() throws Exception {
        MainActivity main = startMain();
        installWechat(main);
        tab(main, 2);
        // Signs in through the notice tab's WeChat button; wechatAnswers replays the intent the
        // app sent to WeChat.
        main.findViewById(R.id.login_llwechat).performClick();
        wechatAnswers(shadowOf(main).getNextStartedActivity());
        waitUntil(() -> UserManager.getInstance().hasLogin());
        // Kept so the check after log-out can show the server no longer accepts this token.
        String token = AppPreference.TOKEN.get();
        String userId = UserManager.getInstance().getUserId();

        tab(main, 3);
        main.findViewById(R.id.mine_item_setting).performClick();
        main.findViewById(R.id.setting_logout).performClick();
        confirm();
        waitUntil(() -> visibleTexts(main).contains(str(R.string.no_login)));
        assertFalse(UserManager.getInstance().hasLogin());
        // A 401 shows that the server session ended, not only the local one.
        assertEquals(401, send("GET", "u/me", token, null));

        tab(main, 2);
        main.findViewById(R.id.login_llwechat).performClick();
        wechatAnswers(shadowOf(main).getNextStartedActivity());
        waitUntil(() -> visibleTexts(main).contains(str(R.string.empty_messgae_title)));
        // The second WeChat sign-in returns to the same account.
        assertEquals(userId, UserManager.getInstance().getUserId());
    }

    /** Without WeChat the app tells so; with it, the app's page goes to WeChat, which answers the share. */
    @Test
    public void shareAppToWechat() {
        MainActivity main = startMain();
        tab(main, 3);
        main.findViewById(R.id.mine_item_share).performClick();
        assertEquals(str(R.string.not_install_wx), toast());

        installWechat(main);
        main.findViewById(R.id.mine_item_share).performClick();
        // Registered only around the answer, and unregistered in finally, so the test object is
        // never left on the shared bus for later tests.
        EventBus.getDefault().register(this);
        try {
            wechatAnswers(shadowOf(main).getNextStartedActivity());
        } finally {
            EventBus.getDefault().unregister(this);
        }
        assertTrue(mWechatAnswer instanceof SendMessageToWX.Resp);
        assertEquals(BaseResp.ErrCode.ERR_OK, mWechatAnswer.errCode);
    }

    /** About shows the version; agreement and privacy open the in-app browser on the server's pages. */
    @Test
    public void about() throws Exception {
        MainActivity main = startMain();
        tab(main, 3);
        main.findViewById(R.id.mine_item_about).performClick();
        // The expected text is version_x formatted with "1.0".
        assertTrue(visibleTexts(main).contains(main.getString(R.string.version_x, "1.0")));

        main.findViewById(R.id.agreement).performClick();
        WebView web = main.findViewById(R.id.web_view);
        assertEquals(server.getWebUrl() + "/agree", shadowOf(web).getLastLoadedUrl());
        // Goes back to the about screen first, because the privacy row lives there.
        titleButton(main, R.id.titlebar, true);
        main.findViewById(R.id.privacy).performClick();
        // The web view is looked up again, because a new page shows it.
        assertEquals(server.getWebUrl() + "/privacy", shadowOf((WebView) main.findViewById(R.id.web_view)).getLastLoadedUrl());
    }
}

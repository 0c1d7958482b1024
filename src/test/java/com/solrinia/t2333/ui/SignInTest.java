/*
 * Signs in through the provider buttons on the login screen and on the notice tab by answering
 * each provider request with Robolectric's activity shadows. getNextStartedActivityForResult takes
 * the intent that a tap started, and receiveResult delivers an answer to it. A success is checked
 * in UserManager, in the toast and in the mine tab. The tab must show the name that a separate
 * client reads from the server for that user id. The failures covered are a cancel, a share answer
 * arriving in place of the sign-in answer, a stopped server and a token the server rejects.
 */
package com.solrinia.t2333.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;

import com.solrinia.t2333.R;
import com.solrinia.t2333.manager.UserManager;
import com.solrinia.t2333.ui.activity.LoginActivity;
import com.solrinia.t2333.ui.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** Sign-in (J26), the mine tab's header (J29) and an expired session (J44). */
public class SignInTest extends AccountTestCase {

    /** Taps QQ on the login screen and QQ approves; the screen closes once signed in. */
    private static void qqApproves(LoginActivity login) {
        login.findViewById(R.id.login_llqq).performClick();
        // An empty Intent with RESULT_OK is the approval; nothing in it names the account.
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent());
        // The sign-in then goes to the server, and the login screen finishes itself when it
        // succeeds, so waiting on isFinishing waits for the whole sign-in.
        waitUntil(login::isFinishing);
    }

    private String serverName(String userId) throws Exception {
        // The name is read by a separate client named "viewer", so the expected value is the
        // server's copy and not one cached by the app.
        return new Client("viewer").call("GET", "u/" + userId, null).get("name").getAsString();
    }

    /**
     * QQ from the login screen the mine tab's "my home" opens: a cancel fails, an approval signs in;
     * after a log out, QQ signs in the same user again.
     */
    @Test
    public void qqSignInFromLoginScreen() throws Exception {
        MainActivity main = startMain();
        tab(main, 3);
        main.findViewById(R.id.mine_item_myhome).performClick();
        LoginActivity login = open(main, LoginActivity.class);

        login.findViewById(R.id.login_llqq).performClick();
        IntentForResult qq = shadowOf(login).getNextStartedActivityForResult();
        assertEquals("com.tencent.mobileqq", qq.intent.getComponent().getPackageName());
        shadowOf(login).receiveResult(qq.intent, Activity.RESULT_CANCELED, new Intent());
        // A cancel gives a failure toast naming qq, and the login screen stays open for another
        // try.
        assertEquals("获取失败：qq", toast());
        assertFalse(login.isFinishing());

        qqApproves(login);
        assertEquals(str(R.string.login_success), toast());
        String userId = UserManager.getInstance().getUserId();
        assertTrue(visibleTexts(main).contains(serverName(userId)));

        main.findViewById(R.id.mine_item_setting).performClick();
        // Logging out goes through the settings entry and a confirmation dialog; the session
        // clears asynchronously, which is why the next step waits.
        main.findViewById(R.id.setting_logout).performClick();
        confirm();
        waitUntil(() -> !UserManager.getInstance().hasLogin());
        main.findViewById(R.id.mine_item_myhome).performClick();
        qqApproves(open(main, LoginActivity.class));
        // A second QQ approval must map to the same account, so the id is unchanged and no new
        // user has been made.
        assertEquals(userId, UserManager.getInstance().getUserId());
    }

    /** Weibo from the login screen the mine tab's header opens. */
    @Test
    public void weiboSignInFromLoginScreen() throws Exception {
        MainActivity main = startMain();
        tab(main, 3);
        main.findViewById(R.id.mine_item_userInfo).performClick();
        LoginActivity login = open(main, LoginActivity.class);
        login.findViewById(R.id.login_llweibo).performClick();
        IntentForResult weibo = shadowOf(login).getNextStartedActivityForResult();
        assertEquals("com.sina.weibo", weibo.intent.getComponent().getPackageName());
        // Weibo's answer carries its token and uid as extras, unlike QQ's empty answer.
        shadowOf(login).receiveResult(weibo.intent, Activity.RESULT_OK,
                new Intent().putExtra("access_token", "wb-token").putExtra("uid", "wb-42"));
        waitUntil(login::isFinishing);
        assertEquals(str(R.string.login_success), toast());
        assertTrue(visibleTexts(main).contains(serverName(UserManager.getInstance().getUserId())));
    }

    /**
     * WeChat from the notice tab: missing WeChat is told; a share answer arriving meanwhile is no
     * sign-in; the sign-in answer signs in and the notice tab then shows the notices.
     */
    @Test
    public void wechatSignInFromNoticeTab() throws Exception {
        MainActivity main = startMain();
        tab(main, 2);
        main.findViewById(R.id.login_llwechat).performClick();
        // Without WeChat installed, the tap only shows a toast.
        assertEquals(str(R.string.not_install_wx), toast());

        installWechat(main);
        main.findViewById(R.id.login_llwechat).performClick();
        // The sign-in request is taken now but answered later, after a share request has been
        // started and answered.
        Intent signInAnswer = shadowOf(main).getNextStartedActivity();
        tab(main, 3);
        main.findViewById(R.id.mine_item_share).performClick();
        // Clearing the toasts here makes the count below cover only what the share answer caused.
        ShadowToast.reset();
        wechatAnswers(shadowOf(main).getNextStartedActivity());
        waitForDatabase();
        assertEquals(0, ShadowToast.shownToastCount());
        assertFalse(UserManager.getInstance().hasLogin());
        assertTrue(visibleTexts(main).contains(str(R.string.no_login)));

        tab(main, 2);
        // Delivering the held sign-in answer signs in, and the notice tab then shows its
        // empty-list title, because this user has no notices.
        wechatAnswers(signInAnswer);
        waitUntil(() -> visibleTexts(main).contains(str(R.string.empty_messgae_title)));
        tab(main, 3);
        assertTrue(visibleTexts(main).contains(serverName(UserManager.getInstance().getUserId())));
    }

    /** The login screen closed while a sign-in the server can't answer goes on: the failure is told. */
    @Test
    public void failedSignInAfterTheLoginScreenClosed() throws Exception {
        MainActivity main = startMain();
        tab(main, 3);
        main.findViewById(R.id.mine_item_myhome).performClick();
        // Built by hand from the intent that main started, so the controller can destroy the
        // screen before the sign-in ends.
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        server.stop();
        login.get().findViewById(R.id.login_llqq).performClick();
        shadowOf(login.get()).receiveResult(shadowOf(login.get()).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent());
        // The screen is closed right after the approval, so the failure arrives with no login
        // screen left, and the failure toast must still appear.
        login.get().onBackPressed();
        login.pause().stop().destroy();
        waitUntil(() -> ShadowToast.showedToast(str(R.string.login_failed)));
        assertFalse(UserManager.getInstance().hasLogin());
    }

    /** Signed out: default avatar and "not logged in"; signed in: the avatar from u/avurl and the name. */
    @Test
    public void mineTabShowsTheUser() throws Exception {
        MainActivity main = startMain();
        tab(main, 3);
        assertTrue(visibleTexts(main).contains(str(R.string.no_login)));
        Bitmap avatar = BitmapFactory.decodeResource(main.getResources(),
                R.drawable.ic_default_small_avatar);
        // The center pixel of the default avatar drawable is compared with the color that the
        // image view shows.
        assertEquals(avatar.getPixel(avatar.getWidth() / 2, avatar.getHeight() / 2),
                shownColor(main.findViewById(R.id.mine_item_userImg)));

        Client me = new Client("mine");
        putAvatar(me, png(8, 8, Color.GREEN));
        // signIn uses the same name as the client, and the tab is then checked for me.id's name,
        // so both must be the same account.
        signIn("mine");
        MainActivity signedIn = startMain();
        tab(signedIn, 3);
        assertTrue(visibleTexts(signedIn).contains(serverName(me.id)));
        View img = signedIn.findViewById(R.id.mine_item_userImg);
        // The avatar comes over the network, so the test waits until the view turns green.
        waitUntil(() -> shownColor(img) == Color.GREEN);
    }

    /**
     * A 401 invalid_token while signed in (here when leaving the profile screen) signs out, tells
     * so, opens the login screen once, and the mine tab then shows "not logged in".
     */
    @Test
    public void expiredSessionSignsOut() throws Exception {
        signIn("expiring");
        MainActivity main = startMain();
        tab(main, 3);
        main.findViewById(R.id.mine_item_userInfo).performClick();
        // The token is expired after the profile screen opens, so the first request that needs it
        // is the save of the new nick name.
        expireSession();
        typeInDialog(main, R.id.edit_item_nick_name, "renamed");
        titleButton(main, R.id.edit_titlebar, true);

        waitUntil(() -> ShadowToast.showedToast(str(R.string.access_token_error)));
        assertFalse(UserManager.getInstance().hasLogin());
        // getNextStartedActivity removes what it returns, so a null on the second call shows that
        // the login screen was started only once.
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(main).getNextStartedActivity());
        main.onBackPressed();
        assertTrue(visibleTexts(main).contains(str(R.string.no_login)));
    }
}

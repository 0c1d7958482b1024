/*
 * Shared steps for the account UI tests: some drive the app's screens under Robolectric, others
 * reach the inherited test server directly. Each UI helper clicks a view, then idles the paused
 * main looper, so the work the click posted has run before the test looks. row() walks the view
 * tree depth-first. send() opens an HttpURLConnection with a bearer token, and putAvatar and
 * expireSession build on it to change server state without going through the app.
 */
package com.solrinia.t2333.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.solrinia.t2333.AppTestCase;
import com.solrinia.t2333.R;
import com.solrinia.t2333.application.AppPreference;
import com.solrinia.t2333.wxapi.WXEntryActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

/** Helpers of the account and app-level job tests (issue 9). */
public abstract class AccountTestCase extends AppTestCase {

    /** The colour in the middle of the view as drawn, once Fresco's fade-in is over. */
    protected static int shownColor(View view) {
        // Advancing the fake main-looper clock by 500 ms runs the fade-in's frames before
        // centerColor samples the view.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return centerColor(view);
    }

    /** Makes WeChat present on the device. */
    protected static void installWechat(Activity activity) {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // Adding a PackageInfo with that package name to the shadow package manager makes the app
        // find the package installed.
        shadowOf(activity.getPackageManager()).installPackage(wechat);
    }

    /** WeChat answers: the app's WXEntryActivity opens with the answer WeChat started it with. */
    protected static void wechatAnswers(Intent answer) {
        // Only create() runs, so the activity handles the given intent in onCreate and is never
        // resumed.
        Robolectric.buildActivity(WXEntryActivity.class, answer).create();
    }

    /** Confirms the alert dialog shown last. */
    protected static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the row, types the text into the dialog it opens and confirms. */
    protected static void typeInDialog(Activity activity, int rowId, String text) {
        activity.findViewById(rowId).performClick();
        // Read straight after the click, because the click is what shows the dialog. The dialog's
        // view must be the EditText itself; any other view makes the cast throw
        // ClassCastException.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the left (back) or right button of the title bar with the given id. */
    protected static void titleButton(Activity activity, int titleBarId, boolean left) {
        // The buttons use the same ids in every title bar, so the search starts from the given
        // bar.
        activity.findViewById(titleBarId).findViewById(left ? R.id.view_titlebar_btnleft : R.id.view_titlebar_btnright)
                .performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The list row under root showing the text. */
    protected static View row(View root, String text) {
        // The first match in child order wins, and the matched TextView must sit inside a list
        // view: the climb stops only at the direct child of an AbsListView, which is the row. With
        // no match anywhere, the method returns null.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            View row = root;
            while (!(row.getParent() instanceof AbsListView)) {
                row = (View) row.getParent();
            }
            return row;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = row(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static String str(int resId) {
        return RuntimeEnvironment.getApplication().getString(resId);
    }

    /** Gives the user an avatar on the server, as its upload would. */
    protected void putAvatar(Client user, byte[] png) throws Exception {
        // First declares the upload's size and type as the user, then PUTs the raw bytes. A
        // 120-byte picture gives {"size":120,"mime_type":"image/png"}.
        user.call("POST", "u/av", "{\"size\":" + png.length + ",\"mime_type\":\"image/png\"}");
        assertEquals(200, send("PUT", "u/av", user.token, png));
    }

    /** Ends the app's session on the server, as when its token expires there. */
    protected void expireSession() throws Exception {
        // Uses the token the app stored, so the session that ends is the app's own.
        assertEquals(200, send("POST", "u/dev/unbind", AppPreference.TOKEN.get(), null));
    }

    /** Sends a request to the server as the holder of the token; returns the status. */
    protected int send(String method, String path, String token, byte[] body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.getApiUrl() + "/" + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Authorization", "Bearer " + token);
        if (body != null) {
            // setDoOutput must come before getOutputStream. Closing the stream through
            // try-with-resources finishes the body before the status is read.
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body);
            }
        }
        // For error statuses such as 401 or 403, getResponseCode returns the code and does not
        // throw, so callers can assert them.
        return c.getResponseCode();
    }
}

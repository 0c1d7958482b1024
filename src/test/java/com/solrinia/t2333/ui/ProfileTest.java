/*
 * Tests editing the profile, reached from the mine tab: name and description through text dialogs,
 * and the avatar through the album or camera picker. Text edits are checked three ways: by toast,
 * by the mine tab's texts, and by the server's u/me answer fetched with a separate Client for the
 * same user. Avatar changes replay the picker's result into the activity with receiveResult, then
 * wait for the upload toast and for the avatar as drawn to turn the picture's colour.
 */
package com.solrinia.t2333.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.PopupWindow;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.gson.JsonObject;
import com.solrinia.t2333.R;
import com.solrinia.t2333.http.RequestClient;
import com.solrinia.t2333.ui.activity.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** Editing the profile: name and description (J30), avatar (J31). */
public class ProfileTest extends AccountTestCase {

    /** An empty name is refused and nothing is saved; a new name and description are saved on leaving. */
    @Test
    public void editNameAndDescription() throws Exception {
        signIn("editor");
        Client editor = new Client("editor");
        String oldName = editor.call("GET", "u/me", null).get("name").getAsString();
        MainActivity main = startMain();
        tab(main, 3);

        main.findViewById(R.id.mine_item_userInfo).performClick();
        typeInDialog(main, R.id.edit_item_nick_name, "");
        assertEquals(str(R.string.name_empty), toast());
        // Leaving through the left button keeps the old name both on screen and on the server.
        titleButton(main, R.id.edit_titlebar, true);
        assertTrue(visibleTexts(main).containsAll(Arrays.asList(oldName, str(R.string.myhome))));
        assertEquals(oldName, editor.call("GET", "u/me", null).get("name").getAsString());

        main.findViewById(R.id.mine_item_userInfo).performClick();
        typeInDialog(main, R.id.edit_item_nick_name, "Neo");
        typeInDialog(main, R.id.edit_item_desc, "likes cats");
        // The right button saves, sending the name and the description together on leaving.
        titleButton(main, R.id.edit_titlebar, false);
        // showedToast matches any toast shown so far, not only the latest.
        waitUntil(() -> ShadowToast.showedToast(str(R.string.update_succeed)));
        assertTrue(visibleTexts(main).containsAll(Arrays.asList("Neo", str(R.string.myhome))));
        JsonObject me = editor.call("GET", "u/me", null);
        assertEquals("Neo", me.get("name").getAsString());
        assertEquals("likes cats", me.get("desc").getAsString());
    }

    /** Leaving by the back key before the server answers: the new name is still saved and shown. */
    @Test
    public void backBeforeTheAnswerKeepsTheNewName() throws Exception {
        signIn("editor");
        MainActivity main = startMain();
        tab(main, 3);
        main.findViewById(R.id.mine_item_userInfo).performClick();
        typeInDialog(main, R.id.edit_item_nick_name, "Trinity");
        // Back is tapped and then pressed with no idling in between, so the screen is left before
        // the server answers.
        main.findViewById(R.id.edit_titlebar).findViewById(R.id.view_titlebar_btnleft).performClick();
        main.onBackPressed();
        waitUntil(() -> ShadowToast.showedToast(str(R.string.update_succeed)));
        assertTrue(visibleTexts(main).containsAll(Arrays.asList("Trinity", str(R.string.myhome))));
        assertEquals("Trinity", new Client("editor").call("GET", "u/me", null).get("name").getAsString());
    }

    /** The album's (101) and the camera's (102) picture becomes the avatar, on the server and on screen. */
    @Test
    public void changeAvatarFromAlbumAndCamera() throws Exception {
        String id = signIn("face");
        MainActivity main = startMain();
        tab(main, 3);
        main.findViewById(R.id.mine_item_userInfo).performClick();
        View avatar = main.findViewById(R.id.edit_item_avatar).findViewById(R.id.view_setting_userImg);

        IntentForResult album = pick(main, R.id.pop_upload_llalbum);
        assertEquals(101, album.requestCode);
        File picture = File.createTempFile("album", ".png");
        Files.write(picture.toPath(), png(16, 16, Color.RED));
        // The result carries a file URI to a temporary PNG, as an album app would return.
        shadowOf(main).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        waitUntil(() -> ShadowToast.showedToast(str(R.string.upload_succeed)));
        assertTrue(new Client("viewer").call("GET", "u/avurl/" + id, null).has("url"));
        // The picture is a solid 16×16 red, so the centre colour reads red once it is drawn.
        waitUntil(() -> shownColor(avatar) == Color.RED);

        IntentForResult camera = pick(main, R.id.pop_upload_llcamera);
        assertEquals(102, camera.requestCode);
        // The camera is expected to write to the EXTRA_OUTPUT URI the screen chose. The test
        // writes there itself, and the camera's result below carries no data.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.write(new File(output.getPath()).toPath(), png(16, 16, Color.BLUE));
        // Cleared so the wait below matches this upload's toast and not the album's.
        ShadowToast.reset();
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);
        waitUntil(() -> ShadowToast.showedToast(str(R.string.upload_succeed)));
        // the old picture leaves Fresco's cache on a pool thread, within the 200 ms the screen waits
        Uri shown = Uri.parse(RequestClient.getThumAvatar(id, "100x100").toString());
        waitUntil(() -> !Fresco.getImagePipeline().isInBitmapMemoryCache(shown));
        waitUntil(() -> shownColor(avatar) == Color.BLUE);

        titleButton(main, R.id.edit_titlebar, true);
        View mineAvatar = main.findViewById(R.id.mine_item_userImg);
        // The mine tab's own avatar must refresh as well.
        waitUntil(() -> shownColor(mineAvatar) == Color.BLUE);
    }

    /** Taps the avatar row and, in the popup it opens, the given source; returns the picker opened. */
    private static IntentForResult pick(MainActivity main, int sourceId) {
        main.findViewById(R.id.edit_item_avatar).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(sourceId).performClick();
        // The popup's source click starts the picker for a result; this returns its intent and
        // request code.
        return shadowOf(main).getNextStartedActivityForResult();
    }
}

/*
 * Drives the picture upload end to end under Robolectric. The home title bar's upload popup opens
 * PhotoActivity, and the test answers its album or camera request with a JPEG it writes itself. It
 * then commits a description and category, and lets MyHomePageActivity run the upload while the
 * server's record is checked. The helpers must be called in order: pick, then request or
 * answerAlbum, then commit, then landOnHomePage, then sharePrompt. Uploads run on the bitmap
 * request pool, so holdUploads parks both of its threads to decide when an upload may start or to
 * wait for queued ones to end.
 */
package com.solrinia.t2333;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.GridView;

import com.google.gson.JsonObject;
import com.solrinia.core.ThreadPoolManager;
import com.solrinia.t2333.ui.activity.LoginActivity;
import com.solrinia.t2333.ui.activity.MainActivity;
import com.solrinia.t2333.ui.activity.MyHomePageActivity;
import com.solrinia.t2333.ui.activity.PhotoActivity;
import com.solrinia.t2333.widget.Share_Dialog_Uploaded;
import com.solrinia.t2333.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Issue 8, J20–J21: upload a picture as a post, then share it or stop the prompt. */
public class UploadJobsTest extends AppTestCase {

    /**
     * Runs every task queued on the main looper now, so work a click posted (popups, dialogs,
     * result handling) has happened before the next check.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Popups are separate windows, and the last one registered with the window manager is the
     * newest, such as the upload popup just opened. An empty window list would throw.
     */
    private static View lastWindow() {
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        return windows.get(windows.size() - 1);
    }

    /**
     * Writes a real 12×9 JPEG of one solid colour at quality 90, so the app decodes and uploads an
     * actual picture. Parent folders are made first because the target folder, such as the
     * camera's output path, need not exist yet.
     */
    private static void writeJpeg(File file, int color) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(12, 9, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** Home title bar's upload button, then the camera or album choice of the popup; returns PhotoActivity. */
    private PhotoActivity pick(MainActivity main, boolean camera) {
        // The popup appears only after the looper is idled; then the camera or album row in the
        // newest window is tapped.
        main.findViewById(R.id.home_titleBar).findViewById(R.id.view_titlebar_btnright).performClick();
        idle();
        lastWindow().findViewById(camera ? R.id.pop_upload_llcamera : R.id.pop_upload_llalbum).performClick();
        // Robolectric records started activities but does not launch them, so the recorded intent
        // is replayed to build a fully set-up PhotoActivity.
        Intent toPhoto = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(PhotoActivity.class, toPhoto).setup().get();
    }

    /** The picker PhotoActivity asked for. */
    private static ShadowActivity.IntentForResult request(PhotoActivity photo, int code) {
        ShadowActivity.IntentForResult request = shadowOf(photo).getNextStartedActivityForResult();
        // Callers expect the album request with code 101 and the camera request with code 102.
        assertEquals(code, request.requestCode);
        // Robolectric also records a startActivityForResult call among plain started activities,
        // so that entry is drained here; otherwise landOnHomePage would find the picker intent
        // instead of the home page one.
        shadowOf(photo).getNextStartedActivity();
        return request;
    }

    /** Answers the album request with a picture file the test wrote. */
    private File answerAlbum(PhotoActivity photo, int color) throws Exception {
        ShadowActivity.IntentForResult request = request(photo, 101);
        // The colour is in the file name, so each upload in one test writes its own file.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "album-" + color + ".jpg");
        writeJpeg(file, color);
        // Answers the picker as a gallery would, with RESULT_OK and the file's Uri as the data.
        shadowOf(photo).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle();
        return file;
    }

    /** Types the description, taps the category (null: none) and sends. */
    private static void commit(PhotoActivity photo, String desc, String category) {
        GridView tags = photo.findViewById(R.id.commit_gvtag);
        // The category grid fills in asynchronously, so four visible tags must be there before one
        // can be tapped.
        waitUntil(() -> tags.getChildCount() == 4 && tags.isShown());
        ((EditText) photo.findViewById(R.id.commit_etdesc)).setText(desc);
        // With a null category the loop never runs and the commit is sent without a tag; otherwise
        // every cell whose visible texts contain the label is item-clicked.
        for (int i = 0; category != null && i < tags.getChildCount(); i++) {
            if (visibleTexts(tags.getChildAt(i)).contains(category)) {
                tags.performItemClick(tags.getChildAt(i), i, i);
            }
        }
        // The send button is the right-hand button of the commit title bar.
        photo.findViewById(R.id.commit_titleBar).findViewById(R.id.view_titlebar_btnright).performClick();
        idle();
    }

    /**
     * Once the uploads queued so far have finished, occupies both threads of the pool uploads run
     * on; returns the latch that frees them.
     */
    private static CountDownLatch holdUploads() throws InterruptedException {
        // Each blocker counts down when it starts and then waits on the shared release latch. Once
        // both have started, the pool's two threads are busy with them and no other upload can
        // run. Because the pool takes tasks in order, any upload queued earlier has finished by
        // then.
        CountDownLatch running = new CountDownLatch(2);
        CountDownLatch release = new CountDownLatch(1);
        for (int i = 0; i < 2; i++) {
            ThreadPoolManager.getBitmapRequestThreadPool().add(() -> {
                running.countDown();
                try {
                    release.await();
                } catch (InterruptedException e) {
                    // Runnable cannot throw checked exceptions, so an interrupt is rethrown
                    // unchecked.
                    throw new RuntimeException(e);
                }
            });
        }
        // Fails the test instead of hanging if the blockers have not started within ten seconds.
        assertTrue(running.await(10, TimeUnit.SECONDS));
        return release;
    }

    /**
     * Opens my home page as CommitPostFragment asks. The upload is held until the page is on
     * screen, as a real network's delay would.
     */
    private static ActivityController<MyHomePageActivity> landOnHomePage(PhotoActivity photo) throws Exception {
        Intent[] next = new Intent[1];
        // The home page intent may be started some time after the click, so it is polled for; the
        // single-element array lets the lambda keep the intent it found.
        waitUntil(() -> (next[0] = shadowOf(photo).getNextStartedActivity()) != null);
        assertTrue(photo.isFinishing());
        // The pool is blocked before the page is built, so the upload the page queues during setup
        // cannot start until setup is done; the latch is then released.
        CountDownLatch release = holdUploads();
        ActivityController<MyHomePageActivity> home = Robolectric.buildActivity(MyHomePageActivity.class, next[0]).setup();
        release.countDown();
        return home;
    }

    private JsonObject uploads(Client me) throws Exception {
        // Lists the user's upload activities; the tests read the newest post as the first entry of
        // acts and use limit as the number of uploads.
        return me.call("GET", "u/p/list?act=upload&uid=" + me.id, null);
    }

    private static Dialog sharePrompt() {
        // Polls until the newest dialog is a showing Share_Dialog_Uploaded, the prompt that
        // follows a finished upload.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof Share_Dialog_Uploaded
                && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void albumPictureBecomesMyNewestPostWithSharePrompt() throws Exception {
        signIn("uploader");
        Client me = new Client("uploader");
        MainActivity main = startMain();
        PhotoActivity photo = pick(main, false);
        File file = answerAlbum(photo, Color.BLUE);
        // The server stores this category label as pets, as asserted below.
        commit(photo, "my first picture", "萌宠");
        ActivityController<MyHomePageActivity> home = landOnHomePage(photo);

        sharePrompt();
        // The first entry of acts is the newest upload.
        JsonObject post = uploads(me).getAsJsonArray("acts").get(0).getAsJsonObject().getAsJsonObject("post");
        assertEquals("my first picture", post.get("desc").getAsString());
        assertEquals("pets", post.get("category").getAsString());
        assertEquals("published", post.get("status").getAsString());
        // Fetches the stored picture from the server's content endpoint and compares it byte for
        // byte with the JPEG written, so the upload must send the file unchanged.
        try (InputStream in = new URL(server.getApiUrl() + "/p/cont/" + post.get("id").getAsString()).openStream()) {
            assertArrayEquals(Files.readAllBytes(file.toPath()), in.readAllBytes());
        }
        ViewPager pager = home.get().findViewById(R.id.fl_content);
        // After landing, the home page's pager shows index 1, where the text of the new post is
        // then awaited.
        assertEquals(1, pager.getCurrentItem());
        waitUntil(() -> visibleTexts(home.get()).contains("my first picture"));

        // the page made again (e.g. turned) does not upload the picture again
        long published = post.get("review_date").getAsLong();
        // If recreation uploaded again, the newest entry would be another post with its own
        // review_date.
        home.recreate();
        // Holding the pool and at once freeing it waits for any upload the recreated page queued
        // to finish before the server is asked.
        holdUploads().countDown();
        assertEquals(published, uploads(me).getAsJsonArray("acts").get(0).getAsJsonObject()
                .getAsJsonObject("post").get("review_date").getAsLong());
    }

    @Test
    public void emptyDescriptionOrNoCategoryPromptsAndSendsNothing() throws Exception {
        signIn("uploader");
        Client me = new Client("uploader");
        PhotoActivity photo = pick(startMain(), false);
        answerAlbum(photo, Color.RED);
        commit(photo, "no category", null);
        // A commit without a category is refused with an alert whose message is commit_empty_tag.
        assertEquals(photo.getString(R.string.commit_empty_tag),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        commit(photo, "  ", "萌宠");
        // A description of spaces only is refused with commit_empty_desc.
        assertEquals(photo.getString(R.string.commit_empty_desc),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Neither refusal starts the home page or sends anything, so the server lists zero
        // uploads.
        assertNull(shadowOf(photo).getNextStartedActivity());
        assertEquals(0, uploads(me).get("limit").getAsInt());
    }

    @Test
    public void cameraPictureIsUploadedToo() throws Exception {
        signIn("uploader");
        Client me = new Client("uploader");
        PhotoActivity photo = pick(startMain(), true);
        ShadowActivity.IntentForResult request = request(photo, 102);
        // The camera request carries EXTRA_OUTPUT, and the test writes the picture to that path
        // itself, doing the camera's part.
        File file = new File(((Uri) request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        writeJpeg(file, Color.GREEN);
        // The result carries no data intent, as the picture is already at the given output path.
        shadowOf(photo).receiveResult(request.intent, Activity.RESULT_OK, null);
        idle();
        commit(photo, "from the camera", "动图");
        landOnHomePage(photo);
        sharePrompt();
        JsonObject post = uploads(me).getAsJsonArray("acts").get(0).getAsJsonObject().getAsJsonObject("post");
        assertEquals("from the camera", post.get("desc").getAsString());
        // The server's size equals the file length, so the camera file is uploaded whole.
        assertEquals(file.length(), post.get("size").getAsLong());

        // the picture is then in the popup's strip of recent photos, which opens it for a post
        MainActivity main = startMain();
        main.findViewById(R.id.home_titleBar).findViewById(R.id.view_titlebar_btnright).performClick();
        // The reopened popup shows a horizontal strip of recent photos; its first child holds the
        // thumbnails, and the camera picture must be the only one.
        ViewGroup strip = (ViewGroup) ((ViewGroup) lastWindow().findViewById(R.id.pop_upload_hs)).getChildAt(0);
        waitUntil(() -> strip.getChildCount() == 1);
        strip.getChildAt(0).performClick();
        Intent edit = shadowOf(main).getNextStartedActivity();
        // Tapping the thumbnail starts an activity with code 100 and the file's path as extras.
        assertEquals(100, edit.getIntExtra("code", 0));
        assertEquals(file.getPath(), edit.getStringExtra("path"));
    }

    @Test
    public void cameraPictureIsTakenUpWhenTheScreenIsMadeAgainMeanwhile() throws Exception {
        signIn("uploader");
        Client me = new Client("uploader");
        MainActivity main = startMain();
        main.findViewById(R.id.home_titleBar).findViewById(R.id.view_titlebar_btnright).performClick();
        idle();
        lastWindow().findViewById(R.id.pop_upload_llcamera).performClick();
        // The controller is kept so the same PhotoActivity can be recreated while its camera
        // request is open.
        ActivityController<PhotoActivity> photo = Robolectric.buildActivity(PhotoActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        ShadowActivity.IntentForResult request = request(photo.get(), 102);
        // made again (e.g. turned) while the camera is open: no second camera
        photo.recreate();
        // Drains every for-result request the recreated activity made and asserts that none is a
        // new image capture.
        for (ShadowActivity.IntentForResult next; (next = shadowOf(photo.get()).getNextStartedActivityForResult()) != null; ) {
            assertNotEquals(MediaStore.ACTION_IMAGE_CAPTURE, next.intent.getAction());
        }
        File file = new File(((Uri) request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        writeJpeg(file, Color.GREEN);
        // The first request is answered on the recreated instance, which must still take the
        // camera result.
        shadowOf(photo.get()).receiveResult(request.intent, Activity.RESULT_OK, null);
        idle();
        commit(photo.get(), "turned", "动图");
        landOnHomePage(photo.get());
        sharePrompt();
        assertEquals(file.length(), uploads(me).getAsJsonArray("acts").get(0).getAsJsonObject()
                .getAsJsonObject("post").get("size").getAsLong());
    }

    @Test
    public void signedOutUploadOpensLogin() {
        MainActivity main = startMain();
        main.findViewById(R.id.home_titleBar).findViewById(R.id.view_titlebar_btnright).performClick();
        // Without signIn, the upload button starts LoginActivity instead of opening the popup.
        assertEquals(LoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sharePromptSharesToMomentsOrStopsForNextUpload() throws Exception {
        signIn("sharer");
        Client me = new Client("sharer");
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // A package with this name is installed in the shadow package manager, so the share path
        // finds its target app present.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        MainActivity main = startMain();
        PhotoActivity photo = pick(main, false);
        answerAlbum(photo, Color.CYAN);
        commit(photo, "share me", "搞笑");
        MyHomePageActivity home = landOnHomePage(photo).get();

        // Tapping the moments option makes the home page start an activity; that intent is then
        // used to create WXEntryActivity, which must report success as a toast.
        sharePrompt().findViewById(R.id.share_tvcircle).performClick();
        Intent[] answer = new Intent[1];
        waitUntil(() -> (answer[0] = shadowOf(home).getNextStartedActivity()) != null);
        Robolectric.buildActivity(WXEntryActivity.class, answer[0]).create();
        idle();
        assertEquals(home.getString(R.string.share_success), ShadowToast.getTextOfLatestToast());
        // Without act=upload the list covers other activity too; the newest entry's nested acts
        // must mention a share.
        JsonObject acts = me.call("GET", "u/p/list?uid=" + me.id, null).getAsJsonArray("acts").get(0).getAsJsonObject();
        assertTrue(acts.getAsJsonArray("acts").toString().contains("share"));

        // "never remind": the next upload shows no prompt
        photo = pick(main, false);
        answerAlbum(photo, Color.MAGENTA);
        commit(photo, "again", "搞笑");
        landOnHomePage(photo);
        Dialog prompt = sharePrompt();
        // never_remind closes the prompt at once.
        prompt.findViewById(R.id.never_remind).performClick();
        assertFalse(prompt.isShowing());
        photo = pick(main, false);
        answerAlbum(photo, Color.YELLOW);
        commit(photo, "third", "搞笑");
        landOnHomePage(photo);
        // Waits until the newest dialog is either not showing or a share prompt; the assertion
        // below then requires that no share prompt appeared.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing()
                || ShadowDialog.getLatestDialog() instanceof Share_Dialog_Uploaded);
        assertFalse(ShadowDialog.getLatestDialog() instanceof Share_Dialog_Uploaded);
        // All three posts reached the server, although the last one showed no prompt.
        assertEquals(3, uploads(me).get("limit").getAsInt());
    }
}

/*
 * Each test gets a fresh BackendServer on a free port. Its API and web URLs are written to a
 * temporary config file, which ApplicationConfig loads before the test body runs. The helpers
 * drive the main looper so that network and database results posted back can run, and they start
 * MainActivity, sign in through UserManager, tap the bottom bar, follow started activities, fake
 * drags, and read drawn pixels and visible texts. The inner Client reaches the same server over
 * plain HTTP with its own bearer token, so a test can create other users' posts, likes and
 * comments for the app to fetch. stopServer drains the database thread before releasing the
 * helpers and stopping the server.
 */
package com.solrinia.t2333;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solrinia.core.ApplicationConfig;
import com.solrinia.core.ThreadPoolManager;
import com.solrinia.t2333.bean.BindAccount;
import com.solrinia.t2333.db.DBHelperManager;
import com.solrinia.t2333.manager.UserManager;
import com.solrinia.t2333.ui.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * Runs the app (MyApplication, created by Robolectric) against the backend stand-in on
 * 127.0.0.1, pointed at it through ApplicationConfig's config file.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    /**
     * Replaced for every test by startServer; Client.send builds its URLs from it.
     */
    protected BackendServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the server take any free port, so tests never clash on a fixed one; the real
        // URLs come back from getApiUrl and getWebUrl.
        server = BackendServer.start(0);
        File config = File.createTempFile("config", null);
        try (FileWriter w = new FileWriter(config)) {
            // The plain and the HTTPS API keys get the same URL, so whichever one the app reads
            // reaches this server.
            w.write("host_api=" + server.getApiUrl() + "\nhttps_host_api=" + server.getApiUrl()
                    + "\nhost_web_url=" + server.getWebUrl() + "\n");
        }
        // The file is deleted straight after this call, so the test relies on loadConfigFromFile
        // reading it at once.
        ApplicationConfig.getInstance().loadConfigFromFile(config.getPath());
        config.delete();
    }

    @After
    public void stopServer() throws Exception {
        // Database work still queued is drained first so that it runs before releaseDBHelpers
        // rather than after it.
        waitForDatabase();
        DBHelperManager.getInstance().releaseDBHelpers();
        server.stop();
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    protected static void waitUntil(BooleanSupplier condition) {
        // Deadline is 10000 ms from now; the condition is checked after each idle, so one already
        // true returns after a single pass without sleeping.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Runs tasks posted to the main thread, such as listener callbacks from other threads,
            // before each check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // Fails once the deadline has passed with the condition still false.
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                // The short sleep gives worker threads time to post their results before the next
                // pass.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Lets queued database work finish, then runs the main looper. */
    protected static void waitForDatabase() throws InterruptedException {
        CountDownLatch latch = new CountDownLatch(1);
        // The marker task is posted behind any database work already queued on the handler, so the
        // latch counts down only after that work has been taken off the queue.
        ThreadPoolManager.getDatabaseHandler().post(latch::countDown);
        latch.await(10, TimeUnit.SECONDS);
        // Results that the database work posted back to the main thread run here.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected MainActivity startMain() {
        // setup() takes the activity through create, start, resume and visible; the idle then runs
        // what those callbacks posted.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Signs the app in through UserManager, as the sign-in screen does; returns the user id. */
    protected String signIn(String uniqueId) {
        // The account is built from uniqueId: "reader" gives the token "token-reader" and the
        // unique_id "reader", so each id is a distinct account.
        BindAccount account = new BindAccount();
        account.setProvider("qq");
        account.setToken("token-" + uniqueId);
        account.setUnique_id(uniqueId);
        account.setDevice("device");
        // A one-element array lets the anonymous listener write the result; 0 means no answer yet,
        // which is what waitUntil polls on.
        final int[] status = {0};
        UserManager.getInstance().loginOauth(account, new UserManager.LoginListener() {
            @Override
            public void onLogin(int statusCode) {
                status[0] = statusCode;
            }

            @Override
            public void onLogout(int statusCode) {
            }
        });
        // Idles the looper until onLogin sets a nonzero code; any code but 200 then fails the
        // test.
        waitUntil(() -> status[0] != 0);
        assertTrue(status[0] == 200);
        return UserManager.getInstance().getUserId();
    }

    /** Taps a tab of the bottom bar: 0 home, 1 categories, 2 notices, 3 mine. */
    public static void tab(MainActivity main, int position) {
        GridView bar = main.findViewById(R.id.bottom_gv);
        // The child at position is passed as the clicked view, and position is passed again as
        // both the adapter position and the item id.
        bar.performItemClick(bar.getChildAt(position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Creates and shows the activity the given one started last, which must be of the type. */
    protected static <A extends Activity> A open(Activity from, Class<A> type) {
        // Robolectric hands over the recorded intent only once; if nothing was started, the null
        // intent throws at getComponent.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** A finger drag from fromY to toY down the view's middle. */
    public static void drag(View view, float fromY, float toY) {
        // All events share the down time t; moves are 10 ms apart and the up comes at t+110.
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
        // Ten evenly spaced moves: for fromY 10 and toY 410, move i lands at 10+40*i, so 50, 90
        // and so on up to 410.
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x,
                    fromY + (toY - fromY) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, toY, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The colour in the middle of the view as drawn. */
    protected static int centerColor(View view) {
        // Math.max(1, …) keeps the bitmap valid for a view not yet laid out (0×0), whose centre
        // then reads as pixel (0,0).
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Integer halves pick the centre: a 40×30 view is read at (20,15).
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** The texts of the visible TextViews under the view, in layout order. */
    protected static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<String>();
        collectTexts(view, texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        // A view that is not VISIBLE hides its whole subtree, so recursion stops here; views
        // scrolled or clipped away still count, since only the flag is checked.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped; TextView subclasses such as Button and EditText count too.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        // Children are visited in index order, giving a depth-first list with each parent before
        // its children.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    protected static List<String> visibleTexts(Activity activity) {
        // Starts from the decor view so the whole view tree of the window is covered.
        return visibleTexts(activity.getWindow().getDecorView());
    }

    /** A small picture, as a PNG. */
    protected static byte[] png(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // eraseColor fills every pixel, so the centre of any thumbnail drawn from it shows this
        // colour; PNG is lossless and ignores the quality of 100.
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Another user of the server, acting through the server's own API. */
    protected class Client {
        /**
         * Still null during the first call in the constructor, so the bind request goes out
         * without an Authorization header.
         */
        public final String token;
        public final String id;

        /**
         * An inner, non-static class: it reads the enclosing test's server, so it must be built
         * inside a test, after startServer has run.
         */
        public Client(String uniqueId) throws Exception {
            // The access_token from the bind answer becomes this client's token for every later
            // call.
            token = call("POST", "u/oauth2/bind", "{\"provider\":\"qq\",\"token\":\"t\",\"unique_id\":\""
                    + uniqueId + "\",\"device\":\"d\"}").get("access_token").getAsString();
            // Now that token is set, u/me answers with this client's own id.
            id = call("GET", "u/me", null).get("id").getAsString();
        }

        /** Creates a post with a picture; returns the post's JSON. */
        public JsonObject post(String desc, String category, boolean workNotSeen, byte[] picture, String mime)
                throws Exception {
            // The post is made in two steps: this JSON metadata goes to POST p, which returns the
            // new id, then the picture bytes go to PUT p/cont/<id>; the parsed PUT answer is
            // returned. The title and desc both take desc, and the dimension is always 40x30
            // whatever the picture's size.
            JsonObject body = new JsonObject();
            body.addProperty("title", desc);
            body.addProperty("desc", desc);
            body.addProperty("size", picture.length);
            body.addProperty("dimension", "40x30");
            body.addProperty("mime_type", mime);
            body.addProperty("category", category);
            body.addProperty("work_not_seen", workNotSeen);
            String id = call("POST", "p", body.toString()).get("id").getAsString();
            return JsonParser.parseString(send("PUT", "p/cont/" + id, picture, mime)).getAsJsonObject();
        }

        public JsonObject call(String method, String path, String json) throws Exception {
            // JSON goes as UTF-8 bytes; a null json sends no body at all.
            String answer = send(method, path, json == null ? null : json.getBytes("UTF-8"), "application/json");
            // An answer with no body becomes an empty object instead of a parse error.
            return answer.isEmpty() ? new JsonObject() : JsonParser.parseString(answer).getAsJsonObject();
        }

        private String send(String method, String path, byte[] body, String type) throws Exception {
            // The path is appended after a slash: "u/me" becomes the API URL followed by /u/me,
            // and any query string rides along in the path.
            HttpURLConnection c = (HttpURLConnection) new URL(server.getApiUrl() + "/" + path).openConnection();
            c.setRequestMethod(method);
            if (token != null) {
                c.setRequestProperty("Authorization", "Bearer " + token);
            }
            if (body != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", type);
                // Every body is announced as one whole range: 100 bytes give "bytes 0-99/100".
                c.setRequestProperty("Content-Range", "bytes 0-" + (body.length - 1) + "/" + body.length);
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body);
                }
            }
            // getResponseCode sends the request; for status 400 and above the error stream is
            // read, because getInputStream throws for those.
            int status = c.getResponseCode();
            InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
            // getErrorStream can be null when an error carries no body; that answer is returned as
            // an empty string.
            if (in == null) {
                return "";
            }
            try (InputStream stream = in) {
                return new String(stream.readAllBytes(), "UTF-8");
            }
        }
    }
}

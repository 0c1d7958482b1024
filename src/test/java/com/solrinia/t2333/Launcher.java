/*
 * A runner that starts the app once for a look rather than asserting anything. The BackendServer
 * starts before the class and stops after it, and its URLs go into the file at
 * Constants.CONFIG_PATH, which is written once and never deleted. The single test builds
 * MainActivity and settles, optionally taps the tab named by the tab property and settles again,
 * then saves a PNG of the whole window and prints the texts actually on screen.
 */
package com.solrinia.t2333;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrinia.t2333.ui.activity.MainActivity;
import com.solrinia.t2333.utils.Constants;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

/**
 * The host's part of starting the app: starts the backend stand-in on 127.0.0.1, writes the
 * config file the app reads (Constants.CONFIG_PATH), lets Robolectric create MyApplication and
 * MainActivity, taps the bottom tab given as -Dtab=0..3 (if any), then writes the screen to
 * target/screen.png and its visible texts to standard output.
 * Run: mvn -q test -Dtest=Launcher [-Dtab=N]
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    private static BackendServer sServer;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 picks a free port; the config has to be written before the activity is built in
        // start().
        sServer = BackendServer.start(0);
        File config = new File(Constants.CONFIG_PATH);
        // Creates any missing parent folders so that FileWriter can open the file.
        config.getParentFile().mkdirs();
        try (FileWriter w = new FileWriter(config)) {
            w.write("host_api=" + sServer.getApiUrl() + "\nhttps_host_api=" + sServer.getApiUrl()
                    + "\nhost_web_url=" + sServer.getWebUrl() + "\n");
        }
    }

    @AfterClass
    public static void stopServer() {
        sServer.stop();
    }

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        // An absent or empty -Dtab leaves the first screen as it is; a value that is not a number
        // makes parseInt throw.
        String tab = System.getProperty("tab");
        if (tab != null && !tab.isEmpty()) {
            AppTestCase.tab(activity, Integer.parseInt(tab));
            settle();
        }
        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, which setup() and settle() have given
        // it.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + png.getPath());
        List<String> texts = new ArrayList<String>();
        // Uses this file's own collector, which also leaves out views that are off screen.
        collectTexts(screen, texts);
        System.out.println("Texts: " + texts);
    }

    /** The texts shown on the screen: visible, and not scrolled or clipped away. */
    private static void collectTexts(View view, List<String> texts) {
        // getGlobalVisibleRect returns false when no part of the view is on screen, so a list row
        // scrolled past the edge is skipped together with its children.
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Lets the app's requests and database work finish. */
    private static void settle() throws InterruptedException {
        // A fixed 100 passes of idle plus 20 ms of sleep, about 2 s, with no condition to wait
        // for; work that takes longer can still be unfinished.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}

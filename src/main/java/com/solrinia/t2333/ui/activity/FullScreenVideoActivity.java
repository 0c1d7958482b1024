/*
 * Full-screen, immersive player for one Post passed in the intent extra "post", which start()
 * builds. onCreate finishes at once when the extra is missing. Otherwise it sizes a VideoView to
 * the screen and chooses either a cached local file or a path from the object returned by
 * MyApplication.getCacheProxy, then starts playback. Progress values passed to a(...) drive the
 * media controller's secondary bar, and cancelDownload runs at 100 and again in onDestroy. The
 * close button or a Portrait orientation event from EventBus finishes the activity.
 */
package com.solrinia.t2333.ui.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.solrinia.core.util.ScreenUtil;
import com.solrinia.t2333.R;
import com.solrinia.t2333.api.UrlHelper;
import com.solrinia.t2333.application.MyApplication;
import com.solrinia.t2333.bean.Post;
import com.solrinia.t2333.bean.TransitionMessage;
import com.solrinia.t2333.cache.FileCacheUtil;
import com.solrinia.t2333.common.Orientation;
import com.solrinia.t2333.frescoUtil.Widget.MediaController;

import de.greenrobot.event.EventBus;

import java.io.File;

@TargetApi(value = Build.VERSION_CODES.KITKAT)
public class FullScreenVideoActivity extends BaseActivity implements
        com.c.a.b_2 {

    private Post post;

    @Override
    public void onTransitionMessage(TransitionMessage msg) {

    }

    @Override
    protected int getLayoutResId() {
        // onCreate calls setContentView itself with R.layout.fullscreen_video_view.
        return 0;
    }

    private MediaController mediaController;

    ProgressBar progressBar;
    String playUrl;

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fullscreen_video_view);
        decorView = getWindow().getDecorView();

        post = getIntent().getParcelableExtra("post");
        // Without a post nothing below can size or source the video, so the activity closes before
        // registering on EventBus.
        if (post == null) {
            finish();
            return;
        }


        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        setupVideoView();
        // Paired with unregister in onDestroy, so onEventMainThread receives Orientation events
        // only while this activity exists.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public static void start(Context context, Post post) {
        Intent intent = new Intent();
        intent.setClass(context, FullScreenVideoActivity.class);
        intent.putExtra("post", post);
        context.startActivity(intent);
    }


    private VideoView videoView;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // immersive sticky full screen with stable layout, hiding status and navigation bars
            decorView.setSystemUiVisibility(5894);
        }
    }

    private ImageView closeButton;
    private View decorView;

    /**
     * Must run after post is set, because it reads the video size, aspect ratio and URL from it.
     */
    private void setupVideoView() {
        videoView = (VideoView) this.findViewById(R.id.video_view);
        ViewGroup.LayoutParams videoViewParams = videoView.getLayoutParams();

        //Full screen mode
        int[] size = post.getVideoSize();
        // When size[0] exceeds size[1]*16/9, the view fits the screen width. For {1920, 800},
        // 800*16/9 = 1422 < 1920, so it fits width; for {1280, 720}, the threshold is 1280, which
        // is not less, so it fits height.
        if (size[1] * 16 / 9 < size[0]) {
            videoViewParams.width = ScreenUtil.getScreenWidth();
            // The other side comes from post.getAspectRatio(), dividing the screen width here and
            // multiplying the screen height below, then truncating to int.
            videoViewParams.height = (int) (ScreenUtil.getScreenWidth() / post.getAspectRatio());
        } else {
            videoViewParams.width = (int) (ScreenUtil.getScreenHeight() * post.getAspectRatio());
            videoViewParams.height = ScreenUtil.getScreenHeight();
        }

        videoView.setLayoutParams(videoViewParams);


        closeButton = (ImageView) this.findViewById(R.id.close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Created before getVideoPath runs, because the cached-file branch sets its secondary
        // progress.
        mediaController = new MediaController(this, false);
        progressBar = (ProgressBar) this.findViewById(R.id.progressBar);
        videoView.setMediaController(mediaController);
        videoView.setVideoPath(getVideoPath());
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {

                videoView.start();

            }
        });
        videoView.start();

    }

    @Override
    public void a(File saveFile, String url, int progress) {
        // Reaching 100 calls cancelDownload, and the secondary bar is still updated for every
        // value, including 100.
        if (progress == 100) {
            cancelDownload();
        }
        mediaController.setSecondaryProgress(progress);
    }

    private String getVideoPath() {
        String url = post.getVideoUrl();
        String path;
        File file = FileCacheUtil.getCachedVideoFile(url);
        // A zero-length cached file counts as missing, so it goes down the downloader branch.
        if (file.exists() && file.length() > 0) {
            mediaController.setSecondaryProgress(100);
            path = file.getAbsolutePath();
        } else {
            com.c.a.f downloader = getDownloader();
            // playUrl holds the converted URI string, and the same string is passed to both
            // downloader calls.
            playUrl = UrlHelper.getVideoUri(url).toString();
            downloader.a(this, playUrl);

            path = downloader.a(playUrl);

        }
        return path;
    }

    private com.c.a.f getDownloader() {
        return MyApplication.getCacheProxy(getApplicationContext());
    }

    private void cancelDownload() {
        getDownloader().a(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelDownload();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Playback stops whenever the activity leaves the screen; onResume only calls super, so
        // nothing in this class restarts it.
        videoView.stopPlayback();
    }

    public void onEventMainThread(Orientation orientation) {
        // Any other orientation value is ignored; only Portrait closes the screen.
        if (orientation == Orientation.Portrait) {
           finish();
        }
    }
}

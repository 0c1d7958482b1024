/*
 * Shows a post in a FrameLayout as a Fresco drawee image, and can swap in an animated GIF read
 * from a file cache or a muted, looping video drawn on a TextureView. bindPost builds the image
 * request and controller and, for video posts, starts loadPost, which either shows the video view
 * at once from the disk cache or downloads the file first. fetchGif reuses a cached GIF file or
 * fetches one; onFetched writes it to that file; showGif moves to the main thread; displayGif puts
 * it in a lazily inflated GifImageView. Video playback goes showVideoView, then
 * onSurfaceTextureAvailable, then startVideoPlayback. The detached flag, currentPost and
 * errorGifPath are shared across these paths, and detach releases the GIF drawable and the player.
 */
package com.solrinia.t2333.frescoUtil.Widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.solrinia.core.CoreManager;
import com.solrinia.core.http.ProgressListener;
import com.solrinia.core.http.Request;
import com.solrinia.core.util.IOUtils;
import com.solrinia.core.util.LogUtils;
import com.solrinia.core.util.ThreadUtils;
import com.solrinia.core.util.ViewUtils;
import com.solrinia.t2333.R;
import com.solrinia.t2333.api.ApiRequest;
import com.solrinia.t2333.application.AppConfig;
import com.solrinia.t2333.bean.Post;
import com.solrinia.t2333.frescoUtil.FetchListener;
import com.solrinia.t2333.frescoUtil.ImageFetcher;
import com.solrinia.t2333.frescoUtil.ssil.cache.FileCache;
import com.solrinia.t2333.util.FileUtils;
import com.solrinia.t2333.util.NetworkUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * The view serves as its own surface texture listener, download progress listener and GIF fetch
 * listener, so the callbacks below all act on this instance's state.
 */
public class WrapperDraweeView extends FrameLayout implements TextureView.SurfaceTextureListener,
                                                           ProgressListener, FetchListener {

    /**
     * Absolute path of the cached GIF file for the current post, set once that file is shown or
     * written. bindPost clears it, and onAttachedToWindow shows it again so a GIF survives detach
     * and reattach.
     */
    private String errorGifPath;
    /**
     * Set in onDetachedFromWindow and cleared on attach. fetchGif, onFetched, displayGif and
     * showVideoView return early while it is set, so a detached view inflates nothing and writes
     * no file.
     */
    protected boolean detached;
    SimpleDraweeView gifView;
    ImageView stubImage;
    private TextureView textureView;
    /**
     * Inflated only on first display and kept afterwards in gifImageView.
     */
    private ViewStub gifViewStub;
    private GifImageView gifImageView;


    private View videoLayout;
    /**
     * Inflated only on first video display and kept afterwards in videoLayout.
     */
    private ViewStub videoViewStub;
    MediaPlayer mediaPlayer;
    Post currentPost;
    /**
     * Wraps the TextureView's texture from onSurfaceTextureAvailable until
     * onSurfaceTextureDestroyed, and is null outside that span; startVideoPlayback hands it to the
     * player.
     */
    private Surface surface;
    LoadImageListener loadImageListener;
   /**
    * Drawable from the last bindPost. It becomes the progress bar of non-video posts, and
    * onProgress feeds it the percentage of a video download.
    */
   ProgressDrawable progressListener;
    private GifDrawable gifDrawable;

    /**
     * Set through setFixedSize. It is applied to the GIF view and the video layout only when both
     * values are positive, so the default zero leaves their layout sizes as inflated.
     */
    private int width, height;

    private boolean browseMode = false;

    public WrapperDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.gif_layout, this, true);
        gifView = (SimpleDraweeView)findViewById(R.id.sdv_gif);
        gifViewStub = (ViewStub)findViewById(R.id.viewstub_gif);
        videoViewStub = (ViewStub)findViewById(R.id.viewstub_video);

    }

    /**
     * Changes the drawee's existing LayoutParams object in place.
     */
    public void setLayoutSize(int width, int height){
        ViewGroup.LayoutParams layoutParams = gifView.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;

    }

    public void setImageURI(Uri uri) {
        gifView.setImageURI(uri);
    }

    public void setmLoadImageListener(LoadImageListener mLoadImageListener) {
        this.loadImageListener = mLoadImageListener;
    }

    public void setFixedSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Same bind with no extra request listener.
     */
    public void bindPost(final Post post, int index, final ProgressDrawable progressListener, final Drawable placeholder) {
        bindPost(post, index, progressListener, placeholder, null);
    }

    public void bindPost(final Post post, int index, final ProgressDrawable progressListener, final Drawable placeholder, final com.facebook.imagepipeline.e.d_2
                                                                                                                     requestListener) {
        this.progressListener = progressListener;
        currentPost = post;
        String mUrl = post.getImageUrl(index);

        // Video is loaded only off mobile networks and while video is not disabled; the image then
        // comes from index 1 instead of index. In any other case a player left from an earlier
        // bind is released and the video layout hidden, e.g. a video post on a mobile network
        // shows just its index image.
        if (post.isVideo() && !NetworkUtils.isMobileNetwork() && !AppConfig.videoDisabled.get()) {
            mUrl = post.getImageUrl(1);
            loadPost(post);
        } else {
            releasePlayer();
            setVideoVisible(false);
        }

        Uri uri = Uri.parse(mUrl);
        // Showing the drawee hides any GIF view left from the previous post, and clearing
        // errorGifPath stops a reattach from replaying that post's GIF.
        setGifVisible(true);
        errorGifPath = null;
        ImageRequestBuilder requestBuilder = ImageRequestBuilder.newBuilderWithSource(uri).b(true);
        if(requestListener != null){
            requestBuilder.a(requestListener);
        }
        ImageRequest mImageRequest = requestBuilder.build();
        GenericDraweeHierarchy gifHierarchy = gifView.getHierarchy();
        // The hierarchy is built only on the first bind, with a fade, an error drawable and
        // fit-center scaling. Later binds reuse it, and reset it with progress 0 so the previous
        // post's image and progress do not linger.
        if (gifHierarchy == null) {
            GenericDraweeHierarchyBuilder gifbuilder = new GenericDraweeHierarchyBuilder(getResources());

            gifbuilder.setFadeDuration(100).setFailureImage(getResources().getDrawable(R.drawable.error), ScalingUtils.ScaleType.CENTER_INSIDE)
                    .setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);

            if (placeholder != null) {
                gifbuilder.setPlaceholderImage(placeholder, ScalingUtils.ScaleType.FIT_CENTER);
            }
            gifHierarchy = gifbuilder.build();
            gifView.setHierarchy(gifHierarchy);
        } else {
            gifHierarchy.reset();
            gifHierarchy.setProgress(0, false);
        }

        // Video posts get no progress bar image on the drawee.
        if (!post.isVideo()) {
            gifHierarchy.setProgressBarImage(progressListener);
        }
        if (placeholder != null) {
            gifHierarchy.setPlaceholderImage(placeholder);
        }
       // The thumbnail request is the low-resolution image shown until the full one arrives;
       // passing the old controller lets the builder reuse it for this view.
       DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(mImageRequest)
                .a(true)
                .a(true)
                .b(true)
                .setLowResImageRequest(ImageRequest.fromUri(post.getThumbnailUrl()))
                .setOldController(gifView.getController())
                .setControllerListener(new PostControllerListener(this, post, index, progressListener, placeholder))
                .build();
        gifView.setController(controller);

    }

    public void setAspectRatio(float v) {
        gifView.setAspectRatio(v);
    }


    /**
     * The cache file name is the decimal string of the GIF URL's hashCode, e.g. a hash of -12345
     * gives the file "-12345" in the FileCache directory. Only a file that exists and is non-empty
     * counts as a hit; an empty one triggers a new fetch.
     */
    final void fetchGif() {
        if(detached){
            return;
        }
        final String gifUrl = currentPost.getGifUrl();
        String name = String.valueOf(gifUrl.hashCode());
        FileCache
                storage = new FileCache(getContext());
        File file = new File(storage.getCacheDir(), name);
        if (file.exists() && file.length() > 0) {
            errorGifPath = file.getAbsolutePath();
            showGif(file);
        } else {
            ImageFetcher.fetch(Fresco.c(), gifUrl, new FetchListener() {
                @Override
                public void onFetched(com.facebook.imagepipeline.i.e dataSource) {
                    // The view may have been rebound to another post meanwhile: only a result for
                    // the GIF it still shows is written and shown, another is let go.
                    if (gifUrl.equals(currentPost.getGifUrl())) {
                        WrapperDraweeView.this.onFetched(dataSource);
                    } else if (dataSource != null && dataSource.d() != null) {
                        IOUtils.closeQuietly((Closeable) dataSource.d());
                    }
                }
            });
        }

    }


    /**
     * A null source or a null stream does nothing. The file name is derived the same way as in
     * fetchGif, so the next fetchGif for this URL finds the written file.
     */
    @Override
    public void onFetched(com.facebook.imagepipeline.i.e dataSource) {
        if (dataSource != null && dataSource.d() != null) {
            if(detached){
                return;
            }
            String name = String.valueOf(currentPost.getGifUrl().hashCode());
            FileCache
                    storage = new FileCache(getContext());
            File file = new File(storage.getCacheDir(), name);
            errorGifPath = file.getAbsolutePath();
            FileOutputStream os = null;
            try {
                // The FileOutputStream truncates the file anyway, so an existing file is
                // overwritten.
                file.createNewFile();
                os = new FileOutputStream(file);
                IOUtils.copy(dataSource.d(), os);
            } catch (IOException e) {
                e.printStackTrace();
                // A partial file is not kept, so it is not taken later as a cached GIF.
                file.delete();
            } finally {
                // Both streams are closed even when the copy fails, and showGif still runs. After
                // a failed copy no file is there, so displayGif reports the failure.
                IOUtils.closeQuietly((Closeable) dataSource.d());
                IOUtils.closeQuietly(os);
            }
            showGif(file);
        }
    }

    /**
     * Fetch results can arrive off the main thread, and views are only touched on it, so the
     * display is posted to the view's queue in that case.
     */
    private void showGif(final File file) {
        if (ThreadUtils.isMainThread()) {
            displayGif(file);
        } else {
            post(new Runnable(){
                @Override
                public void run(){
                    displayGif(file);
                }
            });
        }
    }

    /**
     * The drawee is hidden and the GIF view shown before decoding. Listeners hear onSuccess once
     * the drawable is set, or onFailure when GifDrawable cannot read the file.
     */
    private void displayGif(File file) {
        if(detached){
            return;
        }
        // The earlier drawable gets its call before a new one replaces it.
        if (gifDrawable != null) {
            gifDrawable.a();
        }
        if (gifImageView == null) {
            gifImageView = (GifImageView) gifViewStub.inflate();
        }
        setGifVisible(false);

        if(width>0&&height>0) {
            gifImageView.getLayoutParams().width = width;
            gifImageView.getLayoutParams().height = height;
        }
        try {
            gifDrawable = new GifDrawable(file);
            gifImageView.setImageDrawable(gifDrawable);
            if(loadImageListener != null) {
                loadImageListener.onSuccess();
            }
        } catch (IOException e) {
            e.printStackTrace();
            if(loadImageListener != null) {
                loadImageListener.onFailure();
            }
        }

    }

    /**
     * Reattach shows the remembered GIF file again, since onDetachedFromWindow released the
     * drawable.
     */
    @Override
    protected void onAttachedToWindow(){
        super.onAttachedToWindow();
        detached = false;
        LogUtils.d("GifImageLayout", "onAttachedToWindow mErrorGifPath: %s", errorGifPath);
        if (!TextUtils.isEmpty(errorGifPath)) {
            showGif(new File(errorGifPath));
        }
        // Video restarts on reattach only outside browse mode, and under the same network and
        // video checks that bindPost applies.
        if(currentPost != null && currentPost.isVideo() && !NetworkUtils.isMobileNetwork()
                && !AppConfig.videoDisabled.get() && !browseMode) {
            loadPost(currentPost);
        }
    }

    /**
     * The flag is set before releasing, so a displayGif already posted to the queue returns
     * without inflating or decoding.
     */
    @Override
    protected void onDetachedFromWindow(){
        super.onDetachedFromWindow();
        detached = true;
        releaseResources();

    }

    /**
     * Releases both the GIF drawable and the player; called on detach.
     */
    private void releaseResources() {

        if (gifDrawable != null) {
            gifDrawable.a();
        }
        releasePlayer();

    }

    private void setGifVisible(boolean visible) {
        ViewUtils.setVisible(gifView, visible);
        if(gifImageView != null) {
            ViewUtils.setVisible(gifImageView, !visible);
        }
    }


    /**
     * The listener is told of success before the detached and visibility checks, so it hears
     * onSuccess even when no video is shown. isShown is false unless this view and all its
     * ancestors are visible and attached, and then nothing is inflated.
     */
    final void showVideoView() {

        if(loadImageListener != null) {
            loadImageListener.onSuccess();
        }
        if(detached){
            return;
        }
        if (!isShown()) {
            Log.e("GifImageLayout", "ishown false");
            return;
        }
        if (videoLayout == null) {
            videoLayout = videoViewStub.inflate();
        }
        if (textureView == null) {
            textureView = (TextureView)videoLayout.findViewById(R.id.textureview);
        }
        if (stubImage == null) {
            stubImage = (ImageView)videoLayout.findViewById(R.id.stub_img);
        }
        if(width>0&&height>0) {
            videoLayout.getLayoutParams().width = width;
            videoLayout.getLayoutParams().height = height;
        }
        setVideoVisible(true);

        // Browse mode clears the click listener; otherwise taps are forwarded to onVideoClick.
        if(browseMode){
            videoLayout.setOnClickListener(null);
        }else {
            videoLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(loadImageListener != null){
                        loadImageListener.onVideoClick(v);
                    }
                }
            });
        }
        // Playback does not start here: it waits for onSurfaceTextureAvailable on this listener.
        try {
            textureView.setSurfaceTextureListener(this);
        }catch (Exception e){
            e.printStackTrace();
            if(loadImageListener != null){
                loadImageListener.onFailure();
            }
        }
    }

    private void setVideoVisible(boolean visible) {
        if(videoLayout != null){
            ViewUtils.setVisible(videoLayout, visible);
        }
    }

    /**
     * stop is called only while playing. An IllegalStateException from the player drops the
     * reference so a later call does not reuse it.
     */
    private void releasePlayer() {
        if (mediaPlayer != null) {
            try{
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.release();
            }catch (IllegalStateException e){
                e.printStackTrace();
                mediaPlayer = null;
            }

        }
    }

    /**
     * The same download request as in loadPost is rebuilt only to get its string form, the disk
     * cache key of the video file. If that file is missing nothing plays and no listener is
     * called.
     */
    final void startVideoPlayback() {
        try {
            String targetUrl =
                    ApiRequest.download(currentPost.getVideoUrl(), (ProgressListener) null, (String) null).toString();
            String path = CoreManager.getInstance().getDiskCache().getFile(targetUrl).getAbsolutePath();
            if (FileUtils.isFileExists(path)) {
                // Asks the music service to pause.
                Intent intent = new Intent("com.android.music.musicservicecommand");
                intent.putExtra("command", "pause");
                getContext().sendBroadcast(intent);
                if (mediaPlayer != null) {
                    releasePlayer();
                }
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(path);
                mediaPlayer.setSurface(surface);
                mediaPlayer.setLooping(true);
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                // Playback is muted and looping. prepare runs synchronously, and the start is
                // posted back to the view's queue.
                mediaPlayer.setVolume(0, 0);
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(final MediaPlayer mp) {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                mp.start();
                            }
                        });
                    }
                });
                mediaPlayer.prepare();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if(loadImageListener != null){
                loadImageListener.onFailure();
            }
        }
    }


    /**
     * Playback is posted so it runs after this callback returns, with the new surface already
     * stored.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        this.surface = new Surface(surface);
        post(new Runnable(){
            @Override
            public void run(){
                startVideoPlayback();
            }
        });
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    /**
     * Returning true tells the TextureView it may release the texture itself; the Surface wrapper
     * and the player are released here first.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (this.surface != null) {
            this.surface.release();
        }
        this.surface = null;
        releasePlayer();
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    /**
     * The string form of the download request is the disk cache key. On a hit the video view is
     * shown at once; on a miss the download reports progress to this view and its result goes to
     * VideoLoadCallback.
     */
    public void loadPost(Post post) {
        currentPost = post;
        if(loadImageListener != null){
            loadImageListener.onSubmit();
            Log.e("GifImageLayout", "mLoadImageListener.onSubmit()");
        }
        Request request =
                ApiRequest.download(post.getVideoUrl(), this, null);
        if (CoreManager.getInstance().getDiskCache().get(request.toString()) != null) {
            showVideoView();
        } else {
            request.execute(String.class, post.getVideoUrl(), new VideoLoadCallback(this));
        }
    }

    /**
     * The percentage is computed in doubles and cut to an int, e.g. 512 of 2048 bytes gives 25. It
     * is posted because the callback may come from the download thread.
     */
    @Override
    public void onProgress(long uploadedBytes, long totalBytes,
            Object identifier) {
        if(progressListener!=null){
            final long uploadedBytesf = uploadedBytes;
            final long totalBytesf = totalBytes;
            post(new Runnable(){
                @Override
                public void run(){
                    progressListener.setProgress((int)((double)uploadedBytesf / (double)totalBytesf * 100.0D));
                }
            });
        }
    }

    /**
     * Read by showVideoView and onAttachedToWindow; a video layout already shown keeps its click
     * listener until showVideoView runs again.
     */
    public void setmIsBrowseMode(boolean browseMode) {
        this.browseMode = browseMode;
    }
}

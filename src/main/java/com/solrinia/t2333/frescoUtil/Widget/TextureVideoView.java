/*
 * A TextureView that plays video through one MediaPlayer, created on the first available surface
 * and rebound to each later surface. Callers load a path with prepare or setVideoPathAsync and
 * then drive play and pause. A PlayerState field records INIT, PREPARING, PLAYING or PAUSE, and an
 * optional OnStateChangeListener hears surface, preparing and pause events. Methods that use
 * mediaPlayer need onSurfaceTextureAvailable to have run first, because the player stays null
 * until then.
 */
package com.solrinia.t2333.frescoUtil.Widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import com.solrinia.core.TaskExecutor;

@SuppressLint("NewApi")
public class TextureVideoView extends TextureView implements TextureView.SurfaceTextureListener {
    boolean started;
   MediaPlayer mediaPlayer;
    /**
     * Stays null until the first surface arrives, so getState() can return null before then.
     */
    PlayerState state;
    OnStateChangeListener stateListener;
    private final int startPosition = 0;
    /**
     * Previous Surface wrapper, kept so it can be released after the player is bound to the next
     * one.
     */
    private Surface lastSurface;
    public TextureVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        started = false;
        mediaPlayer = null;
        initListener();
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        stateListener = listener;
    }


    public void initListener() {
       // Registers this view as its own listener, so the SurfaceTextureListener callbacks below
       // receive its surface events.
       this.setSurfaceTextureListener(this);


    }

    /**
     * Creates the player and attaches its listeners only once; every new surface is rebound to the
     * same player, the one before it is released, and state is reset to INIT.
     */
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
       Surface mSurface = new Surface(surface);
        if (mediaPlayer == null) {
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            }
            mediaPlayer.setOnPreparedListener(new PreparedListener(this));
            mediaPlayer.setOnInfoListener(infoListener);
            mediaPlayer.setOnBufferingUpdateListener(bufferingListener);
            mediaPlayer.setOnCompletionListener(new CompletionListener(this));
            mediaPlayer.setOnErrorListener(new ErrorListener(this));
        }
        // The new surface is bound before the old one is released, so the player is not left on a
        // released Surface.
        mediaPlayer.setSurface(mSurface);
        if (lastSurface != null) {
            lastSurface.release();
        }
        lastSurface = mSurface;
        state = PlayerState.INIT;
        if (stateListener != null) {
            stateListener.onSurfaceAvailable();
        }

    }
    /**
     * Each call starts a new Thread that runs BackgroundPreparer with this view.
     */
    public void runInBackground() {
        new Thread(new BackgroundPreparer(this)).start();
    }

    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (stateListener != null) {
            stateListener.onSurfaceDestroyed(surface);
        }
        // Returning false tells TextureView not to release the SurfaceTexture itself after this
        // callback.
        return false;
    }
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }


    /**
     * Hands the view and path to a PrepareTask queued on the shared TaskExecutor, and returns
     * without waiting.
     */
    public void setVideoPathAsync(String path) {
        TaskExecutor.getInstance().execute(new PrepareTask(this, path));
    }

    /**
     * While already PREPARING, this hands off to BackgroundPreparer on a new thread instead of
     * resetting. Otherwise it resets, sets looping as asked and prepares asynchronously. A null
     * state takes the reset path.
     */
    public void prepare(String videoPath, final boolean looping) {
        if (state == PlayerState.PREPARING) {
            runInBackground();
        } else {
            mediaPlayer.reset();
            mediaPlayer.setLooping(looping);
            try {
                mediaPlayer.setDataSource(videoPath);
                mediaPlayer.prepareAsync();
                // The listener hears onPreparing before state becomes PREPARING, so getState()
                // inside that callback still returns the previous value.
                if (stateListener != null) {
                    stateListener.onPreparing();
                }
                state = PlayerState.PREPARING;
            } catch (Exception e) {
                mediaPlayer.reset();
                state = PlayerState.INIT;
            }
        }

    }

    /**
     * Created as field initializers during construction, so both listener fields are set before
     * any surface callback attaches them to the player.
     */
    private MediaPlayer.OnInfoListener infoListener = new InfoListener(this);

    //bufferingListener
    private MediaPlayer.OnBufferingUpdateListener bufferingListener = new BufferingListener(this);

    public void pause() {
        mediaPlayer.pause();
        state = PlayerState.PAUSE;
        if (stateListener != null) {
            stateListener.onPaused();
        }
    }

    /**
     * Unlike pause, this sends nothing to stateListener; it also resets started to false.
     */
    public void play() {
        started = false;
        mediaPlayer.start();
        state = PlayerState.PLAYING;
    }

    public PlayerState getState() {
        return state;
    }

    /**
     * Reads the state this view recorded, not MediaPlayer.isPlaying(), so it reflects the last
     * state set here.
     */
    public boolean isPlaying() {
        return state == PlayerState.PLAYING;
    }

    Handler handler = new HandlerCallback(this);

}

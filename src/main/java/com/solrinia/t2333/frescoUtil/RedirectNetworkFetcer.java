/*
 * Fresco network fetcher that downloads images on a fixed pool of three threads through
 * ImageDownloadWrapperUtils, so the download-url and redirect handling apply to pipeline requests.
 * fetch submits the download, then reports the stream or the error to Fresco's callback and closes
 * the stream afterwards. A context callback cancels the task only if it has not started yet, and
 * only then tells Fresco the fetch was cancelled.
 */
package com.solrinia.t2333.frescoUtil;

import android.net.Uri;
import android.util.Log;

import com.facebook.imagepipeline.image.EncodedImage;
import com.facebook.imagepipeline.producers.BaseNetworkFetcher;
import com.facebook.imagepipeline.producers.BaseProducerContextCallbacks;
import com.facebook.imagepipeline.producers.Consumer;
import com.facebook.imagepipeline.producers.FetchState;
import com.facebook.imagepipeline.producers.NetworkFetcher;
import com.facebook.imagepipeline.producers.ProducerContext;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class RedirectNetworkFetcer
        extends BaseNetworkFetcher<FetchState> {

    /**
     * Caps concurrent downloads at three. Further fetches wait in the pool's queue until a thread
     * is free.
     */
    private static final int NUM_NETWORK_THREADS = 3;

    private final ExecutorService mExecutorService;

    public RedirectNetworkFetcer() {
        mExecutorService =
                Executors.newFixedThreadPool(NUM_NETWORK_THREADS);
    }

    @Override
    public FetchState createFetchState(
            Consumer<EncodedImage> consumer,
            ProducerContext context) {
        return new FetchState(consumer, context);
    }

    @Override
    public void fetch(final FetchState fetchState, final NetworkFetcher.Callback callback) {
        final Future<?> future = mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                InputStream is = null;
                try {
                    Uri uri = fetchState.getUri();
                    Log.v("Uri", uri.toString());
                    is = ImageDownloadWrapperUtils.getStreamFromNetwork(uri.toString());
                    // A length of -1 tells Fresco the size is unknown, so it reads until the
                    // stream ends.
                    callback.onResponse(is, -1);
                } catch (Exception e) {
                    callback.onFailure(e);
                } finally {
                    // Fresco has read what it needs once onResponse returns; the stream, and so
                    // the connection, is closed either way.
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        fetchState.getContext().addCallbacks(
                new BaseProducerContextCallbacks() {
                    @Override
                    public void onCancellationRequested() {
                        // cancel(false) never interrupts a running download and succeeds only
                        // while the task is still queued. A download already under way finishes
                        // and reports through onResponse or onFailure instead.
                        if (future.cancel(false)) {
                            callback.onCancellation();
                        }
                    }
                });
    }
}

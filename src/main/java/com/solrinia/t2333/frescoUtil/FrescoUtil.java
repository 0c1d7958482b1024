/*
 * Sets up the Fresco image pipeline once, through init, with RedirectNetworkFetcer as its network
 * layer. Both evict methods act on that same pipeline through Fresco.getImagePipeline, so init
 * must have run before either is called.
 */
package com.solrinia.t2333.frescoUtil;

import android.content.Context;
import android.net.Uri;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;

/**
 * Starts Fresco with the app's own network fetcher, which resolves the server's image endpoints
 * (p/dwurl, p/thurl, u/avurl, cat/dwurl) through ImageDownloadWrapperUtils.
 */
public final class FrescoUtil {

    private FrescoUtil() {
    }

    /**
     * Must run before any drawee view is inflated, because Fresco needs initialising first.
     */
    public static void init(Context context) {
        ImagePipelineConfig config = ImagePipelineConfig.newBuilder(context)
                .setNetworkFetcher(new RedirectNetworkFetcer())
                .build();
        Fresco.initialize(context, config);
    }

    /**
     * Drops only the cached entries for this one url, parsed as a Uri, so the next load fetches it
     * again.
     */
    public static void evictFromCache(String url) {
        Fresco.getImagePipeline().evictFromCache(Uri.parse(url));
    }

    /**
     * Empties the pipeline's memory and disk caches for every image.
     */
    public static void evictFromCaches() {
        Fresco.getImagePipeline().clearCaches();
    }

}

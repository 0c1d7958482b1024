/*
 * Uploads a 7×5 red PNG as a post through a test client, then shows the post's download URL in a
 * SimpleDraweeView in a bare activity and waits for Fresco to report the final image. The reported
 * width and height must be the PNG's, so the pipeline reached the picture itself rather than
 * stopping at an in-between response.
 */
package com.solrinia.t2333.frescoUtil;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.net.Uri;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.solrinia.t2333.AppTestCase;
import com.solrinia.t2333.http.RequestClient;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * An image endpoint of the server, set on a drawee, resolves through the app's own fetcher
 * (RedirectNetworkFetcer, ImageDownloadWrapperUtils), which FrescoUtil installs.
 */
public class RedirectNetworkFetcherTest extends AppTestCase {

    @Test
    public void downloadUrlEndsInFinalImage() throws Exception {
        String id = new Client("painter").post("red", "c1", false, png(7, 5, Color.RED), "image/png")
                .get("id").getAsString();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SimpleDraweeView view = new SimpleDraweeView(activity);
        activity.setContentView(view);
        final ImageInfo[] image = new ImageInfo[1];
        view.setController(Fresco.newDraweeControllerBuilder()
                .setUri(Uri.parse(RequestClient.getPostDWUrl(id).toString()))
                .setControllerListener(new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFinalImageSet(String id, ImageInfo info, Animatable animatable) {
                        image[0] = info;
                    }
                }).build());
        waitUntil(() -> image[0] != null);
        assertEquals(7, image[0].getWidth());
        assertEquals(5, image[0].getHeight());
    }
}

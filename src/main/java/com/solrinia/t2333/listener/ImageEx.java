/*
 * Declares callbacks for a target that receives a loaded bitmap, with or without its ImageKey,
 * reports whether it is shown, and holds an ImageKey.
 */
package com.solrinia.t2333.listener;

import android.graphics.Bitmap;

import com.solrinia.t2333.bean.ImageKey;

public interface ImageEx {

    public void onLoad(Bitmap bitmap);

    public void onLoad(Bitmap bitmap, ImageKey key);

    public boolean isShown();

    public ImageKey getImageKey();

    void setImageKey(ImageKey key);
}

/*
 * Each row reuses convertView when one is given, then decodes the file at that position, shrunk
 * towards pop_img_size pixels on each side, and shows it in the row's image. The list is held as
 * given, not copied, so changes to it show on the next getView.
 */
package com.solrinia.t2333.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solrinia.t2333.R;
import com.solrinia.t2333.utils.PhotoUtils;

import java.io.File;
import java.util.List;

/**
 * Thumbnails of the given picture files, in the list's order, for the upload popup's strip.
 */
public class HSViewAdapter implements ScrollBaseAdapter {

    private Activity mActivity;
    private List<File> mFiles;
    private int mImageSize;

    public HSViewAdapter(Activity activity, List<File> files) {
        mActivity = activity;
        mFiles = files;
        // Read once, in pixels; the decode keeps both sides at least this size while shrinking, so
        // the bitmap stays small.
        mImageSize = activity.getResources().getDimensionPixelSize(R.dimen.pop_img_size);
    }

    @Override
    public int getCount() {
        return mFiles.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mActivity.getLayoutInflater().inflate(R.layout.item_pop_gallery, parent, false);
        }
        ImageView image = (ImageView) convertView.findViewById(R.id.item_pop_gallery_image);
        // Decoded again on every call; if decoding fails, the image is given null.
        image.setImageBitmap(PhotoUtils.decodeSampledBitmapFromFd(mFiles.get(position).getAbsolutePath(),
                mImageSize, mImageSize));
        return convertView;
    }
}

/*
 * Starts the camera or the gallery for a picture with fixed request codes, turns the returned Uri
 * into a file path, and reads pictures from disk, either their size only or a bitmap shrunk by a
 * power of two. The camera path relies on MediaUtil.init having run, since the photo goes under
 * its DCIM folder.
 */
package com.solrinia.t2333.utils;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public class PhotoUtils {

    /**
     * onActivityResult tells a gallery pick from a camera shot by these codes; both are below
     * 65536, so AppBaseActivity also forwards them to the current fragment.
     */
    private static final int REQUEST_ALBUM = 101;
    private static final int REQUEST_CAMERA = 102;

    /**
     * Opens the camera to take a photo into DCIM/Camera; the result comes to the activity with
     * request code 102. Returns the path the photo will be written to.
     */
    public static String getImageFromCamera(Activity activity) {
        File dir = new File(MediaUtil.getDCIMDir(), "Camera");
        // Creates DCIM/Camera if it is missing; a folder that already exists is not an error.
        dir.mkdirs();
        // The time in milliseconds gives each shot its own name.
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        activity.startActivityForResult(intent, REQUEST_CAMERA);
        // With EXTRA_OUTPUT set, the result need not carry the path, so callers must keep this
        // return value to find the photo.
        return file.getAbsolutePath();
    }

    /**
     * Opens the gallery to pick a picture; the result comes to the activity with request code 101.
     */
    public static void getImageFromAlbum(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, REQUEST_ALBUM);
    }

    /**
     * The file path of a picked picture: a file:// Uri's path, or the media store's path of a
     * content:// Uri; null if there is none.
     */
    public static String getImagePath(Uri uri, Activity activity) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String[] projection = {MediaStore.Images.Media.DATA};
        // DATA is the media store's column for the file path; a Uri it can't resolve gives a null
        // or empty cursor, and both are answered with null.
        Cursor cursor = activity.getContentResolver().query(uri, projection, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            // Closed in finally, so the cursor is released even when getString throws.
            cursor.close();
        }
    }

    /**
     * Decodes the picture at path, shrunk by a power of two while both sides stay at least
     * reqWidth x reqHeight. Returns null if it can't be decoded.
     */
    public static Bitmap decodeSampledBitmapFromFd(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size into outWidth and outHeight, without allocating
        // pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // Example: a 4000x3000 picture with 200x200 wanted doubles to 2, 4 and 8; at 16, 3000/16
        // is 187, below 200, so it stops at 8 and decodes 500x375.
        while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * The picture's size as "WxH", e.g. "640x480", the form Post.setDimension takes.
     */
    public static String getDimension(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // Only the header is read, so this is cheap even for a large picture; an unreadable file
        // gives -1 for both numbers.
        return options.outWidth + "x" + options.outHeight;
    }
}

/*
 * Writes real pictures and files into a JUnit temporary folder and checks FileUtil and PhotoUtils
 * against values computed here from the same bytes. It then checks a folder's size, the text form
 * of that size, and Constants.mediaMounted under storage states set through ShadowEnvironment.
 */
package com.solrinia.t2333.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.Environment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.security.MessageDigest;

/**
 * What the upload sends about a picture (CommitPostFragment.Commit) and the cache size the
 * settings show.
 */
@RunWith(RobolectricTestRunner.class)
public class FileUtilTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File writePicture(String name, Bitmap.CompressFormat format) throws Exception {
        File file = tmp.newFile(name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The bitmap is 40x30 ARGB; the quality of 90 matters only for JPEG, since PNG is
            // lossless.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(format, 90, out);
        }
        return file;
    }

    @Test
    public void describesAPicture() throws Exception {
        // The upper-case extension must still give image/png.
        File png = writePicture("shot.PNG", Bitmap.CompressFormat.PNG);
        String path = png.getAbsolutePath();
        byte[] bytes = Files.readAllBytes(png.toPath());
        StringBuilder md5 = new StringBuilder();
        // The expected digest is lower-case hex with two digits per byte, so leading zeros are
        // kept.
        for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
            md5.append(String.format("%02x", b));
        }

        assertEquals(md5.toString(), FileUtil.getFileMD5(path));
        assertEquals(bytes.length, FileUtil.size(path));
        assertEquals("image/png", FileUtil.getMimeType(path));
        assertEquals("40x30", PhotoUtils.getDimension(path));
        assertEquals("image/jpeg", FileUtil.getMimeType(writePicture("cam.jpg", Bitmap.CompressFormat.JPEG).getPath()));
    }

    @Test
    public void missingFileHasNoDigestAndNoSize() {
        // This path is never created, and a missing file must give a null digest and a size of 0
        // rather than an exception.
        String path = new File(tmp.getRoot(), "gone.jpg").getPath();
        assertNull(FileUtil.getFileMD5(path));
        assertEquals(0, FileUtil.size(path));
    }

    @Test
    public void cacheSizeCountsSubfolders() throws Exception {
        File sub = tmp.newFolder("cache", "image_cache");
        Files.write(new File(sub, "a").toPath(), new byte[1024 * 1024]);
        // 1 MiB in the subfolder plus 200 KiB beside it make 1224 KiB, or 1,253,376 bytes, so the
        // size must include files in subfolders.
        Files.write(new File(sub.getParentFile(), "b").toPath(), new byte[200 * 1024]);

        long size = FileUtil.getDirSize(sub.getParentFile());
        assertEquals(1224 * 1024, size);
        // 1224 KiB is about 1.195 MiB and shows as 1.2MB; 1000 bytes is under one KiB and shows as
        // 0KB, so KB values are not rounded up.
        assertEquals("1.2MB", FileUtil.formatFileSize(size));
        assertEquals("0KB", FileUtil.formatFileSize(1000));
    }

    /** The storage check follows the device's external storage state. */
    @Test
    public void mediaMountedFollowsTheStorageState() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertTrue(Constants.mediaMounted());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertFalse(Constants.mediaMounted());
    }
}

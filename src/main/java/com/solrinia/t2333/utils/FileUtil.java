/*
 * Static helpers over file paths: the name, a guessed MIME type, the MD5, the size of a file or of
 * a whole directory tree, and a short size text. None of them throws for a missing file; they give
 * null or 0 instead.
 */
package com.solrinia.t2333.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class FileUtil {

    public static String getFileName(String path) {
        return new File(path).getName();
    }

    /**
     * The MIME type for the file name's extension, such as "image/jpeg", or null if unknown.
     */
    public static String getMimeType(String path) {
        // Only the name is looked at, never the content; lower-casing lets an upper-case extension
        // match too.
        return URLConnection.guessContentTypeFromName(path.toLowerCase(Locale.ENGLISH));
    }

    /**
     * The MD5 of the file's bytes as 32 lower-case hex digits, or null if the file can't be read.
     */
    public static String getFileMD5(String path) {
        // try-with-resources closes the stream on every path, including the early returns.
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // Reads in 8 KB chunks, so a large file is hashed without holding all of it in memory.
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                md5.update(buffer, 0, n);
            }
            return Constants.byte2hex(md5.digest());
        } catch (IOException | NoSuchAlgorithmException e) {
            return null;
        }
    }

    /**
     * The file's length in bytes, 0 if it doesn't exist.
     */
    public static long size(String path) {
        return new File(path).length();
    }

    /**
     * The total length of the files under dir, counted through all subdirectories.
     */
    public static long getDirSize(File dir) {
        long size = 0;
        File[] files = dir.listFiles();
        // listFiles gives null when dir is not a directory or can't be read, so such a dir counts
        // as 0.
        if (files == null) {
            return 0;
        }
        for (File file : files) {
            size += file.isDirectory() ? getDirSize(file) : file.length();
        }
        return size;
    }

    /**
     * Whole KB below 1 MB ("0KB", "512KB"), then MB or GB with one decimal ("1.2MB").
     */
    public static String formatFileSize(long size) {
        if (size < 1024 * 1024) {
            // Integer division rounds down: 1023 bytes give "0KB" and 1536 give "1KB".
            return size / 1024 + "KB";
        }
        if (size < 1024 * 1024 * 1024) {
            // Example: 1,258,291 bytes divided by 1,048,576 is 1.2, so "1.2MB"; Locale.ENGLISH
            // keeps the decimal point a dot on every device.
            return String.format(Locale.ENGLISH, "%.1fMB", size / (1024f * 1024));
        }
        return String.format(Locale.ENGLISH, "%.1fGB", size / (1024f * 1024 * 1024));
    }
}

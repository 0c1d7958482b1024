/*
 * Moves data between streams: reading a text stream into one string, copying an input stream to an
 * output stream in fixed-size chunks while reporting progress to an optional listener, and closing
 * a stream while ignoring errors. The copy path estimates the total size once, before the first
 * read, and then reports a running byte count after every chunk it writes.
 */
package com.solrinia.core.utils;

import com.solrinia.core.http.IProgressListener;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class StreamUtils {
	public static final int IO_BUFFER_SIZE = 1 * 1024;
	public static final int DEFAULT_IMAGE_TOTAL_SIZE = 500 * 1024;

	/**
	 * Lines are appended with their terminators removed, so two lines a and b yield ab. A read
	 * error is printed and the text read so far is returned, and both streams are closed in either
	 * case.
	 */
	public static String parse2string(InputStream is) {
		StringBuilder sb = new StringBuilder();
		BufferedReader rd = new BufferedReader(new InputStreamReader(is));
		String line;
		try {
			while ((line = rd.readLine()) != null) {
				sb.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
				rd.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	private byte[] inputStreamToBytes(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream(in.available());
		byte[] buf = new byte[IO_BUFFER_SIZE];
		int len;
		try {
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			return out.toByteArray();
		} finally {
			out.close();
		}
	}

	public static boolean copyStream(InputStream is, OutputStream os,
			IProgressListener listener, Object tag) throws IOException {
		return copyStream(is, os, listener, IO_BUFFER_SIZE, tag);
	}

	public static boolean copyStream(InputStream is, OutputStream os,
			IProgressListener listener, int buffSize, Object tag)
			throws IOException {
		int currentSize = 0;
		// available() only estimates the bytes that can be read; when it gives 0 or less, the
		// total falls back to 500 * 1024 = 512000 bytes, so listeners always receive a positive
		// total.
		int totalSize = is.available();
		if (totalSize <= 0) {
			totalSize = DEFAULT_IMAGE_TOTAL_SIZE;
		}
		byte[] bytes = new byte[buffSize];
		for (;;) {
			int count = is.read(bytes, 0, buffSize);
			if (count == -1) {
				break;
			}

			os.write(bytes, 0, count);
			currentSize += count;
			if (listener != null) {
				listener.onProgress(currentSize, totalSize, tag);
			}
		}
		os.flush();
		return true;
	}

	/**
	 * Catches every Exception, so a null stream's NullPointerException is swallowed as well.
	 */
	public static void closeSilently(Closeable stream) {
		try {
			stream.close();
		} catch (Exception ignored) {
			// ignored
		}
	}

}

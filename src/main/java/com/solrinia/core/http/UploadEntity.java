/*
 * Sends a file as an HttpClient request body starting mOffset bytes in. getContentLength,
 * getContent and writeTo all cover that same range. writeTo hands each chunk's progress to the
 * optional IProgressListener.
 */
package com.solrinia.core.http;

import com.solrinia.core.utils.StreamUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.entity.AbstractHttpEntity;

/**
 * A request body that streams a file from offset to its end, reporting progress as it is written.
 */
public class UploadEntity extends AbstractHttpEntity {

    private final File mFile;

    private final long mOffset;

    private IProgressListener mListener;

    public UploadEntity(String filePath, long offset) throws FileNotFoundException {
        mFile = new File(filePath);
        // Checked here, so a missing path or a directory fails at construction rather than when
        // the body is written.
        if (!mFile.isFile()) {
            throw new FileNotFoundException(filePath);
        }
        mOffset = offset;
        // Octet-stream because the body is raw file bytes.
        setContentType("application/octet-stream");
    }

    public void setFileUploadListener(IProgressListener listener) {
        mListener = listener;
    }

    @Override
    public boolean isRepeatable() {
        // Each getContent call opens a fresh stream on the file, so the client can send the body
        // again.
        return true;
    }

    @Override
    public long getContentLength() {
        // The bytes left after the offset; for example, a 1000-byte file with offset 400 sends
        // 600.
        return mFile.length() - mOffset;
    }

    @Override
    public InputStream getContent() throws IOException {
        InputStream in = new FileInputStream(mFile);
        in.skip(mOffset);
        return in;
    }

    /**
     * The progress tag is the file's path.
     */
    @Override
    public void writeTo(OutputStream out) throws IOException {
        InputStream in = getContent();
        try {
            // Copies to the request stream, passing the path as the tag named in the comment
            // above.
            StreamUtils.copyStream(in, out, mListener, mFile.getPath());
        } finally {
            // In finally, so the file stream is closed whether or not the copy throws.
            StreamUtils.closeSilently(in);
        }
    }

    @Override
    public boolean isStreaming() {
        // False because every writeTo reads the file anew instead of draining a one-shot stream.
        return false;
    }
}

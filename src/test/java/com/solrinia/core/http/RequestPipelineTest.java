/*
 * Robolectric tests that send requests through RequestApi and RequestUpload to an in-process JDK
 * HttpServer on a random loopback port. They check both what the server received and what the
 * listener got. The handler records the last request and answers with fixed JSON, except in three
 * cases. /slow blocks until mRelease opens, /error returns 500 with HTML, and DELETE returns 204
 * with no body. await runs the main looper until every Result is done, since answers arrive on the
 * main thread.
 */
package com.solrinia.core.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.annotations.SerializedName;
import com.solrinia.core.BaseInfoManager;
import com.solrinia.core.utils.UIUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * RequestApi / RequestUpload through RequestManager and CommunicatorBase against a local server.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestPipelineTest {

    /**
     * Nested under "user" as its own type, so the tests can tell whether onParseComplete reaches
     * nested beans; completed counts the calls.
     */
    public static class Token implements IDataFromServer {
        @SerializedName("access_token")
        String accessToken;
        @SerializedName("user")
        Token inner;
        int completed;

        @Override
        public void onParseComplete() {
            completed++;
        }
    }

    /** What one listener received. */
    static class Result<T> implements RequestListener<T> {
        /**
         * Set last in onResponse; await polls it.
         */
        volatile boolean done;
        int status;
        T value;
        Object tag;
        boolean onMain;

        @Override
        public void onResponse(int statusCode, T value, Object tag) {
            status = statusCode;
            this.value = value;
            this.tag = tag;
            // Records whether the answer was delivered on the UI thread.
            onMain = UIUtils.isUIThread();
            done = true;
        }
    }

    private HttpServer mServer;
    private String mHost;
    // last request the server saw: "METHOD uri", its body and headers
    private volatile String mSeen;
    private volatile byte[] mSeenBody;
    private volatile String mSeenType;
    private volatile String mSeenRange;
    /**
     * Counts arrivals at /slow; requests that were merged show up as a single hit.
     */
    private final AtomicInteger mSlowHits = new AtomicInteger();
    /**
     * A one-shot gate for /slow; tearDown opens it too, so a blocked handler is let go before the
     * server stops.
     */
    private final CountDownLatch mRelease = new CountDownLatch(1);

    @Before
    public void setUp() throws Exception {
        BaseInfoManager.init(RuntimeEnvironment.getApplication());
        // Port 0 lets the system pick a free port, which is read back for mHost.
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
        mHost = "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    @After
    public void tearDown() {
        mRelease.countDown();
        mServer.stop(0);
    }

    private void handle(HttpExchange ex) throws java.io.IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            // The request body is read in full before the reply, so mSeenBody holds every uploaded
            // byte.
            in.transferTo(body);
        }
        mSeen = ex.getRequestMethod() + " " + ex.getRequestURI();
        mSeenBody = body.toByteArray();
        mSeenType = ex.getRequestHeaders().getFirst("Content-Type");
        mSeenRange = ex.getRequestHeaders().getFirst("Content-Range");
        String path = ex.getRequestURI().getPath();
        int status = 200;
        String reply = "{\"access_token\":\"t1\",\"user\":{\"access_token\":\"t2\"}}";
        if (path.equals("/slow")) {
            mSlowHits.incrementAndGet();
            try {
                // Waits at most 10 s; a timeout or an interrupt falls through to the normal 200
                // reply.
                mRelease.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
        } else if (path.equals("/error")) {
            status = 500;
            reply = "<html>Internal error</html>";
        } else if (ex.getRequestMethod().equals("DELETE")) {
            status = 204;
            reply = null;
        }
        byte[] bytes = reply == null ? new byte[0] : reply.getBytes(StandardCharsets.UTF_8);
        // A length of -1 tells HttpExchange there is no body, which the 204 case needs; writing
        // zero bytes after it is harmless.
        ex.sendResponseHeaders(status, reply == null ? -1 : bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    private static void await(Result<?>... results) throws InterruptedException {
        // The 10 s deadline is shared by all the results, not given to each one.
        long end = System.currentTimeMillis() + 10000;
        for (Result<?> r : results) {
            while (!r.done) {
                assertTrue("no answer", System.currentTimeMillis() < end);
                // Runs the tasks queued on the main looper, where the answers are delivered.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        }
    }

    @Test
    public void getPostDeleteAndErrors() throws Exception {
        Result<Token> get = new Result<>();
        new RequestApi(mHost).addUrlArgument("posts").addArgument("tag", "hot").addArgument("limit", 10)
                .execute(Token.class, "tagA", get);
        await(get);
        // Arguments keep the order in which they were added.
        assertEquals("GET /posts?tag=hot&limit=10", mSeen);
        assertEquals(200, get.status);
        assertEquals("tagA", get.tag);
        assertTrue(get.onMain);
        assertEquals("t1", get.value.accessToken);
        assertEquals("t2", get.value.inner.accessToken);
        // onParseComplete only on the top-level bean
        assertEquals(1, get.value.completed);
        assertEquals(0, get.value.inner.completed);

        // a value with a space, '&' or '=' arrives whole
        Result<Token> text = new Result<>();
        new RequestApi(mHost).addUrlArgument("search").addArgument("q", "cat & dog=1").execute(Token.class, null, text);
        await(text);
        // The space becomes %20, not +, and & and = are percent-encoded, so the server sees a
        // single q value.
        assertEquals("GET /search?q=cat%20%26%20dog%3D1", mSeen);
        assertEquals(200, text.status);

        Result<String> post = new Result<>();
        new RequestApi(IRequest.HttpMethod.POST, mHost).addUrlArgument("comments")
                .addJSONParam("content", "hi").addJSONParam("post_id", 7).execute(null, null, post);
        await(post);
        assertEquals("POST /comments", mSeen);
        assertEquals("application/json", mSeenType);
        String sent = new String(mSeenBody, StandardCharsets.UTF_8);
        // The body is checked key by key, so key order does not matter.
        assertEquals("hi", DataParser.toStringByKey(sent, "content"));
        assertEquals("7", DataParser.toStringByKey(sent, "post_id"));
        // no type: the raw body
        assertTrue(post.value.startsWith("{\"access_token\""));

        Result<Token> delete = new Result<>();
        new RequestApi(IRequest.HttpMethod.DELETE, mHost).addUrlArgument("posts").addUrlArgument("7")
                .execute(Token.class, null, delete);
        await(delete);
        assertEquals("DELETE /posts/7", mSeen);
        assertEquals(204, delete.status);
        // A 204 with an empty body gives a null bean.
        assertNull(delete.value);

        // a non-JSON error body still answers, with the status and no bean
        Result<Token> error = new Result<>();
        new RequestApi(mHost).addUrlArgument("error").execute(Token.class, null, error);
        await(error);
        assertEquals(500, error.status);
        assertNull(error.value);
    }

    @Test
    public void putFileWithProgress() throws Exception {
        byte[] data = new byte[5000];
        for (int i = 0; i < data.length; i++) {
            // The cast makes the bytes repeat every 256 values, so any reordering or truncation
            // changes the array.
            data[i] = (byte) i;
        }
        File file = File.createTempFile("upload", ".jpg");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        AtomicLong progress = new AtomicLong();
        RequestUpload upload = new RequestUpload(IRequest.HttpMethod.PUT, mHost + "/upload", file.getPath());
        // Keeps the latest count of bytes sent, which must end at the file size.
        upload.setFileUploadListener((complete, total, tag) -> progress.set(complete));
        upload.addHeader("Content-Range", "bytes 0-" + (data.length - 1) + "/" + data.length);
        Result<Token> result = new Result<>();
        upload.execute(Token.class, "up", result);
        await(result);
        assertEquals("PUT /upload", mSeen);
        assertArrayEquals(data, mSeenBody);
        assertEquals("bytes 0-4999/5000", mSeenRange);
        assertEquals(data.length, progress.get());
        assertEquals(200, result.status);
        assertEquals("up", result.tag);
        assertEquals("t1", result.value.accessToken);
    }

    @Test
    public void equalRequestWhileRunningGetsSameAnswer() throws Exception {
        Result<Token> first = new Result<>();
        Result<Token> second = new Result<>();
        // Both equal requests start before the gate opens, so the first is still running when the
        // second comes in.
        new RequestApi(mHost).addUrlArgument("slow").execute(Token.class, "one", first);
        new RequestApi(mHost).addUrlArgument("slow").execute(Token.class, "two", second);
        mRelease.countDown();
        await(first, second);
        assertEquals(1, mSlowHits.get());
        assertEquals(200, second.status);
        assertEquals("two", second.tag);
        // The same parsed bean goes to both listeners, while each keeps its own tag and status.
        assertSame(first.value, second.value);
    }

    /**
     * An equal request made from a callback runs anew: the own listener asking again with its tag,
     * and a waiting listener asking with another listener.
     */
    @Test
    public void equalRequestFromACallbackRunsAnew() throws Exception {
        Result<Token> own = new Result<Token>() {
            int answers;

            @Override
            public void onResponse(int statusCode, Token value, Object tag) {
                if (++answers == 1) {
                    // On the first answer, the listener asks again with the same tag and itself as
                    // listener; only the second answer is recorded.
                    new RequestApi(mHost).addUrlArgument("slow").execute(Token.class, "one", this);
                } else {
                    super.onResponse(statusCode, value, tag);
                }
            }
        };
        Result<Token> third = new Result<>();
        // Attached to the equal request already in flight, it starts a further equal request for
        // third from inside its callback.
        RequestListener<Token> waiting = (status, value, tag) ->
                new RequestApi(mHost).addUrlArgument("slow").execute(Token.class, "three", third);
        new RequestApi(mHost).addUrlArgument("slow").execute(Token.class, "one", own);
        new RequestApi(mHost).addUrlArgument("slow").execute(Token.class, "two", waiting);
        // Both follow-ups start after the first hit has answered, so they must go to the server
        // again; the gate is already open, so that hit returns at once.
        mRelease.countDown();
        await(third, own);
        // Two hits: the first request and one new request shared by the two follow-ups, which is
        // why third and own get the same bean.
        assertEquals(2, mSlowHits.get());
        assertEquals("one", own.tag);
        assertSame(third.value, own.value);
    }
}

/*
 * Creates Apache HttpClient instances set up for HTTP/1.1, UTF-8 content, the given timeouts and
 * user agent, with plain and SSL schemes registered. The thread-safe connection manager lets one
 * client serve requests from several threads at once.
 */
package com.solrinia.core.http;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

/**
 * Builds an HttpClient that several worker threads can share.
 */
public class HttpClientFactory {

    public static HttpClient createHttpClient(int connectionTimeout, int soTimeout, String userAgent) {
        HttpParams params = new BasicHttpParams();
        // Both timeouts are in milliseconds: the first limits opening the connection, the second
        // limits the wait for data on the socket. A value of 0 means no limit.
        HttpConnectionParams.setConnectionTimeout(params, connectionTimeout);
        HttpConnectionParams.setSoTimeout(params, soTimeout);
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
        HttpProtocolParams.setUserAgent(params, userAgent);

        SchemeRegistry registry = new SchemeRegistry();
        // These ports are used when a URL names no port of its own.
        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

        // The same params go to the connection manager and to the client, so both use the same
        // settings.
        return new DefaultHttpClient(new ThreadSafeClientConnManager(params, registry), params);
    }
}

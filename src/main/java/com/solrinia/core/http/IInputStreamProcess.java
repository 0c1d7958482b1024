/*
 * Parser callback for a response body, picked by whether the status counts as success.
 */
package com.solrinia.core.http;

import java.io.InputStream;

/**
 * Turns a response body into a value: parseInputStream for success statuses, parseErrorStream
 * for the others.
 */
public interface IInputStreamProcess<T> {

    T parseInputStream(InputStream is);

    T parseErrorStream(InputStream is);
}

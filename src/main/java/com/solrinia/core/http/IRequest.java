/*
 * Describes a chainable HTTP request. URL segments, query arguments, JSON fields, headers, body
 * and method are set first. execute then runs it on a worker with a main-thread callback, or
 * executeSync runs it on the caller's thread and returns the status and value in an IntKeyEntry.
 */
package com.solrinia.core.http;

import com.solrinia.core.entity.IntKeyEntry;

import java.lang.reflect.Type;
import java.util.Comparator;

/**
 * A request builder and executor. The builder methods return the request itself for chaining.
 */
public interface IRequest {

    /**
     * The verb the request is sent with; these four are the only choices.
     */
    enum HttpMethod {
        GET, POST, PUT, DELETE
    }

    /**
     * Appends "/" + segment to the URL.
     */
    IRequest addUrlArgument(String segment);

    /**
     * Appends key=value to the query string.
     */
    <T> IRequest addArgument(String key, T value);

    <T> IRequest addJSONParam(String key, T value);

    <T> IRequest addJSONArrayParam(T value);

    IRequest setHostURL(String hostURL);

    IRequest setContentType(String contentType);

    IRequest setBody(String body);

    IRequest setComparator(Comparator<IRequest> comparator);

    IRequest addHeader(String name, String value);

    IRequest setMethod(HttpMethod method);

    /**
     * Runs on a worker thread and calls the listener on the main thread with the status, the
     * body parsed into typeOfT (the raw string when typeOfT is null or String) and tag.
     */
    <T> void execute(Type typeOfT, Object tag, RequestListener<T> listener);

    <T> void execute(int[] successStatusCodes, Type typeOfT, Object tag, RequestListener<T> listener);

    /**
     * Runs on the calling thread, which must not be the main thread.
     */
    <T> IntKeyEntry<T> executeSync(Type typeOfT);

    <T> IntKeyEntry<T> executeSync(int[] successStatusCodes, Type typeOfT);

    void abortRequest();

    void reset();
}

/*
 * Defines the HTTP send step: each communicate overload takes a prepared HttpClient request and
 * returns the status paired with a value built by an IInputStreamProcess. The status codes counted
 * as success decide which of its two parsers reads the body.
 */
package com.solrinia.core.http;

import com.solrinia.core.entity.IntKeyEntry;

import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpRequestBase;

/**
 * Sends a prepared request and returns the status with the body.
 */
public interface ICommunicator {

    /**
     * The five 2xx statuses 200, 201, 202, 204 and 206.
     */
    int[] STATUS_CODE_DEFAULT_SUCCESS = {HttpStatus.SC_OK, HttpStatus.SC_CREATED, HttpStatus.SC_ACCEPTED,
            HttpStatus.SC_NO_CONTENT, HttpStatus.SC_PARTIAL_CONTENT};

    <T> IntKeyEntry<T> communicate(HttpRequestBase httpRequest, boolean hasSession);

    <T> IntKeyEntry<T> communicate(HttpRequestBase httpRequest, boolean hasSession,
            IInputStreamProcess<T> inputStreamProcess);

    <T> IntKeyEntry<T> communicate(HttpRequestBase httpRequest, boolean hasSession,
            int[] successStatusCodes, IInputStreamProcess<T> inputStreamProcess);
}

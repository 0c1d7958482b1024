/*
 * Lets a parsed bean derive its remaining fields in one callback after parsing ends.
 */
package com.solrinia.core.http;

/**
 * A bean that finishes itself after DataParser has filled it.
 */
public interface IDataFromServer {

    void onParseComplete();
}

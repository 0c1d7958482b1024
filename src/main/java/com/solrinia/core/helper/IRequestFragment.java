package com.solrinia.core.helper;

/**
 * A fragment that loads its content from the server; onLoadData starts (or retries) the load.
 */
public interface IRequestFragment {

    void onLoadData();
}

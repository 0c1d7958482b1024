/*
 * Holds a file's digest, method, size and URL, without any accessors.
 */
package com.solrinia.t2333.bean;

public class FileInfo {

    String digest;
    String method;
    long size;
    String url;

}

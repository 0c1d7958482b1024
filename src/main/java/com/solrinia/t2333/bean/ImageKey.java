package com.solrinia.t2333.bean;

/**
 * Key of a cached image.
 */
public class ImageKey {
}

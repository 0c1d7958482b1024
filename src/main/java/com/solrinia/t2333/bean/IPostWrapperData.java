/*
 * Contract for data that can convert itself into a Post.
 */
package com.solrinia.t2333.bean;

public interface IPostWrapperData {
    public Post parseToPost();
}

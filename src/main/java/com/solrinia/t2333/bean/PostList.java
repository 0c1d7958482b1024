/*
 * Holds one page of posts; getDataList returns the same list setPosts stored, without copying, and
 * null until it is set.
 */
package com.solrinia.t2333.bean;

import java.util.List;

public class PostList extends PageData<Post> {

    private List<Post> posts;

    public void setPosts(List<Post> posts) {
        this.posts = posts;
    }

    @Override
    public List<Post> getDataList() {
        return posts;
    }

}

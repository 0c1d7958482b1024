/*
 * Page of Comment items backed by the comments list; setComments replaces it, and getDataList
 * returns the same reference.
 */
package com.solrinia.t2333.bean;

import java.util.List;

public class CommentList extends PageData<Comment> {

    private List<Comment> comments;

    @Override
    public List<Comment> getDataList() {
        return comments;
    }

    public void setComments(List<Comment> comments) {
        this.comments = comments;
    }

}

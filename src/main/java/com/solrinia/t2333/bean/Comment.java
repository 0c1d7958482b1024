/*
 * ORMLite entity for a comment. The annotated fields are columns of the comment table, while
 * likeStatus, commentList and childHasMore live only in memory and are not stored. setUserLikeInfo
 * copies the current user's vote into likeStatus, and getCommentsResult formats the like and
 * dislike counts through a string resource.
 */
package com.solrinia.t2333.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.solrinia.core.BaseInfoManager;
import com.solrinia.t2333.R;

import java.util.List;

/**
 * A comment on a post (reply_to_type "post") or a reply to a comment (reply_to_type "comment").
 * obj_id is always the post's id. Top-level comments of a post are cached in the comment table.
 */
@DatabaseTable(tableName = "comment")
public class Comment {

    /**
     * The server's comment id is the table's primary key, so each id holds at most one row.
     */
    @DatabaseField(columnName = "id", id = true)
    private String id;

    /**
     * The author's id and display name are stored with the row, so a cached comment shows its
     * author as received.
     */
    @DatabaseField(columnName = "user_id")
    private String user_id;

    @DatabaseField(columnName = "user_name")
    private String user_name;

    @DatabaseField(columnName = "msg")
    private String msg;

    @DatabaseField(columnName = "obj_id")
    private String obj_id;

    /**
     * The id of the item replied to; reply_to_type says whether that is the post or a comment.
     */
    @DatabaseField(columnName = "reply_to_id")
    private String reply_to_id;

    @DatabaseField(columnName = "reply_to_type")
    private String reply_to_type;

    @DatabaseField(columnName = "create_date")
    private long create_date;

    /**
     * Like and dislike counts as last received or set, stored with the row and changed only
     * through setLikes and setDislikes.
     */
    @DatabaseField(columnName = "likes")
    private int likes;

    @DatabaseField(columnName = "dislikes")
    private int dislikes;

    /**
     * Local only: -1 until the current user's vote is known (see UserLikeInfo).
     */
    private int likeStatus = UserLikeInfo.STATUS_UNKNOWN;

    /**
     * Local only: the replies shown under this comment.
     */
    private List<Comment> commentList;

    /**
     * Local only, like commentList: whether further replies exist beyond those loaded under this
     * comment.
     */
    private boolean childHasMore;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getObj_id() {
        return obj_id;
    }

    public void setObj_id(String obj_id) {
        this.obj_id = obj_id;
    }

    public String getReply_to_id() {
        return reply_to_id;
    }

    public void setReply_to_id(String reply_to_id) {
        this.reply_to_id = reply_to_id;
    }

    public String getReply_to_type() {
        return reply_to_type;
    }

    public void setReply_to_type(String reply_to_type) {
        this.reply_to_type = reply_to_type;
    }

    public long getCreate_date() {
        return create_date;
    }

    public void setCreate_date(long create_date) {
        this.create_date = create_date;
    }

    public int getLikes() {
        return likes;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public int getDislikes() {
        return dislikes;
    }

    public void setDislikes(int dislikes) {
        this.dislikes = dislikes;
    }

    public int getLikeStatus() {
        return likeStatus;
    }

    public void setLikeStatus(int likeStatus) {
        this.likeStatus = likeStatus;
    }

    public void setUserLikeInfo(UserLikeInfo info) {
        // Overwrites likeStatus with the vote from info, which must not be null.
        this.likeStatus = info.getLikeStatus();
    }

    public List<Comment> getCommentList() {
        return commentList;
    }

    public void setCommentList(List<Comment> commentList) {
        // Keeps the caller's list itself, not a copy, so later changes to that list show here.
        this.commentList = commentList;
    }

    public boolean isChildHasMore() {
        return childHasMore;
    }

    public void setChildHasMore(boolean childHasMore) {
        this.childHasMore = childHasMore;
    }

    /**
     * The vote label shown under the comment, e.g. "赞 3 · 踩 1".
     */
    public String getCommentsResult() {
        // Likes and dislikes fill the resource's two arguments in that order, and BaseInfoManager
        // must already hold a context.
        return BaseInfoManager.getInstance().getContext().getString(R.string.comments_result, likes, dislikes);
    }

}

/*
 * Receives the server's answer to posting a comment. copyToComment turns it into a Comment,
 * copying every server field one to one.
 */
package com.solrinia.t2333.bean;

/**
 * The comment the server answers after p/c/{postId}: the same keys as Comment. childPostion is
 * local: the list position of the comment a reply belongs to, -1 for a top-level comment.
 */
public class CommentResult {

    private String id;
    private String user_id;
    private String user_name;
    private String msg;
    private String obj_id;
    private String reply_to_id;
    private String reply_to_type;
    private long create_date;
    private int likes;
    private int dislikes;

    /**
     * Transient, so Gson and Java serialisation both leave it out; it keeps the -1 default unless
     * set.
     */
    private transient int childPostion = -1;

    public int getChildPostion() {
        return childPostion;
    }

    public void setChildPostion(int childPostion) {
        this.childPostion = childPostion;
    }

    /**
     * A new comment has no vote of the current user yet.
     */
    public Comment copyToComment() {
        // The new Comment has no reply list and childHasMore false, as any fresh Comment does.
        Comment comment = new Comment();
        comment.setId(id);
        comment.setUser_id(user_id);
        comment.setUser_name(user_name);
        comment.setMsg(msg);
        comment.setObj_id(obj_id);
        comment.setReply_to_id(reply_to_id);
        comment.setReply_to_type(reply_to_type);
        comment.setCreate_date(create_date);
        comment.setLikes(likes);
        comment.setDislikes(dislikes);
        // STATUS_NONE, not the Comment default STATUS_UNKNOWN, marks the vote as known to be
        // absent.
        comment.setLikeStatus(UserLikeInfo.STATUS_NONE);
        return comment;
    }

}

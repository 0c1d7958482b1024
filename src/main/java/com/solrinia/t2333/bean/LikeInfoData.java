/*
 * Gson bean for a like record: the JSON key like fills isLiked, and the object, user, date and
 * post fields come from their snake_case keys. Event parses this class for like_new payloads and
 * takes objId and objType as the liked target. Every field is read only through its getter.
 */
package com.solrinia.t2333.bean;

import com.google.gson.annotations.SerializedName;

public class LikeInfoData {

    @SerializedName("like")
    private boolean isLiked;

    @SerializedName("obj_id")
    private String objId;
    @SerializedName("obj_type")
    private String objType;
    @SerializedName("user_id")
    private String userId;
    @SerializedName("user_name")
    private String userName;
    @SerializedName("create_date")
    private long createDate;

    @SerializedName("post_id")
    private String postId;
    

    public LikeInfoData() {

    }

    public boolean isLiked() {
        return this.isLiked;
    }

    public String getObjId() {
        return this.objId;
    }

    public String getObjType() {
        return this.objType;
    }

    public String getUserId() {
        return this.userId;
    }

    public String getUserName() {
        return this.userName;
    }

    public long getCreateDate() {
        return this.createDate;
    }

    public String getPostId() {
        return this.postId;
    }
    
}

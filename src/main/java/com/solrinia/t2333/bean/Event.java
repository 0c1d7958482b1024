/*
 * Stores a server notification event both as a Gson-parsed object and as an ORMLite row in the
 * event table. Gson fills the annotated fields, then onParseComplete stamps the event with the
 * signed-in user's id, serializes the raw payload to JSON for the object column, and re-parses it
 * into a Post, Comment or LikeInfoData chosen by opType. For comments and likes it also copies the
 * target id and type into their own columns. Fields without SerializedName, such as likes,
 * comments, isRead and jokeMessage, are set only through setters or from the database.
 */
package com.solrinia.t2333.bean;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.solrinia.core.http.DataParser;
import com.solrinia.core.http.IDataFromServer;
import com.solrinia.t2333.manager.UserManager;

@DatabaseTable(tableName = "event")
public class Event implements IDataFromServer {

    public static final String OP_TYPE_POST_NEW = "post_new";

    /**
     * 动态被删
     */
    public static final String OP_TYPE_POST_DELETED = "post_deleted";

    /**
     * Post被系统删掉
     */
    public static final String OP_TYPE_POST_DELETED_BY_SYSTEM = "system_post_deleted";

    /**
     * 动态被撤销
     */
    public static final String OP_TYPE_POST_REVOKED = "post_revoked";
    /**
     * 成为最受欢迎分享
     */
    public static final String OP_TYPE_NEW_POPULAR = "new_popular";
    /**
     * 分享或评论被赞
     */
    public static final String OP_TYPE_LIKE_NEW = "like_new";

    public static final String OP_TYPE_COMMENT_NEW = "comment_new";
    public static final String OP_TYPE_COMMENT_DELETED = "comment_deleted";
    public static final String OP_TYPE_COMMENT_REVOKED = "comment_revoked";

    public static final String OP_TYPE_COMMENT_AT = "comment_at";

    public static final String OP_TYPE_COMMENT_DELETED_BY_SYSTEM = "system_comment_deleted";

    public static final String OP_TYPE_USER_DISABLED = "system_user_disabled";

    /**
     * Primary key of the event table, giving one row per event id.
     */
    @SerializedName("event_id")
    @DatabaseField(columnName = "event_id", id = true)
    private String eventId;

    /**
     * Not sent by the server; it is filled from UserManager in onParseComplete and stored in an
     * indexed column.
     */
    @DatabaseField(columnName = "current_uid", index = true)
    private String currentUserId;

    @SerializedName("event_type")
    @DatabaseField(columnName = "event_type")
    private String eventType;

    @SerializedName("created_at")
    @DatabaseField(columnName = "created_at")
    private long createdAt;

    @SerializedName("user_id")
    @DatabaseField(columnName = "user_id")
    private String userId;

    @SerializedName("user_name")
    @DatabaseField(columnName = "user_name")
    private String userName;

    @SerializedName("src_device")
    @DatabaseField(columnName = "src_device")
    private String srcDevice;

    @SerializedName("op_type")
    @DatabaseField(columnName = "op_type")
    private String opType;

    /**
     * Raw payload from the JSON object key. It is not persisted, and after onParseComplete it may
     * hold a Post, Comment or LikeInfoData, depending on opType.
     */
    @SerializedName("object")
    private Object object;

    /**
     * JSON text of object, the persisted copy of the payload, written in onParseComplete.
     */
    @DatabaseField(columnName = "object")
    private String objectStr;

    /**
     * Target id of a comment or like, set only in those branches of onParseComplete; the column is
     * indexed.
     */
    @DatabaseField(columnName = "obj_id", index = true)
    private String objId;

    @DatabaseField(columnName = "obj_type")
    private String objType;

    @DatabaseField(columnName = "likes")
    private int likes;
    @DatabaseField(columnName = "comments")
    private int comments;

    @DatabaseField(columnName = "is_read")
    private boolean isRead;

    @DatabaseField(columnName = "joke_message")
    private String jokeMessage;

    public Event() {
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getEventId() {
        return eventId;
    }

    public String getEventType() {
        return eventType;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getSrcDevice() {
        return srcDevice;
    }

    public String getOpType() {
        return opType;
    }

    public Object getObject() {
        return object;
    }

    public String getObjId() {
        return objId;
    }

    public String getObjType() {
        return objType;
    }

    public int getLikes() {
        return likes;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public int getComments() {
        return comments;
    }

    public void setComments(int comments) {
        this.comments = comments;
    }

    public String getJokeMessage() {
        return jokeMessage;
    }

    public void setJokeMessage(String jokeMessage) {
        this.jokeMessage = jokeMessage;
    }

    @Override
    public void onParseComplete() {
        currentUserId = UserManager.getInstance().getUserId();
        // When object is null, objectStr keeps any earlier value, so an event that already holds
        // stored JSON is still re-parsed below.
        if (null != object) {
            objectStr = DataParser.toJson(object);
        }
        if (!TextUtils.isEmpty(objectStr)) {
            // Post payloads are post_deleted, post_revoked, system_post_deleted and new_popular.
            // post_new, system_user_disabled and any other type match no branch, so object keeps
            // its generic parsed form and objId and objType stay unchanged.
            if (Event.OP_TYPE_POST_DELETED.equals(opType)
                    || Event.OP_TYPE_POST_REVOKED.equals(opType)
                    || Event.OP_TYPE_POST_DELETED_BY_SYSTEM
                            .equals(opType)
                    || Event.OP_TYPE_NEW_POPULAR.equals(opType)) {
                object = DataParser.parser(objectStr, Post.class);
            } else if (Event.OP_TYPE_COMMENT_NEW.equals(opType)
                    || Event.OP_TYPE_COMMENT_DELETED.equals(opType)
                    || Event.OP_TYPE_COMMENT_REVOKED.equals(opType)
                    || Event.OP_TYPE_COMMENT_AT.equals(opType)
                    || Event.OP_TYPE_COMMENT_DELETED_BY_SYSTEM
                            .equals(opType)) {
                // For a comment, the target is what it replies to: objId becomes its reply-to id
                // and objType its reply-to type.
                object = DataParser.parser(objectStr, Comment.class);
                objId = ((Comment) object).getReply_to_id();
                objType = ((Comment) object).getReply_to_type();
            } else if (Event.OP_TYPE_LIKE_NEW.equals(opType)) {
                // Example: a like_new payload with obj_id X and obj_type Y leaves the event with
                // objId X and objType Y.
                object = DataParser.parser(objectStr, LikeInfoData.class);
                objId = ((LikeInfoData) object).getObjId();
                objType = ((LikeInfoData) object).getObjType();
            }
        }
    }
    
    /**
     * True for comment_new and like_new; every other op type gives false.
     */
    public boolean isComboMessage() {
        return OP_TYPE_COMMENT_NEW.equals(opType) || OP_TYPE_LIKE_NEW.equals(opType);
    }
}

/*
 * Turns a push message into a typed payload. Gson fills title, description and the custom_content
 * object; onParseComplete then serializes that object back to JSON, reads its loc-key value to
 * pick a PushType, and has parseObject re-parse the same JSON into the info class for that type.
 * The nested classes are those payload shapes, with PushUserInfo supplying user_id and user_name
 * to the reminder and user-post variants.
 */
package com.solrinia.t2333.bean;

import com.google.gson.annotations.SerializedName;
import com.solrinia.core.http.DataParser;
import com.solrinia.core.http.IDataFromServer;

import java.util.Locale;

public class PushData implements IDataFromServer {

    private String title;
    private String description;
    @SerializedName("custom_content")
    private Object object;
    /**
     * JSON text of object, kept so that the payload can be parsed again into a typed class.
     */
    private String objectStr;
    private PushType pushType;

    public enum PushType {
        BECOME_POPULAR, 
        COMMENT, 
        POST_LIKE, 
        SHARE, 
        DOWNLOAD, 
        COMMENT_LIKE, 
        COMMENT_AT,
        REMINDER,
        INFORMATION;
    }

    public PushData() {
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public Object getObject() {
        return object;
    }

    public String getObjectStr() {
        return objectStr;
    }

    public PushType getPushType() {
        return pushType;
    }

    @Override
    public void onParseComplete() {
        objectStr = DataParser.toJson(object);
        String pushTypeStr = DataParser.toStringByKey(objectStr, "loc-key");
        // The key value is trimmed and upper-cased with an English locale, so comment_at becomes
        // COMMENT_AT regardless of the device locale; valueOf throws IllegalArgumentException for
        // any name that is not one of the constants.
        pushType = PushType.valueOf(pushTypeStr.trim().toUpperCase(Locale.ENGLISH));

        parseObject();
    }

    /**
     * Needs pushType to be set, as onParseComplete does first; a switch on a null enum throws
     * NullPointerException. Every constant maps to a class, so for any set type, object is
     * replaced by the result of DataParser.parser.
     */
    public void parseObject() {
        Class<?> clz = null;
        switch (pushType) {
            case BECOME_POPULAR:
                clz = PushPostInfo.class;
                break;
            // All six user actions on a post share one shape: user id and name, plus post id,
            // title and count.
            case COMMENT:
            case POST_LIKE:
            case SHARE:
            case DOWNLOAD:
            case COMMENT_LIKE:
            case COMMENT_AT:
                clz = PushUserPostInfo.class;
                break;
            case REMINDER:
                clz = PushReminderInfo.class;
                break;
            case INFORMATION:
                clz = PushCustomerInfo.class;
                break;
        }
        if (null != clz) {
            object = DataParser.parser(objectStr, clz);
        }
    }

    public static class PushReminderInfo extends PushUserInfo {
        private String reminder;

        public String getReminder() {
            return reminder;
        }

    }

    public static class PushCustomerInfo {
        private String message;

        public String getMessage() {
            return message;
        }
    }

    public static class PushPostInfo {

        @SerializedName("post_id")
        private String postId;
        @SerializedName("post_title")
        private String postTitle;

        public String getPostId() {
            return postId;
        }

        public String getPostTitle() {
            return postTitle;
        }
    }

    public static class PushUserInfo {
        @SerializedName("user_id")
        private String userId;
        @SerializedName("user_name")
        private String userName;

        public String getUserId() {
            return userId;
        }

        public String getUserName() {
            return userName;
        }
    }

    public static class PushUserPostInfo extends PushUserInfo {

        @SerializedName("post_id")
        private String postId;
        @SerializedName("post_title")
        private String postTitle;
        private int count;

        public String getPostId() {
            return postId;
        }

        public String getPostTitle() {
            return postTitle;
        }

        public int getCount() {
            return count;
        }
    }

}

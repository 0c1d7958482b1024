/*
 * Maps a user profile to the user_info table through ORMLite. The id column is the table's primary
 * key and has only a getter, so it is filled by whatever builds the object and not by code here.
 * Name and description can be read and changed, while mobile can only be set.
 */
package com.solrinia.t2333.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A user's profile, as u/me and u/{uid} answer it. The signed-in user's row is kept in user_info.
 */
@DatabaseTable(tableName = "user_info")
public class UserInfo {

    @DatabaseField(columnName = "id", id = true)
    private String id;

    @DatabaseField(columnName = "name")
    private String name;

    /**
     * Stored in a column named literally desc.
     */
    @DatabaseField(columnName = "desc")
    private String desc;

    @DatabaseField(columnName = "mobile")
    private String mobile;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

}

/*
 * ORMLite maps this class to the temp_comment table, with id as the primary key and content stored
 * in a column named comment.
 */
package com.solrinia.t2333.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "temp_comment")
public class TempComment {

    @DatabaseField(columnName = "id",id = true)
    String id;

    /**
     * The Java field is content but the column is comment, so raw queries must use the column
     * name.
     */
    @DatabaseField(columnName = "comment")
    String content;

    public void setId(String id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}

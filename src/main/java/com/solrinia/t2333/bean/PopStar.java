/*
 * Holds one star's fields; getters expose only its id, name and create_date, while avatar, gender
 * and mod_date stay private.
 */
package com.solrinia.t2333.bean;

public class PopStar {
    public static final int THUM_SIZE = 150;
    private String avatar_path;
    private long create_date;
    private String gender;
    private String id;
    private long mod_date;
    private String name;


    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public long getCreateDate() {
        return create_date;
    }
}

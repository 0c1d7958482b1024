/*
 * Holds a category's id, name and position; only the position takes part in ordering.
 */
package com.solrinia.t2333.bean;

/**
 * A post category. Sorted by seq_num, lowest first.
 */
public class Category implements Comparable<Category> {

    private String id;
    private String name;
    /**
     * Written through setSeqNum. It has no getter and is read only by compareTo.
     */
    private int seq_num;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSeqNum(int seqNum) {
        this.seq_num = seqNum;
    }

    @Override
    public int compareTo(Category another) {
        // Uses an explicit three-way comparison rather than subtraction, so extreme values cannot
        // overflow into the wrong sign; for example, 2 against 5 gives -1.
        return seq_num < another.seq_num ? -1 : (seq_num == another.seq_num ? 0 : 1);
    }

}

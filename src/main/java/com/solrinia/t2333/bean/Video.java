/*
 * Mutable holder for a video's width, height, duration and rotation, each with a getter and
 * setter; path and size are stored but have no accessors. Rotation is kept as a String, not a
 * number.
 */
package com.solrinia.t2333.bean;

public class Video {
    private int width;
    private int height;
    private long duration;
    private String rotation;
    private String path;
    private long size;

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getRotation() {
        return rotation;
    }

    public void setRotation(String rotation) {
        this.rotation = rotation;
    }
}

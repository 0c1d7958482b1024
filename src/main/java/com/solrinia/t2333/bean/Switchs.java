/*
 * Holds six feature switches as ints that are compared against OFF (0) and ON (1); five of them
 * have getters.
 */
package com.solrinia.t2333.bean;

public class Switchs {

    public static final int OFF = 0;
    public static final int ON = 1;
    private int fake2_ad;
    private int tool_avatar;
    private int trick_ad;
    /**
     * These initializers make trick_timeline, trick and gift ON when the instance is built by its
     * constructor and not overwritten; the other three start at 0, which equals OFF.
     */
    private int trick_timeline = ON;
    private int trick = ON;
    private int gift= ON;


    public int getTrickTimeline() {
        return trick_timeline;
    }

    public int getTrick() {
        return trick;
    }

    public int getGift() {
        return gift;
    }

    public int getTrickAd() {
        return trick_ad;
    }

    public int getFake2Ad()
    {
        return fake2_ad;
    }
}

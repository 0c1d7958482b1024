/*
 * Holds the identifiers of a linked third-party account: the provider, token and state, the
 * provider's user ids, and the device and os.
 */
package com.solrinia.t2333.bean;

/**
 * The third-party account sent to u/oauth2/bind.
 */
public class BindAccount {

    /**
     * The accessors mirror these snake_case names, for example getUnique_id.
     */
    private String provider;
    private String token;
    private String device;
    private String state;
    /**
     * Has a getter but no setter; nothing in this class assigns it.
     */
    private String user_id;
    private String unique_id;
    private String union_id;
    /**
     * Fixed to "android"; there is no setter, so every instance carries it.
     */
    private String os = "android";

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getUnique_id() {
        return unique_id;
    }

    public void setUnique_id(String unique_id) {
        this.unique_id = unique_id;
    }

    public String getUnion_id() {
        return union_id;
    }

    public void setUnion_id(String union_id) {
        this.union_id = union_id;
    }

    public String getOs() {
        return os;
    }

}

/*
 * Gson-mapped token response: each field is filled from the JSON key in its SerializedName
 * annotation and is only read through getters. getStatus returns the value of the state key, and
 * expires_in is kept as a string rather than a number.
 */
package com.solrinia.t2333.bean;

import com.google.gson.annotations.SerializedName;

public class AccessTokenData {

    @SerializedName("access_token")
    private String token;
    @SerializedName("token_type")
    private String tokenType;
    @SerializedName("state")
    private String state;
    @SerializedName("expires_in")
    private String expiresIn;
    @SerializedName("scope")
    private String[] scope;
    @SerializedName("resource_owner")
    private String resourceOwner;

    public String getToken() {
        return token;
    }

    public String getTokenType() {
        return tokenType;
    }

    public String getStatus() {
        return state;
    }

    public String getExpiresIn() {
        return expiresIn;
    }

    public String[] getScope() {
        return scope;
    }

    public String getResourceOwner() {
        return resourceOwner;
    }
}

/*
 * Wraps a single int action code. The ACTION constants give logout 1, login 2, SSO login 3 and
 * user info update 4, and the two login failures -1 and 0.
 */
package com.solrinia.t2333.bean;

public class EventCommand {

    private static final String TAG = EventCommand.class.getSimpleName();

    public static final int ACTION_LOGIN = 2;
    public static final int ACTION_LOGOUT = 1;
    public static final int ACTION_LOGIN_FAILED = -1;
    public static final int ACTION_LOGIN_FAILED_SSO = 0;
    public static final int ACTION_LOGIN_SSO = 3;
    public static final int ACTION_UPDATE_USER_INFO = 4;

    private int action;

    public EventCommand(int action) {
        this.action = action;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }
}

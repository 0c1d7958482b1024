/*
 * Carries an int type fixed at construction and a mutable map of named extras; senders fill the
 * extras with putExtra and receivers read them back by key.
 */
package com.solrinia.t2333.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * A message passed through TransitionManager: a type and its extras.
 */
public class TransitionMessage {

    private final int msgType;
    /**
     * A repeated key replaces the earlier value; values are stored as given, so getBoolean finds
     * only values that were put as a Boolean.
     */
    private final Map<String, Object> extras = new HashMap<String, Object>();

    public TransitionMessage(int msgType) {
        this.msgType = msgType;
    }

    public int getMsgType() {
        return msgType;
    }

    public void putExtra(String key, Object value) {
        extras.put(key, value);
    }

    /**
     * Returns defaultValue when the key is absent or holds no Boolean.
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        Object value = extras.get(key);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

}

/*
 * An unchecked exception carrying only a message, so it can be thrown without a throws clause.
 */
package com.solrinia.core.helper;

public class UnsupportMethodException extends RuntimeException {

    public UnsupportMethodException(String message) {
        super(message);
    }
}

/*
 * Server error codes, grouped by HTTP status class, with a lenient parser that turns a response
 * string into a constant.
 */
package com.solrinia.t2333.http;

public enum ErrorCode {

    // client
    UNKNOWN,

    // 2xx
    SUCCESS,
    CREATED,
    ACCEPTED,
    NO_CONTENT,
    PARTIAL_CONTENT,

    // 3xx
    REDIRECT,
    NOT_MODIFIED,

    // 4xx
    BAD_REQUEST,
    INVALID_RESOURCE,
    BAD_CONFIRMATION,
    // auth
    UNAUTHORIZED,
    INVALID_TOKEN,
    ILLEGAL_APP,
    ACCOUNT_SUSPENDED,
    INVALID_PASSWORD,

    // permission
    FORBIDDEN,
    ALBUM_LOCKED,
    USER_BLOCKED,
    NOT_ALLOWED,
    NO_SPACE,

    // 404
    NOT_FOUND,
    METHOD_NOT_ALLOWED,
    CONFLICT,
    PRECONDITION_FAILED,
    REQUESTED_RANGE_NOT_SATISFIABLE,


    // 5xx
    INTERNAL_SERVER_ERROR,
    SERVICE_UNAVAILABLE,

    // 429
    TOO_MANY_REQUESTS;



    /**
     * The input is trimmed and upper-cased before valueOf, so " invalid_token " maps to
     * INVALID_TOKEN. A null input, or any name not declared here (valueOf throws), gives UNKNOWN
     * instead of an exception.
     */
    public static ErrorCode parse(String errorCode) {
        ErrorCode result;
        if (errorCode == null) {
            result = UNKNOWN;
        } else {
            try {
                result = ErrorCode.valueOf(errorCode.trim().toUpperCase());
            } catch (Exception e) {
                result = UNKNOWN;
            }
        }
        return result;
    }
}

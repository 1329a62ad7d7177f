/*
 * Pairs a ResultCode with a message; both are fixed at construction and never change afterwards.
 */
package com.belleto.youcab.net.http;

/**
 * The outcome handed to every callback, SUCCESS included.
 */
public class ApiError {

    private final ResultCode resultCode;
    private final String message;

    public ApiError(ResultCode resultCode, String message) {
        this.resultCode = resultCode;
        // As ApiRequest builds it, message is "OK", "empty reply", "HTTP " followed by the status
        // code, or an exception's text.
        this.message = message;
    }

    public ResultCode getResultCode() {
        return resultCode;
    }

    public String getMessage() {
        return message;
    }
}

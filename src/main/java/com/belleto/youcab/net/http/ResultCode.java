/*
 * Lists the transport outcomes that callers test against SUCCESS before they read a response.
 */
package com.belleto.youcab.net.http;

/**
 * The transport outcome of a request. The server's own "status" field is read by the callers.
 */
public enum ResultCode {
    SUCCESS,
    NETWORK_ERROR,
    HTTP_ERROR,
    TOKEN_ERROR,
    PARSE_ERROR
}

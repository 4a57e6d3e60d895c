package com.dalsanix.anywhereworks.http;

/**
 * The request methods an HttpHelper can carry. HttpSender passes the name to the connection.
 */
public enum HttpMethod {
    GET,
    POST,
    PUT,
    DELETE,
    PATCH
}

/*
 * Generic response envelope holding an error flag, payload, status code and message.
 */
package com.taltanix.lib.net.retrofit;

public class HttpResult<T> {
    public boolean error;
    public T data;
    public int code;
    public String message;
}

/*
 * HTTP status codes for a full response and a partial range response.
 */
package com.taltanix.lib.download;

public interface HttpStatus {
    /**
     * 请求成功
     */
    int SC_OK = 200;

    /**
     * 返回部分数据
     */
    int SC_PARTIAL_CONTENT = 206;
}

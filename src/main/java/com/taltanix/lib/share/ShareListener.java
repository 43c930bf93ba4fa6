/*
 * Callbacks for a share's outcome: success, cancellation, or an error with a message.
 */
package com.taltanix.lib.share;

public interface ShareListener {
    /**
     * 分享成功
     */
    void shareSuccess();

    /**
     * 分享取消
     */
    void shareCancel();

    /**
     * 分享发生异常
     */
    void shareError(String errorMessage);
}

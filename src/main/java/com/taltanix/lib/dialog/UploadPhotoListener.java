/*
 * Callback for an upload's three outcomes: success with a URL, cancel, or failure.
 */
package com.taltanix.lib.dialog;

public interface UploadPhotoListener {

    void uploadSuccess(String avaterUrl);

    void uploadCancel();

    void uploadFail(String message);

}

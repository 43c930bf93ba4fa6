// Stand-in for the QQ open SDK's answer listener, so the project's code runs without the QQ SDK;
// see README.
package com.tencent.tauth;

/**
 * Receives the QQ app's answer to a sign-in, user-info or share request.
 */
public interface IUiListener {

    /**
     * The answer, a org.json.JSONObject.
     */
    void onComplete(Object response);

    void onError(UiError uiError);

    void onCancel();
}

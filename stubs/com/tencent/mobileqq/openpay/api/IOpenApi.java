// Stand-in for the QQ wallet SDK's API, so the project's code runs without the QQ wallet SDK;
// see README.
package com.tencent.mobileqq.openpay.api;

import com.tencent.mobileqq.openpay.data.pay.PayApi;

/**
 * The QQ wallet as the app sees it: whether the QQ app is there, whether it can pay, and the call
 * that hands it a payment.
 */
public interface IOpenApi {

    boolean isMobileQQInstalled();

    boolean isMobileQQSupportApi(String api);

    /**
     * Hands the request to the QQ app; false when it was not sent.
     */
    boolean execApi(PayApi api);
}

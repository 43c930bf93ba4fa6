// Stand-in for the QQ wallet SDK's payment request, so the project's code runs without the QQ
// wallet SDK; see README.
package com.tencent.mobileqq.openpay.data.pay;

/**
 * A payment request for the QQ app, filled in from the order the server created.
 */
public class PayApi {

    public String appId;
    public String serialNumber;
    public String callbackScheme;
    public String pubAcc;
    public String pubAccHint;
    public String sig;
    public String sigType;
    public String nonce;
    public String tokenId;
    public String bargainorId;
    public long timeStamp;

    /**
     * True when every field the payment needs is set; pubAcc and pubAccHint may stay empty.
     */
    public boolean checkParams() {
        return notEmpty(appId) && notEmpty(serialNumber) && notEmpty(callbackScheme)
                && notEmpty(sig) && notEmpty(sigType) && notEmpty(nonce)
                && notEmpty(tokenId) && notEmpty(bargainorId) && timeStamp > 0;
    }

    private static boolean notEmpty(String value) {
        return value != null && value.length() > 0;
    }
}

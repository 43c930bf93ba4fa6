// Stand-in for the QQ wallet SDK's API factory, so the project's code runs without the QQ wallet
// SDK; see README.
package com.tencent.mobileqq.openpay.api;

import android.content.Context;

import com.tencent.mobileqq.openpay.data.pay.PayApi;

/**
 * There is no QQ app behind the stand-in: the API it returns reports QQ as not installed and
 * not supporting payment, and sends nothing, so no payment is ever made.
 */
public class OpenApiFactory {

    public static IOpenApi getInstance(Context context, String appId) {
        return new IOpenApi() {
            @Override
            public boolean isMobileQQInstalled() {
                return false;
            }

            @Override
            public boolean isMobileQQSupportApi(String api) {
                return false;
            }

            @Override
            public boolean execApi(PayApi api) {
                return false;
            }
        };
    }
}

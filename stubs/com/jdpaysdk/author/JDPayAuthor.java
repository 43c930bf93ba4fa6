// Stand-in for the JD Pay SDK's payment entry, so the project's code runs without the JD Pay SDK;
// see README.
package com.jdpaysdk.author;

import android.app.Activity;

/**
 * There is no JD Pay app behind the stand-in: author opens nothing and nothing is paid, so when
 * the pay screen checks the order afterwards the server still reports it unpaid.
 */
public class JDPayAuthor {

    public void author(Activity activity, String orderId, String merchant, String appId, String signData, String extraInfo) {
    }
}

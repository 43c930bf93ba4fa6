/*
 * Holds a receiver's address, mobile number and name, each starting as an empty string. All three
 * setters ignore null or empty input.
 */
package com.taltanix.lib.bean;

import android.text.TextUtils;

/**
 * Description: com.taltanix.lib.bean.ReceiveInfo
 */
public class ReceiveInfo {
    String receiverAddress = "";
    String receiverMobile = "";
    String receiverName = "";

    public String getReceiverAddress() {
        return receiverAddress;
    }

    public void setReceiverAddress(String receiverAddress) {
        // TextUtils.isEmpty covers both null and "", so the field keeps its earlier value; for
        // example setReceiverAddress(null) on a fresh object leaves it "" and never null.
        if (TextUtils.isEmpty(receiverAddress))
            return;
        this.receiverAddress = receiverAddress;
    }

    public String getReceiverMobile() {
        return receiverMobile;
    }

    public void setReceiverMobile(String receiverMobile) {
        if (TextUtils.isEmpty(receiverMobile))
            return;
        this.receiverMobile = receiverMobile;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public void setReceiverName(String receiverName) {
        if (TextUtils.isEmpty(receiverName))
            return;
        this.receiverName = receiverName;
    }
}

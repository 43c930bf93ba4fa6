/*
 * Body for updating delivery details: receiver address, name and phone, held as strings with plain
 * accessors and no validation.
 */
package com.taltanix.lib.bean;

/**
 * Description: 更新收货信息 com.taltanix.lib.bean.ReceiveInfoParams
 */
public class ReceiveInfoParams {
    String receiverAddress;
    String receiverName;
    String receiverPhone;

    public String getReceiverAddress() {
        return receiverAddress;
    }

    public void setReceiverAddress(String receiverAddress) {
        this.receiverAddress = receiverAddress;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }

    public String getReceiverPhone() {
        return receiverPhone;
    }

    /**
     * Kept as a string, so leading zeros and a plus sign survive unchanged.
     */
    public void setReceiverPhone(String receiverPhone) {
        this.receiverPhone = receiverPhone;
    }
}

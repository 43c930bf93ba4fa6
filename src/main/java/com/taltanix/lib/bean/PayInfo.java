/*
 * Describes a payment order to create: platform, product id, price as a string, thirdParams, game
 * id, the chosen pay method and the list of offered pay types. getPayMethod falls back to the
 * first offered type when no method was set.
 */
package com.taltanix.lib.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Description: 创建支付订单时使用 com.taltanix.lib.bean.PayInfo
 */
public class PayInfo implements Serializable {
    String platform;
    String productId;
    String price;
    String thirdParams;
    String gameId = "";
    /**
     * -1 means no method chosen yet; getPayMethod then looks at payTypeBeans instead.
     */
    int payMethod = -1;
    List<PayTypeBean> payTypeBeans;

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public List<PayTypeBean> getPayTypeBeans() {
        return payTypeBeans;
    }

    public void setPayTypeBeans(List<PayTypeBean> payTypeBeans) {
        this.payTypeBeans = payTypeBeans;
    }

    public String getThirdParams() {
        return thirdParams;
    }

    public void setThirdParams(String thirdParams) {
        this.thirdParams = thirdParams;
    }

    public int getPayMethod() {
        // Example: with payMethod still -1 and a first bean whose value is "2", this returns 2;
        // after setPayMethod(5) it returns 5. A non-numeric value makes Integer.valueOf throw
        // NumberFormatException.
        if (payMethod == -1 && payTypeBeans != null && payTypeBeans.size() > 0) {
            return Integer.valueOf(payTypeBeans.get(0).getValue());
        }
        return payMethod;
    }

    public void setPayMethod(int payMethod) {
        this.payMethod = payMethod;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }
}

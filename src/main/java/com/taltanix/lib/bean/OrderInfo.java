/*
 * Order creation result: platform order number, order number, an alias naming the payment channel,
 * that channel's launch parameters as a JSON attach string, and an H5 payment page url.
 */
package com.taltanix.lib.bean;

/**
 * Description: 创建订单后返回数据 com.taltanix.lib.bean.OrderInfo
 */
public class OrderInfo {
    String platformOrderSn;
    String orderNum;
    //alipay, wechat, jdpay, yswxapppay, qqpay
    String alias;
    //拉起支付渠道所需参数 (JSON)
    String attach;
    //H5 支付页面
    String url;

    public String getPlatformOrderSn() {
        return platformOrderSn;
    }

    public void setPlatformOrderSn(String platformOrderSn) {
        this.platformOrderSn = platformOrderSn;
    }

    public String getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    /**
     * Raw JSON whose shape depends on alias, such as the bodies parsed into WXPayReq or
     * JDPayParams.
     */
    public String getAttach() {
        return attach;
    }

    public void setAttach(String attach) {
        this.attach = attach;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}

/*
 * Carries an order lookup result: order number, two long amounts, a float pay money and an int pay
 * status. The status helpers and toString read only payStatus and orderSn.
 */
package com.taltanix.lib.bean;

/**
 * Description: 查询订单信息后返回数据 com.taltanix.lib.bean.SearchOrderResult
 */
public class SearchOrderResult {

    long amount;
    long extraAmount;
    String orderSn;
    float payMoney;
    int payStatus;

    public long getAmount() {
        return amount;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public long getExtraAmount() {
        return extraAmount;
    }

    public void setExtraAmount(long extraAmount) {
        this.extraAmount = extraAmount;
    }

    public String getOrderSn() {
        return orderSn;
    }

    public void setOrderSn(String orderSn) {
        this.orderSn = orderSn;
    }

    public float getPayMoney() {
        return payMoney;
    }

    public void setPayMoney(float payMoney) {
        this.payMoney = payMoney;
    }

    public int getPayStatus() {
        return payStatus;
    }

    public void setPayStatus(int payStatus) {
        this.payStatus = payStatus;
    }

    /**
     * True only for status 3, which toString labels as paid successfully.
     */
    public boolean isPaySuccess() {
        return payStatus == 3;
    }

    /**
     * True only for status 1, which toString labels as unpaid; 2 (paying) and 4 (failed) give
     * false.
     */
    public boolean isPayIn() {
        return payStatus == 1;
    }

    @Override
    public String toString() {
        // Statuses other than 1 to 4 leave status null, which prints as "null"; e.g. orderSn "A1"
        // with status 3 gives 订单号:A1-----支付状态:支付成功.
        String status = null;
        switch (payStatus) {
            case 1:
                status = "未支付";
                break;
            case 2:
                status = "支付中";
                break;
            case 3:
                status = "支付成功";
                break;
            case 4:
                status = "支付失败";
                break;
        }
        return "订单号:" + orderSn + "-----支付状态:" + status;
    }
}

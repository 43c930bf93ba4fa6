/*
 * Holds one order's data: amount, product description, server and character ids, a pass-through
 * value and the game side's order number. Each getter returns exactly what its setter stored.
 */
package com.taltanix.lib.bean;

public class NiGuangOrder {
    //商品金额单位：人民币(元)
    float money;
    //商品描述
    String productname;

    //游戏服ID
    String serverId;
    //游戏角色ID
    String charId;

    //透传参数
    String callbackInfo;
    //游戏方订单号
    String cporderId;

    public float getMoney() {
        return money;
    }

    /**
     * Stored as given, with no rounding or range check, so zero or negative amounts pass through
     * unchanged.
     */
    public void setMoney(float money) {
        this.money = money;
    }

    public String getProductname() {
        return productname;
    }

    public void setProductname(String productname) {
        this.productname = productname;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getCharId() {
        return charId;
    }

    public void setCharId(String charId) {
        this.charId = charId;
    }

    public String getCallbackInfo() {
        return callbackInfo;
    }

    public void setCallbackInfo(String callbackInfo) {
        this.callbackInfo = callbackInfo;
    }

    public String getCporderId() {
        return cporderId;
    }

    public void setCporderId(String cporderId) {
        this.cporderId = cporderId;
    }
}

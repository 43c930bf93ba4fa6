/*
 * Serializable payment option: name, icon, a method family, a numbered value and whether it pays
 * through an H5 page.
 */
package com.taltanix.lib.bean;

import java.io.Serializable;

/**
 * Description: 支付方式 com.taltanix.lib.bean.PayTypeBean
 */
public class PayTypeBean implements Serializable {
    String name;
    String icon;
    //hj: 银行卡 其他包含 ali / wx / qq
    String method;
    //支付方式编号
    String value;
    /**
     * Primitive boolean, so it reads false until setH5(true) is called.
     */
    boolean h5;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isH5() {
        return h5;
    }

    public void setH5(boolean h5) {
        this.h5 = h5;
    }
}

/*
 * Wraps a single brand string, with a plain getter and setter.
 */
package com.taltanix.lib.bean;

/**
 * Description: com.taltanix.lib.bean.PayMethodParams
 */
public class PayMethodParams {
    String brand;

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }
}

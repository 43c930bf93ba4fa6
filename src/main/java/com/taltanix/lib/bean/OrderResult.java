package com.taltanix.lib.bean;

/**
 * Description: com.taltanix.lib.bean.OrderResult
 */
public class OrderResult {
}

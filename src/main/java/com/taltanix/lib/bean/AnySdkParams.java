package com.taltanix.lib.bean;

/**
 * Description: com.taltanix.lib.bean.AnySdkParams
 */
public class AnySdkParams {
}

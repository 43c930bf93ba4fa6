package com.taltanix.lib.bean;

/**
 * Description: com.taltanix.lib.bean.MsdkParams
 */
public class MsdkParams {
}

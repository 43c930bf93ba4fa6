package com.taltanix.lib.bean;

/**
 * Description: com.taltanix.lib.bean.HuaWeiParams
 */
public class HuaWeiParams {
}

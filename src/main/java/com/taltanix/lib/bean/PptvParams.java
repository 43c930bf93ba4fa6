package com.taltanix.lib.bean;

/**
 * Description: com.taltanix.lib.bean.PptvParams
 */
public class PptvParams {
}

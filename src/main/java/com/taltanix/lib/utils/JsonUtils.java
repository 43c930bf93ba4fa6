package com.taltanix.lib.utils;

import com.alibaba.fastjson.JSONObject;

/**
 * Description: 回传给 JS 的消息 com.taltanix.lib.utils.JsonUtils
 */
public class JsonUtils {

    /**
     * 把文本包成 JS 读取的消息: {"msg":"..."}
     */
    public static String jsonMsg(String msg) {
        JSONObject object = new JSONObject();
        object.put("msg", msg);
        return object.toJSONString();
    }
}

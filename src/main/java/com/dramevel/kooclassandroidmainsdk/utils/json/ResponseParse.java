package com.dramevel.kooclassandroidmainsdk.utils.json;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * Reads the server's usual reply {"code":int,"msg":String,"data":{...}}. A reply that is not
 * JSON, or has no code, gives code -1.
 */
public class ResponseParse {

    public static int getCode(String json) {
        try {
            Integer code = JSON.parseObject(json).getInteger("code");
            return code == null ? -1 : code;
        } catch (Exception e) {
            return -1;
        }
    }

    public static String getMsg(String json) {
        try {
            return JSON.parseObject(json).getString("msg");
        } catch (Exception e) {
            return json;
        }
    }

    public static JSONObject getDataObj(String json) {
        return JSON.parseObject(json).getJSONObject("data");
    }
}

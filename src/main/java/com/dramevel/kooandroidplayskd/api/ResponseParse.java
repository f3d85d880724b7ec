package com.dramevel.kooandroidplayskd.api;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Reads the replies of the playback services: {"code":1,"msg":...,...}, where code 1 is success.
 */
public class ResponseParse {

    /** The "code"; -1 when the reply is no JSON object. */
    public static int getCode(String json) {
        try {
            return JSON.parseObject(json).getIntValue("code");
        } catch (RuntimeException e) {
            return -1;
        }
    }

    public static String getMsg(String json) {
        try {
            return JSON.parseObject(json).getString("msg");
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static boolean checkOK(String json) {
        return getCode(json) == 1;
    }

    /** The array under key, at the top or under "data"; empty when there is none. */
    public static JSONArray getDataArray(String json, String key) {
        JSONObject object = JSON.parseObject(json);
        JSONArray array = object == null ? null : object.getJSONArray(key);
        if (array == null && object != null && object.get("data") instanceof JSONObject) {
            array = object.getJSONObject("data").getJSONArray(key);
        }
        return array == null ? new JSONArray() : array;
    }
}

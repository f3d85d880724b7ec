package com.dramevel.kooclassandroidmainsdk.utils.json;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * The text of a chat line as the chat delivers it: a line sent as ChatMsg JSON ({"msg":"text"})
 * gives its msg, any other line is its text.
 */
public class ChatJson {

    public static String getChatContent(String msgJson) {
        if (msgJson != null && msgJson.trim().startsWith("{")) {
            try {
                JSONObject jsonObject = JSON.parseObject(msgJson);
                if (jsonObject.containsKey("msg")) {
                    return jsonObject.getString("msg");
                }
            } catch (Exception e) {
                return msgJson;
            }
        }
        return msgJson;
    }
}

/*
 * Turns a scanned code string into command, token, name and server type. parse first reads the
 * text as JSON; if that throws, it decodes the text with EncryptUtils.decodeParams and reads the
 * same fields again. When both attempts fail, the returned object keeps whatever fields were set
 * before the failure, with null for the rest and envType "master". isAuthorize is true only for
 * the command "authorize".
 */
package com.tortavo.classmainsdk.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tortavo.classcommonlib.utils.EncryptUtils;

public class ScanResultHepler {

    private String command;
    private String token;
    private String name;
    /**
     * Stays "master" unless the data object has an svrtype key; setEnvType can change it after
     * parsing.
     */
    private String envType = "master";


    public String getToken() {
        return token;
    }

    public String getName() {
        return name;
    }

    public String getCommand() {
        return command;
    }

    public String getEnvType() {
        return envType;
    }

    public void setEnvType(String envType) {
        this.envType = envType;
    }

    public boolean isAuthorize() {
        return "authorize".equals(command);
    }

    public static ScanResultHepler parse(String result) {
        ScanResultHepler hepler = new ScanResultHepler();
        // The outer catch of Throwable also covers errors thrown by the decode step, so parse
        // always returns an object instead of throwing.
        try {
            try {
                JSONObject jsonObject = JSON.parseObject(result);
                hepler.command = jsonObject.getString("command");
                // A missing data object throws NullPointerException after command is already set,
                // which sends control to the decode path with that command kept.
                JSONObject data = jsonObject.getJSONObject("data");
                hepler.token = data.getString("token");
                hepler.name = data.getString("name");
                if(data.containsKey("svrtype")){
                    hepler.envType = data.getString("svrtype");
                }
            } catch (Exception e) {
                e.printStackTrace();

                // 明文解析失败时按加密内容解码后再解析
                String jsonResult = EncryptUtils.decodeParams(result, 6, 3);
                try {
                    JSONObject jsonObject = JSON.parseObject(jsonResult);
                    hepler.command = jsonObject.getString("command");
                    JSONObject data = jsonObject.getJSONObject("data");
                    hepler.token = data.getString("token");
                    hepler.name = data.getString("name");
                    if(data.containsKey("svrtype")){
                        hepler.envType = data.getString("svrtype");
                    }
                }catch (Exception e1){
                    e1.printStackTrace();
                }
            }
        } catch (Throwable t) {

        }
        return hepler;

    }
}

package com.xy.classandroidchatproto;

import com.alibaba.fastjson.JSONObject;

/**
 * @Title: Command.java
 * @Description: 设计模式 command 抽象命令类角色
 */
public interface Command {
    /**
     * A thrown exception aborts this message only; ChatProtoConnect.message catches and prints it.
     */
    void execute(JSONObject message) throws Exception;
}

/*
 * Runs a JSON chat protocol over a secure WebSocket whose URL is built from ip and port with the
 * path /chat, and reports results to an OnChatProtoMsgListener. The constructor builds the socket
 * with itself as the socket's listener. After connect(), the open callback sends a UserInfo
 * command and each heartbeat sends HB. Every incoming text is parsed and routed by its command
 * name through commandMap to a Command, which calls the listener. Outgoing frames carry a command
 * field and, except for HB, a message field that holds the inner JSON serialized as a string.
 */
package com.xy.classandroidchatproto;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * @Title: ChatProtoConnect.java
 * @Description: 聊天协议连接，通过 JWebSocket 收发命令
 */
public class ChatProtoConnect implements JWebSocket.OnJWebSocketListener {

    private JWebSocket jWebSocket = null;

    private final String ip;
    private final int port;
    private final String name;
    private final String param;
    private final String dev;
    private final String customer;

    private OnChatProtoMsgListener onChatProtoMsgListener;

    /**
     * 参数说明：
     * name   ：用户昵称、姓名
     * customer: 客户号
     */
    public ChatProtoConnect(String ip, int port, String name, String param, String dev, String customer, OnChatProtoMsgListener onChatProtoMsgListener) {
        this.ip = ip;
        this.port = port;
        this.name = name;
        this.param = param;
        this.dev = dev;
        this.customer = customer;
        this.onChatProtoMsgListener = onChatProtoMsgListener;
        try {
            // A malformed URL goes to the listener's onError and leaves jWebSocket null; connect,
            // close, send and destory() allow for that.
            jWebSocket = JWebSocketBuilder.newBuilder()
                    .withUrl("wss://" + ip + ":" + port + "/chat")
                    .withTimeOut(5 * 1000)
                    .withListener(this)
                    .build();
        } catch (Exception e) {
            onError(e);
        }

        commandMap = new HashMap<>();
        // Keys are the command names the server sends. A reply whose name is not in the map gets a
        // null cmd, and the resulting exception is caught and printed in message().
        commandMap.put("LoginRs", new LoginRsCommand());
        commandMap.put("Chat", new ChatMsgCommand());
    }

    private Map<String, Command> commandMap;

    public void connect() {
        if (jWebSocket != null) {
            jWebSocket.connect();
        }
    }

    public void close() {
        if (jWebSocket != null) {
            jWebSocket.close();
        }
    }

    /**
     * Besides closing, this drops the listener so later callbacks reach nobody: onClose and
     * onError check for null, while LoginRs and Chat replies throw inside execute and are caught
     * in message().
     */
    public void destory() {
        if (jWebSocket != null) {
            jWebSocket.close();
        }
        onChatProtoMsgListener = null;
    }

    public void sendChatMsg(String msg) {
        JSONObject jSON = new JSONObject();
        jSON.put("msg", msg);
        // Example: sendChatMsg("hi") sends a ChatMsg command whose message field is the string
        // {"msg":"hi"}.
        sendData(createCommand("ChatMsg", jSON.toJSONString()).toJSONString());
    }

    public JSONObject createCommand(String command, String message) {
        JSONObject jSON = new JSONObject();
        jSON.put("command", command);
        // A null message leaves the key out entirely, which is how the HB heartbeat goes out with
        // only its command.
        if (message != null) {
            jSON.put("message", message);
        }
        return jSON;
    }

    private void sendData(String data) {
        if (jWebSocket != null) {
            jWebSocket.sendData(data);
        }
    }

    @Override
    public void onOpen() {
        // Sent on every open, this UserInfo command acts as the login; the server's LoginRs reply
        // then leads to onSuccess or onError.
        JSONObject jSON = new JSONObject();
        jSON.put("param", param);
        jSON.put("name", name);
        jSON.put("dev", dev);
        sendData(createCommand("UserInfo", jSON.toJSONString()).toJSONString());
    }

    @Override
    public void message(String message) {
        try {
            JSONObject jSON = JSONObject.parseObject(message);
            String command = jSON.getString("command");
            // Incoming frames are read with message as a nested object, unlike outgoing frames,
            // where it is a string.
            JSONObject messageJson = jSON.getJSONObject("message");
            Command cmd = commandMap.get(command);
            cmd.execute(messageJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        if (onChatProtoMsgListener != null) {
            onChatProtoMsgListener.onClose();
        }
    }

    @Override
    public void onError(Exception ex) {
        if (onChatProtoMsgListener != null) {
            onChatProtoMsgListener.onError("exception", ex.getMessage());
        }
    }

    @Override
    public void onHeart() {
        // HB心跳数据包
        sendData(createCommand("HB", null).toJSONString());
    }

    private class LoginRsCommand implements Command {
        // 用户登录结果
        @Override
        public void execute(JSONObject message) throws Exception {
            try {
                String code = message.getString("code");
                String desc = message.getString("desc");
                String userId = message.getString("userid");
                // Only the exact code string 200 counts as success; any other code goes to onError
                // together with its desc.
                if ("200".equals(code)) {
                    onChatProtoMsgListener.onSuccess(userId);
                } else {
                    onChatProtoMsgListener.onError(code, desc);
                }
            } catch (Exception e) {
                throw e;
            }
        }
    }

    private class ChatMsgCommand implements Command {
        @Override
        public void execute(JSONObject message) throws Exception {
            try {
                // 消息内容
                String msg = message.getString("msg");
                // 消息类型
                String type = message.getString("type");
                // 消息发送时间
                String time = message.getString("time");
                String dev = message.getString("dev");
                String name = message.getString("name");
                // 用户ID
                String userid = message.getString("userid");
                onChatProtoMsgListener.onChatMsg(name, msg, type, time, dev, userid);
            } catch (Exception e) {
                throw e;
            }
        }

    }


}

package com.dramevel.kooclassandroidcommonmodule.barragemodule.module;

/**
 * One chat message as the barrage shows it: the sender's name and the text.
 */
public class ChatMessageModle {

    private String name;
    private String msgStr;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMsgStr() {
        return msgStr;
    }

    public void setMsgStr(String msgStr) {
        this.msgStr = msgStr;
    }
}

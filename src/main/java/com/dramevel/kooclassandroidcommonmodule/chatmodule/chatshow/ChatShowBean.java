package com.dramevel.kooclassandroidcommonmodule.chatmodule.chatshow;

/**
 * One message of a chat list: who sent it, its text, and whether this user sent it.
 */
public class ChatShowBean {

    private final String msgId;
    private final String name;
    private final int userId;
    private final String content;
    private final boolean isSelf;
    private final int type;

    public ChatShowBean(String msgId, String name, int userId, String content, boolean isSelf, int type) {
        this.msgId = msgId;
        this.name = name;
        this.userId = userId;
        this.content = content;
        this.isSelf = isSelf;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }

    public boolean isSelf() {
        return isSelf;
    }
}

package com.dramevel.kooclassandroidmainsdk.view.userlist;

/**
 * One user of the big-class user list: proxy id, name, whether it is the local user and whether
 * the user may chat.
 */
public class UserData {
    private String id;
    private String name;
    private boolean isSelf;
    private boolean chatEnabled;

    public UserData(String id, String name, boolean isSelf, boolean chatEnabled) {
        this.id = id;
        this.name = name;
        this.isSelf = isSelf;
        this.chatEnabled = chatEnabled;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isSelf() {
        return isSelf;
    }

    public boolean isChatEnabled() {
        return chatEnabled;
    }

    public void setChatEnabled(boolean chatEnabled) {
        this.chatEnabled = chatEnabled;
    }
}

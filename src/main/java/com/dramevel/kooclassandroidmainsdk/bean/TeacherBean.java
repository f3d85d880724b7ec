package com.dramevel.kooclassandroidmainsdk.bean;

/**
 * One teacher of a session: the account number, the name and the nick name.
 */
public class TeacherBean {
    private Long userId;
    private String name;
    private String nick;

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }
}

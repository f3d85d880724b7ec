package com.dramevel.kooclassandroidmainsdk.bean;

/**
 * The signed-in user: id (null when nobody is signed in), birthday, head image url, sex, nick
 * name and phone.
 */
public class UserInfo {
    private String id;
    private String date;
    private String headImg;
    private Integer sex;
    private String nick;
    private String phone;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public void setSex(Integer sex) {
        this.sex = sex;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}

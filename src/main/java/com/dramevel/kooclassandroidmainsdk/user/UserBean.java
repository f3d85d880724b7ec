/*
 * Holds one participant's state in a room: identity, audio and video values, permission flags and
 * a like counter. Instances are mutable and shared by reference, so UserManager updates them in
 * place and any caller holding a bean sees those changes. The two constructors cover the two ways
 * a user first becomes known: a join that carries type, name and device, or a media report that
 * carries audio and video.
 */
package com.dramevel.kooclassandroidmainsdk.user;

public class UserBean {
    private String userid;
    private String headImg;
    private int usertype = 0;
    private String username = "";
    private String dev = "";
    private int audio = 0;
    private int video = 0;
    private int likeNum = 0;

    private boolean isOpenChat = false;
    private boolean isOpenInteractive = false;
    private boolean isOpenUserClick = false;

    private boolean isInMediaList = false;
    private boolean wanted = false;

    private boolean isLocal = false;

    /**
     * Built from a media report, so usertype stays 0, username and dev stay empty, and headImg
     * stays null.
     */
    public UserBean(String userid, int audio, int video) {
        this.userid = userid;
        this.audio = audio;
        this.video = video;
    }

    /**
     * Built from a join, so audio and video start at 0 until updateMediaStatus or the setters
     * change them.
     */
    public UserBean(String userid, int usertype, String username, String dev) {
        this.userid = userid;
        this.usertype = usertype;
        this.username = username;
        this.dev = dev;
    }

    public boolean isOpenChat() {
        return isOpenChat;
    }

    public void setOpenChat(boolean openChat) {
        isOpenChat = openChat;
    }

    public boolean isOpenInteractive() {
        return isOpenInteractive;
    }

    public void setOpenInteractive(boolean openInteractive) {
        isOpenInteractive = openInteractive;
    }

    public boolean isOpenUserClick() {
        return isOpenUserClick;
    }

    public void setOpenUserClick(boolean openUserClick) {
        isOpenUserClick = openUserClick;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public int getUsertype() {
        return usertype;
    }

    public void setUsertype(int usertype) {
        this.usertype = usertype;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getDev() {
        return dev;
    }

    public void setDev(String dev) {
        this.dev = dev;
    }

    public int getAudio() {
        return audio;
    }

    public void setAudio(int audio) {
        this.audio = audio;
    }

    public int getVideo() {
        return video;
    }

    public void setVideo(int video) {
        this.video = video;
    }

    /**
     * Takes video before audio, the reverse of the three-argument constructor, so callers must
     * keep the order straight when passing both.
     */
    public void updateMediaStatus(int video, int audio) {
        this.video = video;
        this.audio = audio;
    }

    public int getLikeNum() {
        return likeNum;
    }

    public void setLikeNum(int likeNum) {
        this.likeNum = likeNum;
    }

    /**
     * There is no matching getter in this class.
     */
    public void setInMediaList(boolean inMediaList) {
        this.isInMediaList = inMediaList;
    }
}

/*
 * Plain holder for one user row: an id and a name plus four independent boolean flags, all false
 * until set. This class makes no checks or links between them.
 */
package com.dramevel.kooclassandroidmainsdk.view.room.userlist;

/**
 * One row of UserListView: the user and its mic, camera, drawing and board-click states.
 */
public class UserItem {
    private String userId;
    private String userName;
    /**
     * Audio and video start false, so a new item shows mic and camera off until they are set.
     */
    private boolean audio;
    private boolean video;
    private boolean openPen;
    /**
     * The board-click right, false for a new item.
     */
    private boolean openPPTClick;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public boolean isAudio() {
        return audio;
    }

    public void setAudio(boolean audio) {
        this.audio = audio;
    }

    public boolean isVideo() {
        return video;
    }

    public void setVideo(boolean video) {
        this.video = video;
    }

    public boolean isOpenPen() {
        return openPen;
    }

    public void setOpenPen(boolean openPen) {
        this.openPen = openPen;
    }

    public boolean isOpenPPTClick() {
        return openPPTClick;
    }

    public void setOpenPPTClick(boolean openPPTClick) {
        this.openPPTClick = openPPTClick;
    }
}

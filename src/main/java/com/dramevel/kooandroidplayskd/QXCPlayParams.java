/*
 * Holds the settings for one playback session: source path, token, play id, names, watermark
 * options, and the network and background-play switches. All values arrive through the single
 * constructor. Afterwards, only the token and the background-play flag can change, through their
 * setters. The class implements Serializable, so every field type must stay serializable.
 */
package com.dramevel.kooandroidplayskd;

import java.io.Serializable;

public class QXCPlayParams implements Serializable {

    /**
     * path is public and final, so callers may read it directly as well as through getPath.
     */
    public final String path;//地址
    private String token;
    private final String playId;
    private final String name;//视频播放名称
    private final boolean isShowWaterMark;
    private final String waterMarkValue;//水印
    private final String title;//视频标题
    /**水印颜色*/
    private String waterMarkColor="#40000000";

    private boolean isToastNetStatusInfo = false; //是否显示网络状态切换提示
    private boolean isAllowMobileNetPlay = true; //是否允许手机网络观看
    private boolean isBackgrounPlay = true; //后台是否播放


    /**
     * Assigns every field, so the initial values written on the field declarations never survive
     * construction; the defaults are supplied by QXCPlayParamsBuilder instead.
     */
    public QXCPlayParams(String path, String token, String playId, String name, boolean isShowWaterMark, String waterMarkValue, String title,String waterMarkColor,boolean isAllowMobileNetPlay,boolean isToastNetStatusInfo,boolean isBackgrounPlay) {
        this.path = path;
        this.token = token;
        this.playId = playId;
        this.name = name;
        this.isShowWaterMark = isShowWaterMark;
        this.waterMarkValue = waterMarkValue;
        this.title = title;
        this.waterMarkColor=waterMarkColor;
        this.isAllowMobileNetPlay = isAllowMobileNetPlay;
        this.isToastNetStatusInfo = isToastNetStatusInfo;
        this.isBackgrounPlay = isBackgrounPlay;
    }

    /**
     * Replaces the token in place; later getToken calls on this same object return the new value.
     */
    public void  setToken(String token){
        this.token = token;
    }

    public String getPath() {
        return path;
    }

    public String getToken() {
        return token;
    }

    public String getPlayId() {
        return playId;
    }

    public String getName() {
        return name;
    }

    public boolean isShowWaterMark() {
        return isShowWaterMark;
    }

    public String getWaterMarkValue() {
        return waterMarkValue;
    }

    public String getTitle() {
        return title;
    }

    public String getWaterMarkColor() {
        return waterMarkColor;
    }


    public boolean isAllowMobileNetPlay() {
        return isAllowMobileNetPlay;
    }

    public boolean isToastNetStatusInfo() {
        return isToastNetStatusInfo;
    }

    public boolean isBackgrounPlay() {
        return isBackgrounPlay;
    }

    public void setBackgrounPlay(boolean backgrounPlay) {
        isBackgrounPlay = backgrounPlay;
    }
}

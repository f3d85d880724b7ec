/*
 * Collects playback settings through chained setters and turns them into a QXCPlayParams in
 * build(). Creating a builder clears the global LiveCallbackGlobal and ProductListData singletons.
 * productList and addCallback write to those globals at once instead of to builder fields, so they
 * take effect before build and are not carried in the built params. Unset options default to a
 * shown watermark, mobile-network play and background play allowed, and no network-status toast.
 */
package com.tortavo.xyandroidplayskd;

import com.tortavo.classcommonlib.GloadData.LiveCallback;
import com.tortavo.classcommonlib.GloadData.LiveCallbackGlobal;
import com.tortavo.classcommonlib.GloadData.ProductData;
import com.tortavo.classcommonlib.GloadData.ProductListData;

import java.util.List;

public class QXCPlayParamsBuilder {

    public String path = null;
    private String token = null;
    private String playId = null;
    private String name = null;
    private boolean isShowWaterMark = true;
    public String waterMarkValue = null;
    public String title = null;
    private boolean isToastNetStatusInfo = false;
    private boolean isAllowMobileNetPlay = true; //是否允许手机网络观看
    private String waterMarkColor = "#40000000";
    private boolean isBackgrounPlay = true; //后台是否播放


    /**
     * Create the builder before calling addCallback or productList; a builder made later clears
     * what an earlier one stored.
     */
    public QXCPlayParamsBuilder() {
        LiveCallbackGlobal.getInstance().clean();
        ProductListData.getInstance().clean();
    }

    public QXCPlayParamsBuilder token(String token) {
        this.token = token;
        return this;
    }

    public QXCPlayParamsBuilder path(String path) {
        this.path = path;
        return this;
    }

    public QXCPlayParamsBuilder name(String name) {
        this.name = name;
        return this;
    }

    public QXCPlayParamsBuilder isShowWaterMark(boolean isShowWaterMark) {
        this.isShowWaterMark = isShowWaterMark;
        return this;
    }

    public QXCPlayParamsBuilder waterMarkValue(String waterMarkValue) {
        this.waterMarkValue = waterMarkValue;
        return this;
    }

    public QXCPlayParamsBuilder playId(String playId) {
        this.playId = playId;
        return this;
    }

    public QXCPlayParamsBuilder title(String title) {
        this.title = title;
        return this;
    }

    public QXCPlayParamsBuilder isToastNetStatusInfo(boolean isToastNetStatusInfo) {
        this.isToastNetStatusInfo = isToastNetStatusInfo;
        return this;
    }

    public QXCPlayParamsBuilder isAllowMobileNetPlay(boolean isAllowMobileNetPlay) {
        this.isAllowMobileNetPlay = isAllowMobileNetPlay;
        return this;
    }

    /**添加水印颜色*/
    public QXCPlayParamsBuilder waterMarkColor(String waterMarkColor) {
        this.waterMarkColor = waterMarkColor;
        return this;
    }

    /**设置课程列表*/
    public QXCPlayParamsBuilder productList(List<ProductData> list){
        // Calls the static addCourseList rather than going through the instance, writing straight
        // to shared state.
        ProductListData.addCourseList(list);
        return this;
    }


    /***
     * 增加直播间回调接口
     */
    public QXCPlayParamsBuilder addCallback(LiveCallback liveCallback){
        // Stored globally, not on this builder.
        LiveCallbackGlobal.getInstance().setLiveCallback(liveCallback);
        return this;
    }

    /***
     * 是否允许后台播放
     */
    public QXCPlayParamsBuilder isBackgrounPlay(boolean isBackgrounPlay){
        this.isBackgrounPlay = isBackgrounPlay;
        return this;
    }



    /**
     * No validation: null path or token pass straight through. ApiUtils.getVideoList then reads the
     * local cache instead of the network.
     */
    public QXCPlayParams build() {
        // Argument order must match the constructor, which takes waterMarkColor, then
        // isAllowMobileNetPlay, then isToastNetStatusInfo; the two booleans sit side by side, so
        // swapping them still compiles.
        return new QXCPlayParams(path, token, playId, name, isShowWaterMark, waterMarkValue, title,waterMarkColor,isAllowMobileNetPlay,isToastNetStatusInfo,isBackgrounPlay);
    }
}

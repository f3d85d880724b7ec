/*
 * Turns media JSON into VideoBean lists by parsing with VideoBeanUtils and converting the result;
 * both methods also overwrite VideoBeanUtils.title.
 */
package com.dramevel.kooandroidplayskd.utils;

import com.dramevel.kooandroidplayskd.bean.VideoBean;
import com.dramevel.kooandroidplayskd.bean.VideoSourceBean;

import java.util.ArrayList;

public class JsonUtils {

    public static ArrayList<VideoBean> jsonToList(String json) {
        //初始化一个媒体库的播放资源
        VideoSourceBean mediasRootBean = VideoBeanUtils.analyzeJsonObject(json);
        return VideoBeanUtils.conversionToVideoBean(mediasRootBean.getMedias());
    }

    /**
     * Here each cdn_url is swapped for the URL stored under key in the media map.
     */
    public static ArrayList<VideoBean> jsonToListForLocal(String key,String json) {
        //初始化一个媒体库的播放资源
        VideoSourceBean mediasRootBean = new VideoSourceBean();
        mediasRootBean.setMedias(VideoBeanUtils.analyzeJsonArray(key,json));
        return VideoBeanUtils.conversionToVideoBean(mediasRootBean.getMedias());
    }

}

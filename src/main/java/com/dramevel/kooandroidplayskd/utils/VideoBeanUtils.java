/*
 * Parses a JSON object with a title and a data array of cdn_url and duration entries into
 * MediasBean lists, wraps them in a VideoSourceBean and converts them to VideoBean. The second
 * overload replaces each cdn_url with the URL stored for it in a preference map.
 */
package com.dramevel.kooandroidplayskd.utils;

import com.alibaba.fastjson.JSON;
import com.dramevel.kooandroidplayskd.bean.VideoBean;
import com.dramevel.kooandroidplayskd.bean.VideoSourceBean;
import com.dramevel.kooclassandroidcommonmodule.utils.storage.XYPreference;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoBeanUtils {
    //要返回的资源列表的标题
    public static String title = "";

    /**
     * 解析json信息获取视频的播放信息
     */
    public static List<VideoSourceBean.MediasBean> analyzeJsonArray(String json) {
        // A JSONException anywhere, such as a missing key, stops the loop and returns the entries
        // built so far.
        List<VideoSourceBean.MediasBean> mediaBeanList = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(json);
            title = jsonObject.getString("title");
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            for (int i = 0; i < jsonArray.length(); i++) {
                VideoSourceBean.MediasBean mediasBean = new VideoSourceBean.MediasBean();
                JSONObject dataObject = jsonArray.getJSONObject(i);
                // Id and name are the entry's index in data; skipped entries still use up an
                // index, so ids can have gaps, e.g. 0, 2.
                mediasBean.setId(i + "");
                String url = dataObject.getString("cdn_url");
                // Entries with an empty cdn_url are skipped. Duration is given in seconds and
                // stored times 1000, so 90 becomes 90000; past about 2,147,483 seconds the int
                // product overflows.
                if (url != null && !url.equals("")) {
                    //设置url地址
                    mediasBean.setUrl(url);
                    //设置name
                    mediasBean.setName(i + "");
                    //设置时长
                    mediasBean.setDuration(dataObject.getInt("duration") * 1000);
                    //添加进list
                    mediaBeanList.add(mediasBean);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mediaBeanList;
    }

    public static List<VideoSourceBean.MediasBean> analyzeJsonArray(String key, String json) {
        List<VideoSourceBean.MediasBean> mediaBeanList = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(json);
            title = jsonObject.getString("title");
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            // The preference under key + "-mediamap" is parsed with fastjson as a map from cdn_url
            // to the URL to play; a cdn_url missing from it gives a null URL.
            Map<String, String> nameAndUrlMap = (Map) JSON.parse(XYPreference.getCustomAppProfile(key + "-mediamap"));
            for (int i = 0; i < jsonArray.length(); i++) {
                VideoSourceBean.MediasBean mediasBean = new VideoSourceBean.MediasBean();
                JSONObject dataObject = jsonArray.getJSONObject(i);
                mediasBean.setId(i + "");
                String url = dataObject.getString("cdn_url");
                if (url != null && !"".equals(url)) {
                    //设置url地址
                    mediasBean.setUrl(nameAndUrlMap.get(url));
                    //设置name
                    mediasBean.setName(i + "");
                    //设置时长
                    mediasBean.setDuration(dataObject.getInt("duration") * 1000);
                    //添加进list
                    mediaBeanList.add(mediasBean);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mediaBeanList;
    }

    /**
     * 获得视频对象
     */
    public static VideoSourceBean analyzeJsonObject(String json) {
        VideoSourceBean sourceBean = new VideoSourceBean();
        sourceBean.setMedias(analyzeJsonArray(json));
        return sourceBean;
    }

    /**
     * 视频源转换为视频可以设置的参数
     */
    public static ArrayList<VideoBean> conversionToVideoBean(List<VideoSourceBean.MediasBean> mediaInfoList) {
        // Copies id, name, duration and URL one to one; skip and mark always start false.
        ArrayList<VideoBean> videoBeanList = new ArrayList<>();
        for (int i = 0; i < mediaInfoList.size(); i++) {
            VideoSourceBean.MediasBean mediaInfo = mediaInfoList.get(i);
            VideoBean videoBean = new VideoBean();
            videoBean.setId(mediaInfo.getId());
            videoBean.setName(mediaInfo.getName());
            videoBean.setDuration(mediaInfo.getDuration());
            videoBean.setUrl(mediaInfo.getUrl());
            videoBean.setSkip(false);
            videoBean.setMark(false);
            videoBeanList.add(videoBean);
        }
        return videoBeanList;
    }

}

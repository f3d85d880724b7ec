/*
 * Builds, for a download id, the list of media URLs and their total byte size, and hands them to
 * an ApiUtilsListener as a map with "urlList" and "size". recordquery takes the lines route: it
 * fetches the lines, picks one, and queryMediainfo parses that line's "data".
 * recordqueryByMediaUrl instead fetches a "urlMedia" address and parses that response. Both first
 * check the "<id>-mediajson" preference and, on a hit, parse the cached copy through parseData
 * without any request. Network parsing also writes "<id>-mediamap", the URL-to-file-name map that
 * DownLoadManager reads. postDownStatus separately posts a byte count. Every result arrives
 * through listener callbacks.
 */
package com.tortavo.androiddownloadsdk.api;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.tortavo.androiddownloadsdk.bean.LineBean;
import com.tortavo.androiddownloadsdk.logmodule.ErrorCode;
import com.dramevel.kooandroidplayskd.api.ResponseParse;
import com.dramevel.kooclassandroidcommonmodule.log.KLog;
import com.dramevel.kooclassandroidcommonmodule.net.RestClient;
import com.dramevel.kooclassandroidcommonmodule.net.calback.IError;
import com.dramevel.kooclassandroidcommonmodule.net.calback.IFailure;
import com.dramevel.kooclassandroidcommonmodule.net.calback.ISuccess;
import com.dramevel.kooclassandroidcommonmodule.utils.EncryptUtils;
import com.dramevel.kooclassandroidcommonmodule.utils.RadomUtils;
import com.dramevel.kooclassandroidcommonmodule.utils.storage.XYPreference;
import com.dramevel.kooclassandroidmainsdk.data.Api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ApiUtils {
    /**
     * onSuccess gets the urlList/size map from the query methods, and the raw response string from
     * postDownStatus.
     */
    public interface ApiUtilsListener{
       void onSuccess(Object obj);
       void onError(int code,String msg);
    }


    /**
     * On a cache miss it sends a GET to vodQueryUrl with the token and decrypts the response body
     * before any parsing.
     */
    public static void recordquery(final String token, final String id, final ApiUtilsListener apiUtilsListener) {
        //从缓存中获取下载路径连接
        String jsonStr = XYPreference.getCustomAppProfile(id + "-mediajson");
        if(!TextUtils.isEmpty(jsonStr)){
            KLog.d("downloadtest-- 从缓存里面获取下载数据..."+jsonStr);
            parseData(id,jsonStr,apiUtilsListener);
        }else{
            RestClient.builder()
                    .url(Api.vodQueryUrl)
                    .params("token", token)
                    .success(new ISuccess() {
                        @Override
                        public void onSuccess(String response) {
                            //回放服务器查询服务
                            response = EncryptUtils.decryptByEncryKey(response);
                            // The LineBean list and dataArray both come from the same "lines"
                            // array, so the chosen index points at the same entry in both.
                            List<LineBean> lineBeanList = formatPlayBackServerForVodQuery(response);
                            int index = getNeedDownIndex(lineBeanList);
                            //查询对应的数据内容
                            JSONArray dataArray = ResponseParse.getDataArray(response, "lines");
                            // getNeedDownIndex returns 0 for an empty list, so this check is what
                            // keeps getJSONObject(0) from running on no lines.
                            if (dataArray.isEmpty()) {
                                apiUtilsListener.onError(ErrorCode.RECORD_QUERY_ERROR,"查询下载描述数据失败");
                                return;
                            }
                            // The chosen line's JSON text becomes the dataJson that queryMediainfo
                            // caches and parses.
                            String lineJson = dataArray.getJSONObject(index).toJSONString();
                            queryMediainfo(lineJson, id, apiUtilsListener);
                        }
                    })
                    .error(new IError() {
                        @Override
                        public void onError(int code, String msg) {
                            apiUtilsListener.onError(code,msg);
                        }
                    })
                    .failure(new IFailure() {
                        @Override
                        public void onFailure() {
                            // Transport failures are reported as code -1. Server errors pass their
                            // own code and message through.
                            apiUtilsListener.onError(-1,"网络异常");
                        }
                    })
                    .build()
                    .get();
        }
    }



    /**
     * Each "lines" entry becomes one LineBean in array order; isDefault is true only when
     * "default" reads as "true".
     */
    public static List<LineBean> formatPlayBackServerForVodQuery(String response) {
        JSONArray dataArray = ResponseParse.getDataArray(response, "lines");
        List<LineBean> lineBeanList = new ArrayList<>();
        for (int i = 0; i < dataArray.size(); i++) {
            JSONObject jsonObject = dataArray.getJSONObject(i);
            String line = jsonObject.getString("line");
            String title = jsonObject.getString("title");
            boolean isDefault = "true".equals(jsonObject.getString("default"));
            String type=jsonObject.getString("type");
            lineBeanList.add(new LineBean(line, type,isDefault, title));
        }
        return lineBeanList;
    }

    /**
     * Two passes pick the line. The first mp4 line that is also selected wins; failing that, the
     * first mp4 line; failing that, index 0. For [A mp4, B selected mp4] the result is 1. For [A
     * not mp4, B mp4] with none selected it is also 1. With no mp4 line, or an empty list, it is
     * 0.
     */
    public static int getNeedDownIndex(List<LineBean> lineBeanList) {
        int selectedIndex = 0;
        LineBean selectedLine = null;
        for (LineBean lineBean : lineBeanList) {
            if (lineBean.isSelected() && lineBean.isMp4()) {
                selectedLine = lineBean;
                break;
            }
            selectedIndex += 1;
        }
        if (selectedLine != null) {//选择下载
            return selectedIndex;
        } else {//选择第一个可下载的
            int count = 0;
            LineBean downloadLineBean = null;
            for (LineBean lineBean : lineBeanList) {
                if (lineBean.isMp4()) {
                    downloadLineBean = lineBean;
                    break;
                }
                count += 1;
            }
            if (downloadLineBean != null) {
                return count;
            } else {//下载第一条线路
                return 0;
            }
        }
    }




    /**
     * dataJson is cached before parsing, so the cache is written even when parsing then fails with
     * a JSONException.
     */
    public static void queryMediainfo(String dataJson, final String id, final ApiUtilsListener listener){
        if(dataJson==null||"".equals(dataJson)){
            listener.onError(ErrorCode.RECORD_MEDIAINFO_ERROR,"获取下载媒体数据失败");
            return;
        }
        XYPreference.addCustomAppProfile(id + "-mediajson", dataJson);
        try {
            JSONObject jsonObject = com.alibaba.fastjson.JSON.parseObject(dataJson);
            JSONArray dataArray = jsonObject.getJSONArray("data");
            List<String> downloadUrlList = new LinkedList<>();
            Map<String, String> fileNameMap = new HashMap<>();
            long fileSize = 0;
            for (int i = 0; i < dataArray.size(); i++) {
                JSONObject item = dataArray.getJSONObject(i);
                String cdn_url = item.getString("cdn_url");
                if (cdn_url != null && !"".equals(cdn_url)) {
                        long size = item.getLong("size");
                        long duration = item.getLong("duration");
                        // An entry is kept only with a non-empty cdn_url and a non-zero size or
                        // duration. Its file name is its position in "data". For entries [a size
                        // 10], [empty url size 5], [b size 0 duration 3], urlList is [a, b], size
                        // is 10 and the map is {a: "0", b: "2"}.
                        if (duration != 0 || size != 0){
                            downloadUrlList.add(cdn_url);
                            fileSize += item.getLong("size");
                            fileNameMap.put(cdn_url, i + "");
                    }
                }
            }
            // Overwrites any earlier media map for this id. DownLoadManager.getFileName looks
            // names up in it by the bare cdn_url.
            String jsonStr = com.alibaba.fastjson.JSON.toJSONString(fileNameMap);
            XYPreference.addCustomAppProfile(id + "-mediamap", jsonStr);
            Map<String, Object> dataMap = new HashMap<>();
            dataMap.put("urlList", downloadUrlList);
            dataMap.put("size", fileSize);
            listener.onSuccess(dataMap);
        } catch (JSONException e) {
            e.printStackTrace();
            listener.onError(ErrorCode.RECORD_MEDIAINFO_ERROR,"获取下载媒体数据失败");
        }
    }


    /**
     * Cached path: keeps the entries the first query kept (a non-empty cdn_url with a non-zero
     * size or duration), and leaves the stored media map untouched.
     */
    private static void parseData(String id,String jsonStr,ApiUtilsListener listener){
        JSONObject jsonObject = com.alibaba.fastjson.JSON.parseObject(jsonStr);
        JSONArray dataArray = jsonObject.getJSONArray("data");
        List<String> downloadUrlList = new LinkedList<>();
        long fileSize = 0;
        for (int i = 0; i < dataArray.size(); i++) {
            JSONObject item = dataArray.getJSONObject(i);
            String cdn_url = item.getString("cdn_url");
            // getLongValue yields 0 for a missing field, so an entry without duration is judged by
            // its size alone.
            if (cdn_url != null && !"".equals(cdn_url)
                    && (item.getLongValue("duration") != 0 || item.getLongValue("size") != 0)) {
                downloadUrlList.add(cdn_url);
                fileSize += item.getLong("size");
            }
        }
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("urlList", downloadUrlList);
        dataMap.put("size", fileSize);
        listener.onSuccess(dataMap);
    }

    /**
     * The cast to int keeps only the low 32 bits, so counts above 2147483647 are sent wrapped.
     * Every failure, whether a failed checkOK, a server error or a network failure, reaches the
     * listener as -1.
     */
    public static void postDownStatus(String token,long bytes,final ApiUtilsListener apiUtilsListener){
        RestClient.builder()
                .url(Api.downloadStatusUrl)
                .params("token", token)
                .params("bytes",(int)bytes)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        boolean ok=ResponseParse.checkOK(response);
                        if(ok){
                            apiUtilsListener.onSuccess(response);
                        }else{
                            apiUtilsListener.onError(-1,"上报失败");
                        }

                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        apiUtilsListener.onError(-1,"上报失败");
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        apiUtilsListener.onError(-1,"上报失败");
                    }
                })
                .build()
                .post();
    }


    /**
     * Same cache lookup as recordquery. A response counts as success only when its code is 1, and
     * its "urlMedia" address is then fetched by queryMediainfoFromUrl. Errors are reported as 1001.
     */
    public static void  recordqueryByMediaUrl(String token,String id,final ApiUtilsListener apiUtilsListener) {
        //从缓存中获取下载路径连接
        String jsonStr = XYPreference.getCustomAppProfile(id + "-mediajson");
        if(!TextUtils.isEmpty(jsonStr)){
            KLog.d("downloadtest-- 从缓存里面获取下载数据..."+jsonStr);
            parseData(id,jsonStr,apiUtilsListener);
        }else{
            RestClient.builder()
                    .url(Api.recordqueryUrl)
                    .params("token", token)
                    .success(new ISuccess() {
                        @Override
                        public void onSuccess(String response) {
                            // The media address is read from the top-level "urlMedia" field of the
                            // same response whose code was checked.
                            boolean ok=ResponseParse.getCode(response)==1;
                            if(ok){
                                com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSON.parseObject(response);
                                String url = jsonObject.getString("urlMedia");
                                queryMediainfoFromUrl(url,id,apiUtilsListener);
                            }else{
                                apiUtilsListener.onError(ErrorCode.RECORD_QUERY_ERROR,"查询下载描述数据失败");
                            }
                        }
                    })
                    .error(new IError() {
                        @Override
                        public void onError(int code, String msg) {
                            apiUtilsListener.onError(1001,msg);
                        }
                    })
                    .failure(new IFailure() {
                        @Override
                        public void onFailure() {
                            apiUtilsListener.onError(1001,"网络异常");
                        }
                    })
                    .build()
                    .get();
        }

    }




    /**
     * Sends a GET to the given address without a token and parses the response like
     * queryMediainfo. The difference is the file names: each is the entry's position followed by
     * nine characters from RadomUtils.generatePassword, so every fetch writes fresh names.
     */
    public static void queryMediainfoFromUrl(String url, final String id, final ApiUtilsListener listener){
        RestClient.builder()
                .url(url)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        // A null or empty body is reported before parsing is tried.
                        if(response==null||"".equals(response)){
                            listener.onError(ErrorCode.RECORD_MEDIAINFO_ERROR,"获取下载媒体数据失败");
                            return;
                        }
                        try {
                            com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSON.parseObject(response);
                            JSONArray dataArray = jsonObject.getJSONArray("data");
                            List<String> downloadUrlList = new LinkedList<>();
                            Map<String, String> fileNameMap = new HashMap<>();
                            long fileSize = 0;
                            for (int i = 0; i < dataArray.size(); i++) {
                                JSONObject item = dataArray.getJSONObject(i);
                                String cdn_url = item.getString("cdn_url");
                                if (cdn_url != null && !"".equals(cdn_url)) {
                                    long size = item.getLong("size");
                                    long duration = item.getLong("duration");
                                    if (duration != 0 || size != 0){
                                        downloadUrlList.add(cdn_url);
                                        fileSize += item.getLong("size");
                                        // For the entry at position 2 the name is "2" plus the
                                        // generated characters. It is stored under the bare
                                        // cdn_url.
                                        fileNameMap.put(cdn_url, i + RadomUtils.generatePassword(9));
                                    }
                                }
                            }
                            String jsonStr = com.alibaba.fastjson.JSON.toJSONString(fileNameMap);
                            XYPreference.addCustomAppProfile(id + "-mediamap", jsonStr);
                            // Cached once it parses, so later recordqueryByMediaUrl calls read
                            // this copy instead of the network.
                            XYPreference.addCustomAppProfile(id + "-mediajson", response);
                            Map<String, Object> dataMap = new HashMap<>();
                            dataMap.put("urlList", downloadUrlList);
                            dataMap.put("size", fileSize);
                            listener.onSuccess(dataMap);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onError(ErrorCode.RECORD_MEDIAINFO_ERROR,"获取下载媒体数据失败");
                        }
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        // Server errors are reported as 1001 with the server's message, and
                        // transport failures as 1001 with a fixed message.
                        listener.onError(1001,msg);
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        listener.onError(1001,"网络异常");
                    }
                })
                .build()
                .get();
    }

}

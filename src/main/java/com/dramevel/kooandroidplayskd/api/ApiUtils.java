/*
 * Static helpers that fetch playback data, report progress and build the list of playback lines,
 * each answering through an ApiUtilsListener. The network calls that take a listener share one
 * RestClient chain: the success callback parses the body, the error callback forwards the given
 * code and message, and the failure callback reports -1 with a network-error text. With no token
 * or path, with no network, or with an envType other than 1, some methods answer immediately
 * instead. They use locally stored media JSON under the key classId + "-mediajson" or a single
 * built-in line. vodQuery returns line settings and per-line video lists in one map, and its line
 * parser also writes the shared static VideoBeanUtils.title.
 */
package com.dramevel.kooandroidplayskd.api;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dramevel.kooclassandroidmainsdk.data.Api;
import com.dramevel.kooclassandroidcommonmodule.log.KLog;
import com.dramevel.kooclassandroidcommonmodule.net.RestClient;
import com.dramevel.kooclassandroidcommonmodule.net.calback.IError;
import com.dramevel.kooclassandroidcommonmodule.net.calback.IFailure;
import com.dramevel.kooclassandroidcommonmodule.net.calback.ISuccess;
import com.dramevel.kooclassandroidcommonmodule.utils.EncryptUtils;
import com.dramevel.kooclassandroidcommonmodule.utils.storage.XYPreference;
import com.dramevel.kooandroidplayskd.bean.PlayBackLineBean;
import com.dramevel.kooandroidplayskd.bean.VideoBean;
import com.dramevel.kooandroidplayskd.utils.JsonUtils;
import com.dramevel.kooandroidplayskd.utils.VideoBeanUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ApiUtils {

    /**
     * onSuccess receives a different type per method, which callers must cast:
     * ArrayList<VideoBean> from getVideoList and queryMediainfo, Long from statusQuery,
     * List<PlayBackLineBean> from getPlayBackLine and a Map from vodQuery. onError gets -1 for
     * failures detected here, and otherwise the code RestClient passed to its error callback.
     */
    public interface ApiUtilsListener{
        void onSuccess(Object obj);
        void onError(int code, String message);
    }

    //获取视频播放结果
    public static void getVideoList(String path, final String token, final String classId, final ApiUtilsListener apiUtilsListener){
        // Both token and path are needed for the network route; if either is null, no request is
        // sent and the result comes from cached JSON parsed by jsonToListForLocal, reported before
        // this method returns.
        if (token != null && path != null) {
            RestClient.builder().url(path).params("token", token).success(new ISuccess() {
                @Override
                public void onSuccess(String response) {
                    // Only code 1 counts as success; the urlMedia value then feeds a second GET in
                    // queryMediainfo, so the listener hears from that second request, not this
                    // one.
                    int code = ResponseParse.getCode(response);
                    if (code == 1) {
                        JSONObject object = JSON.parseObject(response);
                        String url = object.getString("urlMedia");
                        queryMediainfo(url, classId,apiUtilsListener);
                    } else {
                        apiUtilsListener.onError(-1, ResponseParse.getMsg(response));
                    }
                }
            }).error(new IError() {
                @Override
                public void onError(int code, String msg) {
                    apiUtilsListener.onError(code,msg);
                }
            }).failure(new IFailure() {
                @Override
                public void onFailure() {
                    apiUtilsListener.onError(-1,"网络异常");
                }
            }).build().get();
        } else {
            String content = XYPreference.getCustomAppProfile(classId + "-mediajson");
            // Null and empty cache content are both treated as no playback data.
            if(content != null && !"".equals(content)){
                ArrayList<VideoBean> list = JsonUtils.jsonToListForLocal(classId, content);
                apiUtilsListener.onSuccess(list);
            }else {
                apiUtilsListener.onError(-1,"没有回放数据");
            }
        }
    }

    public static void queryMediainfo(String url,final String id,final ApiUtilsListener apiUtilsListener) {
        // The media URL is fetched without the token; any non-empty body goes to
        // JsonUtils.jsonToList, while an empty or null one becomes onError(-1).
        RestClient.builder().url(url).success(new ISuccess() {
            @Override
            public void onSuccess(String response) {
                if(response != null && !"".equals(response)){
                    ArrayList<VideoBean> list = JsonUtils.jsonToList(response);
                    apiUtilsListener.onSuccess(list);
                }else {
                    apiUtilsListener.onError(-1,"没有播放数据");
                }
            }
        }).error(new IError() {
            @Override
            public void onError(int code, String msg) {
                apiUtilsListener.onError(code,msg);
            }
        }).failure(new IFailure() {
            @Override
            public void onFailure() {
                apiUtilsListener.onError(-1,"网络异常");
            }
        }).build().get();
    }

    //查询状态，回调返回的 ts
    public static void statusQuery(String token,final ApiUtilsListener apiUtilsListener){
        RestClient.builder()
                .url(Api.statusqueryUrl)
                .params("token", token)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        if (response != null && !"".equals(response)) {
                            // ResponseParse.checkOK decides success; the ts field is then read
                            // with fastjson getLongValue, which yields 0 when the key is absent,
                            // and passed on boxed as a Long.
                            if (ResponseParse.checkOK(response)) {
                                JSONObject json = JSON.parseObject(response);
                                Long ts = json.getLongValue("ts");
                                apiUtilsListener.onSuccess(ts);
                            }else{
                                apiUtilsListener.onError(-1,"获取失败");
                            }
                        }else {
                            apiUtilsListener.onError(-1,"获取失败");
                        }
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
                        apiUtilsListener.onError(-1,"网络异常");
                    }
                })
                .build()
                .get();
    }

    //上传回放进度
    public static void reportData(String token,float currentPosition,long currentPlayTime){
        // Keeps at most four decimals, e.g. 0.123456 is sent as "0.1235", with a point whatever the
        // locale.
        DecimalFormat decimalFormat = new DecimalFormat("#.####", DecimalFormatSymbols.getInstance(Locale.US));
        // Parsing the formatted text back makes the float carry the rounded value, so 0.123456f
        // leaves here as 0.1235f and is sent as "0.1235".
        float progress = Float.valueOf(decimalFormat.format(currentPosition));
        KLog.d("ApiUtils:" + String.valueOf(progress));
        // currentPlayTime must fit in an int: a value such as 3000000000 makes parseInt throw
        // NumberFormatException, and no request is sent.
        int playTime = Integer.parseInt(String.valueOf(currentPlayTime));
        // Fire-and-forget POST with no listener: success and error are only logged, and a failure
        // is dropped.
        RestClient.builder()
                .url(Api.REPORT_VOD_PRO)
                .params("token", token)
                .params("progress", String.valueOf(progress))
                .params("ts", playTime)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        KLog.d(response);
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        KLog.d(msg);
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {

                    }
                })
                .build()
                .post();
    }

    //获取playBackLineBean
    public static void getPlayBackLine(final ApiUtilsListener apiUtilsListener){
        // Only envType 1 asks the server for lines; any other value answers at once with one
        // default line pointing at Api.recordqueryUrl, with no request.
        if(Api.envType == 1) {
            RestClient.builder()
                    .url(Api.playbacklineUrl)
                    .success(new ISuccess() {
                        @Override
                        public void onSuccess(String response) {
                            List<PlayBackLineBean> list = formatPlayBackServer(response);
                            apiUtilsListener.onSuccess(list);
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
                            apiUtilsListener.onError(-1,"网络异常");
                        }
                    })
                    .build()
                    .get();
        }else{
            PlayBackLineBean playBackLineBean = new PlayBackLineBean("line1","主线路",Api.recordqueryUrl,true);
            List<PlayBackLineBean> list = new ArrayList<>();
            list.add(playBackLineBean);
            apiUtilsListener.onSuccess(list);
        }
    }

    //整理回放线路
    public static List<PlayBackLineBean> formatPlayBackServer(String response) {
        // Reads the mediaLine array from the response and maps each element, in order, to one bean
        // built from its key, title, queryUrl and default fields.
        JSONArray mediaLineArray = ResponseParse.getDataArray(response,"mediaLine");
        List<PlayBackLineBean> list = new ArrayList<>();
        for(int i=0;i<mediaLineArray.size();i++){
            JSONObject obj = mediaLineArray.getJSONObject(i);
            String queryUrl = obj.getString("queryUrl");
            String title = obj.getString("title");
            String key = obj.getString("key");
            Boolean isDefault = obj.getBoolean("default");
            PlayBackLineBean playBackLineBean = new PlayBackLineBean(key,title,queryUrl,isDefault);
            // master is applied only when the key exists, so a line without it keeps whatever the
            // bean sets by default.
            if(obj.containsKey("master")) {
                boolean isMaster = obj.getBoolean("master");
                playBackLineBean.setMaster(isMaster);
            }
            list.add(playBackLineBean);
        }
        return list;
    }

    //vodQuery
    public static void vodQuery(boolean isNetwork,String token,String classId,final ApiUtilsListener apiUtilsListener) {
        // Offline, the result has the same shape as online: one built-in line and the cached
        // videos wrapped as a single-element list of lists, under the same map keys.
        if(isNetwork) {
            RestClient.builder().url(Api.vodQueryUrl).params("token", token).success(new ISuccess() {
                @Override
                public void onSuccess(String response) {
                    // The body is decrypted before parsing, and both parsers read the same lines
                    // array in order, so index i in playLines matches index i in videoBeans.
                    String result = EncryptUtils.decryptByEncryKey(response);
                    List<PlayBackLineBean> lineList = formatPlayBackServerForVodQuery(result);
                    List<List<VideoBean>> videoBeanLists = formatVideoBeans(result);
                    // Callers look up the results under the keys playLines and videoBeans.
                    Map<String,Object> map  = new HashMap();
                    map.put("playLines",lineList);
                    map.put("videoBeans",videoBeanLists);
                    apiUtilsListener.onSuccess(map);
                }
            }).error(new IError() {
                @Override
                public void onError(int code, String msg) {
                    apiUtilsListener.onError(code, msg);
                }
            }).failure(new IFailure() {
                @Override
                public void onFailure() {
                    apiUtilsListener.onError(-1,"网络异常");
                }
            }).build().get();
        }else{
            PlayBackLineBean playBackLineBean = new PlayBackLineBean("line1","主线路",Api.recordqueryUrl,true);
            List<PlayBackLineBean> lineList = new ArrayList<>();
            lineList.add(playBackLineBean);
            String content = XYPreference.getCustomAppProfile(classId + "-mediajson");
            if(content != null && !"".equals(content)){
                ArrayList<VideoBean> videoBeanList = JsonUtils.jsonToListForLocal(classId, content);
                List<List<VideoBean>> videoBeanLists = new ArrayList<>();
                videoBeanLists.add(videoBeanList);
                Map<String,Object> map  = new HashMap();
                map.put("playLines",lineList);
                map.put("videoBeans",videoBeanLists);
                apiUtilsListener.onSuccess(map);
            }else {
                apiUtilsListener.onError(-1,"没有回放数据");
            }
        }
    }

    public static List<List<VideoBean>> formatVideoBeans(String response) {
        // Each line object is repacked as {title, data} so JsonUtils.jsonToList can turn it into
        // one list of VideoBean; a response with three lines yields three lists.
        JSONArray linesArray = ResponseParse.getDataArray(response,"lines");
        List<List<VideoBean>> videoBeanLists = new ArrayList<>();
        for(int i=0;i<linesArray.size();i++){
            JSONObject line = linesArray.getJSONObject(i);
            JSONArray data = line.getJSONArray("data");
            JSONObject titleAndData = new JSONObject();
            titleAndData.put("title",line.getString("title"));
            titleAndData.put("data",data);
            videoBeanLists.add(JsonUtils.jsonToList(titleAndData.toJSONString()));
        }
        return videoBeanLists;
    }

    //整理回放线路
    public static List<PlayBackLineBean> formatPlayBackServerForVodQuery(String response) {
        // Unlike formatPlayBackServer, it reads lines instead of mediaLine, takes the key from the
        // line field, names each line by its position and leaves queryUrl empty.
        JSONArray mediaLineArray = ResponseParse.getDataArray(response,"lines");
        List<PlayBackLineBean> list = new ArrayList<>();
        for(int i=0;i<mediaLineArray.size();i++){
            JSONObject obj = mediaLineArray.getJSONObject(i);
            String key = obj.getString("line");
            String title = getLineIndexName(i);
            // default is compared as text, so anything but "true", including a missing key, makes
            // the line non-default.
            boolean isDefault = "true".equals(obj.getString("default"));
            PlayBackLineBean playBackLineBean = new PlayBackLineBean(key,title,"",isDefault);
            if(obj.containsKey("master")) {
                boolean isMaster = obj.getBoolean("master");
                playBackLineBean.setMaster(isMaster);
            }
            if(obj.containsKey("title")){
                // Writes a static shared by all callers; when several lines carry a title, the
                // last one in the array wins.
                VideoBeanUtils.title = obj.getString("title");
            }
            list.add(playBackLineBean);
        }
        return list;
    }

    /**
     * Indexes 0 to 9 map to fixed names for lines one to ten; from 10 on, the zero-based index is
     * appended as is, so index 10 becomes "线路10".
     */
    public static String  getLineIndexName(int i) {
        if(i == 0){
            return "线路一";
        }else if(i == 1){
            return "线路二";
        }else if(i == 2){
            return "线路三";
        }else if(i == 3){
            return "线路四";
        }else if(i == 4){
            return "线路五";
        }else if(i == 5){
            return "线路六";
        }else if(i == 6){
            return "线路七";
        }else if(i == 7){
            return "线路八";
        }else if(i == 8){
            return "线路九";
        }else if(i == 9){
            return "线路十";
        }else{
            return "线路" + i;
        }
    }


}

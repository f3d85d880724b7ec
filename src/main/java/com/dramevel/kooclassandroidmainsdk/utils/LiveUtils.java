/*
 * Turns a room id and group id into a running class screen. The enter methods call the ENTER_ROOM
 * endpoint with the current user type. On a zero-code response they read a token and nick name
 * from its data object and hand them to a start method. The start methods split the pipe-separated
 * token into user id, live id and channel, fill a KooClassParams, and choose which KooClassUtils
 * screen to open from the user type and the live type. enterClass shows a loading dialog and
 * toasts every failure, while the temporary-class and playback paths mostly only log their
 * failures.
 */
package com.dramevel.kooclassandroidmainsdk.utils;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dramevel.kooandroidplayskd.activity.PlayBackActivity;
import com.dramevel.kooclassandroidcommonmodule.app.HostSetting;
import com.dramevel.kooclassandroidcommonmodule.log.KLog;
import com.dramevel.kooclassandroidcommonmodule.net.RestClient;
import com.dramevel.kooclassandroidcommonmodule.net.calback.IError;
import com.dramevel.kooclassandroidcommonmodule.net.calback.IFailure;
import com.dramevel.kooclassandroidcommonmodule.net.calback.ISuccess;
import com.dramevel.kooclassandroidcommonmodule.ui.ToastUtils;
import com.dramevel.kooclassandroidcommonmodule.ui.loader.LoadingDialog;
import com.dramevel.kooclassandroidmainsdk.KooClassParams;
import com.dramevel.kooclassandroidmainsdk.KooClassUtils;
import com.dramevel.kooclassandroidmainsdk.data.Api;
import com.dramevel.kooclassandroidmainsdk.utils.json.ResponseParse;

public class LiveUtils {

    /**
     * context is cast to Activity for the loading dialog, so it must be an Activity. Each of the
     * three callbacks closes the dialog first, so the dialog does not stay up whatever the
     * outcome.
     */
    public static void enterClass(final Context context, String roomId, String groupId, final String title){
        final LoadingDialog loadingDialog = new LoadingDialog();
        loadingDialog.showLoading((Activity) context);
        RestClient.builder()
                .url(Api.ENTER_ROOM)
                .params("room_id",roomId)
                .params("group_id",groupId)
                .params("user_type",SystemUtils.getUserType())
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        loadingDialog.closeLoading();
                        // Only a code of 0 counts as success; any other code shows the server
                        // message in a centred toast.
                        if(ResponseParse.getCode(response) == 0){
                            String token = getToken(response);
                            String name = getName(response);
                            startLive(context,token,name,title);
                        } else{
                            ToastUtils.showCenter(context,"进入直播失败:"+ResponseParse.getMsg(response));
                        }
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        loadingDialog.closeLoading();
                        ToastUtils.showCenter(context,"进入直播失败:"+msg);
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        loadingDialog.closeLoading();
                        ToastUtils.showCenter(context,"进入直播失败:网络异常");
                    }
                })
                .build()
                .get();
    }

    /**
     * Same request as enterClass but with no loading dialog. A non-zero code gives a short toast
     * and a log line, while HTTP errors and network failures are only logged.
     */
    public static void enterTempClass(final Context context, String roomId, String groupId, final String title){
        RestClient.builder()
                .url(Api.ENTER_ROOM)
                .params("room_id",roomId)
                .params("group_id",groupId)
                .params("user_type",SystemUtils.getUserType())
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        if(ResponseParse.getCode(response) == 0){
                            String token = getToken(response);
                            String name = getName(response);
                            startMiniLive(context,token,name,title);
                        } else{
                            Toast.makeText(context,ResponseParse.getMsg(response),Toast.LENGTH_SHORT).show();
                            KLog.d("enterClass error "+ResponseParse.getMsg(response));
                        }
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        KLog.d("enterClass error "+msg);
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        KLog.d("enterClass error onFailure");
                    }
                })
                .build()
                .get();
    }

    /**
     * Field positions inside the pipe-separated token. KEY_CHANNEL and KEY_LIVEID are both 5, so
     * the channel and the live id read the same field.
     */
    private static final int KEY_KEY = 0;
    private static final int KEY_GROUPID = 1;
    private static final int KEY_TS = 2;
    private static final int KEY_USERID = 3;
    private static final int KEY_CHANNEL = 5;
    private static final int KEY_LIVEID = 5;

    private static void startLive(Context context,String token,String userName,String title){
        String liveId = getValueByToken(token,KEY_LIVEID);
        String userId = getValueByToken(token,KEY_USERID);
        String channel = getValueByToken(token,KEY_CHANNEL);
        // Only the live id and the user id must be non-blank; a missing channel leaves channelId
        // null and the class still starts.
        if(liveId == null || liveId.trim().equals("") || userId == null || userId.trim().equals("")){
            Toast.makeText(context,"获取房间参数空",Toast.LENGTH_SHORT).show();
            return;
        }

        KooClassParams params = new KooClassParams();
        params.params = token;
        params.userId = userId;
        params.userName = userName;
        params.title = title;
        params.channelId = channel;
        // The media address carries an explicit port while address is a bare host; both pass
        // through HostSetting.address before use.
        params.mediaAddress = HostSetting.address("203.0.113.1:17070");
        params.address = HostSetting.address("203.0.113.1");
        params.classId = liveId;
        params.mediaType = 1;

        // User type 1 opens the teacher-side screens and any other type opens the student-side
        // ones; within each, live type 1 or 5 selects the big-class variant.
        int liveType = ToolUtils.getLiveType(token);
        if(SystemUtils.getUserType() == 1){
            if(liveType == 1 || liveType == 5){
                KooClassUtils.startBigClass(context,params);
            } else{
                KooClassUtils.startTeaClass(context,params);
            }
        } else{
            if(liveType == 1 || liveType == 5){
                KooClassUtils.startStuBigClass(context,params);
            } else{
                KooClassUtils.startKooClass(context,params);
            }
        }
    }

    /**
     * Builds the same parameters as startLive but with a different host for address. It then opens
     * the teacher or student screen by user type alone, without consulting the live type.
     */
    private static void startMiniLive(Context context,String token,String userName,String title){
        String liveId = getValueByToken(token,KEY_LIVEID);
        String userId = getValueByToken(token,KEY_USERID);
        String channel = getValueByToken(token,KEY_CHANNEL);
        if(liveId == null || liveId.trim().equals("") || userId == null || userId.trim().equals("")){
            Toast.makeText(context,"获取房间参数空",Toast.LENGTH_SHORT).show();
            return;
        }

        KooClassParams params = new KooClassParams();
        params.params = token;
        params.userId = userId;
        params.userName = userName;
        params.title = title;
        params.channelId = channel;
        params.mediaAddress = HostSetting.address("203.0.113.1:17070");
        params.address = HostSetting.address("203.0.113.2");
        params.classId = liveId;
        params.mediaType = 1;

        if(SystemUtils.getUserType() == 1){
            KooClassUtils.startTeaClass(context,params);
        } else{
            KooClassUtils.startKooClass(context,params);
        }
    }

    /**
     * Public entry that skips the room request and starts directly from a token. type 1 opens the
     * camera class, 2 the WB class and 3 the chat class; any other value passes validation and
     * then starts nothing. isFrontCamra is copied into the parameters unchanged.
     */
    public static void startMutiLive(Context context,String token,String userName,String title,int type, boolean isFrontCamra){
        String liveId = getValueByToken(token,KEY_LIVEID);
        String userId = getValueByToken(token,KEY_USERID);
        String channel = getValueByToken(token,KEY_CHANNEL);
        if(liveId == null || liveId.trim().equals("") || userId == null || userId.trim().equals("")){
            Toast.makeText(context,"获取房间参数空",Toast.LENGTH_SHORT).show();
            return;
        }

        KooClassParams params = new KooClassParams();
        params.params = token;
        params.userId = userId;
        params.userName = userName;
        params.title = title;
        params.channelId = channel;
        params.mediaAddress = HostSetting.address("203.0.113.1:17070");
        params.address = HostSetting.address("203.0.113.2");
        params.classId = liveId;
        params.mediaType = 1;
        params.isFrontCamra = isFrontCamra;

        if(type == 1){
            KooClassUtils.startCameraClass(context,params);
        } else if(type == 2){
            KooClassUtils.startWBClass(context,params);
        } else if(type == 3){
            KooClassUtils.startChatClass(context,params);
        }
    }

    /**
     * Reads data.token from the response; a body without a data object makes getJSONObject return
     * null, and the getString call then throws NullPointerException.
     */
    private static String getToken(String response){
        JSONObject jsonObject = JSON.parseObject(response);
        String data = jsonObject.getJSONObject("data").getString("token");
        return data;
    }
    public static String getName(String response){
        JSONObject jsonObject = JSON.parseObject(response);
        String data = jsonObject.getJSONObject("data").getString("nick_name");
        return data;
    }

    /**
     * Splits on a literal pipe and returns the field at key, or null for a blank token or too few
     * fields. Java's split drops trailing empty fields, so "k|g|t|u1||" yields 4 parts and key 5
     * gives null, which makes the start methods show the empty-parameters toast.
     */
    private static String getValueByToken(String token,int key){
        if(token == null || token.trim().equals("")){
            return null;
        }

        String[] tokenArr = token.split("\\|");
        if(tokenArr.length <= key){
            return null;
        }

        return tokenArr[key];
    }

    /**
     * Uses the same room request, then opens online playback with the token and nick name; context
     * is cast to Activity there. Every failure is only logged, so the user sees no message.
     */
    public static void enterPlayBack(final Context context, String roomId, String groupId, final int userType){
        RestClient.builder()
                .url(Api.ENTER_ROOM)
                .params("room_id",roomId)
                .params("group_id",groupId)
                .params("user_type",SystemUtils.getUserType())
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        if(ResponseParse.getCode(response) == 0){
                            String token = getToken(response);
                            String name = getName(response);
                            PlayBackActivity.playOnLine((Activity) context,token,name);
                        } else{
                            KLog.d("进入回访失败 "+ResponseParse.getMsg(response));
                        }
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        KLog.d("进入回访失败 "+msg);
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        KLog.d("进入回访失败 onFailure");
                    }
                })
                .build()
                .get();
    }
}

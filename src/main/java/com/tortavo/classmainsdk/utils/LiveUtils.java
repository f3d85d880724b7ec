/*
 * Enters live classes and playbacks through the QXC SDK helpers after fetching an entry token from
 * Api.ENTER_ROOM. enterClass, enterTempClass and enterPlayBack all send the same GET request with
 * room_id, group_id and user_type. On a response whose code is 0, they read data.token and
 * data.nick_name and pass them to startLive, startMiniLive or the playback helper. startLive picks
 * the SDK entry from the user type and the live type parsed out of the token, while startMiniLive
 * uses the user type alone. enterCachePlayBackClass makes no request and opens a cached playback
 * under Config.filePath; of the request methods, only enterClass shows a loading dialog.
 */
package com.tortavo.classmainsdk.utils;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.tortavo.classcommonlib.GloadData.ProductData;
import com.tortavo.classcommonlib.api.Api;
import com.tortavo.classcommonlib.log.KLog;
import com.tortavo.classcommonlib.net.RestClient;
import com.tortavo.classcommonlib.net.calback.IError;
import com.tortavo.classcommonlib.net.calback.IFailure;
import com.tortavo.classcommonlib.net.calback.ISuccess;
import com.tortavo.classcommonlib.ui.ToastUtils;
import com.tortavo.classcommonlib.ui.loader.LoadingDialog;
import com.tortavo.classcommonlib.utils.TokenParse;
import com.tortavo.classmainsdk.utils.json.ResponseParse;
import com.tortavo.qxcclasslivepluginsdk.QXCClassEntryHelper;
import com.tortavo.qxcclasslivepluginsdk.QXCClassParams;
import com.tortavo.qxcclasslivepluginsdk.QXCClassParamsBuilder;
import com.tortavo.xyandroidplayskd.QXCPlayBackSDKHelper;
import com.tortavo.xyandroidplayskd.QXCPlayParams;
import com.tortavo.xyandroidplayskd.QXCPlayParamsBuilder;
import com.xy.xydownloadviewsdk.data.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * @Class: LiveUtils
 * @Description: 进入直播
 */
public class LiveUtils {
    private static final int KEY_KEY = 0;
    private static final int KEY_GROUPID = 1;
    private static final int KEY_TS = 2;
    private static final int KEY_USERID = 3;
    private static final int KEY_LIVEID = 5;
    private static final int KEY_CHANNEL = 5;

    /**
     * 进入直播课堂
     * @param context
     * @param groupId
     * @param classId
     */
    public static void enterClass(final Context context, String groupId, String classId,String className) {
        final LoadingDialog loadingDialog = new LoadingDialog();
        // The cast requires context to be an Activity; any other Context throws ClassCastException
        // before the request is sent.
        loadingDialog.showLoading((Activity) context);

        // 请求网络数据
        RestClient.builder()
                .url(Api.ENTER_ROOM)
                .params("room_id",groupId)
                .params("group_id",classId)
                .params("user_type", SystemUtils.getUserType())
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        // 关闭加载
                        loadingDialog.closeLoading();
                        // 解析数据
                        if (ResponseParse.getCode(response) == 0){
                            String token = getToken(response);
                            String name = getName(response);
                            LiveUtils.startLive(context,token,name);
                        }else {
                            ToastUtils.showCenter(context,"进入直播失败:"+ResponseParse.getMsg(response));
                        }
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        // 关闭加载
                        loadingDialog.closeLoading();
                        ToastUtils.showCenter(context,"进入直播失败:"+msg);
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        // 关闭加载
                        loadingDialog.closeLoading();
                        // Failure carries no code or message, so a fixed network-error text is
                        // shown.
                        ToastUtils.showCenter(context,"进入直播失败:网络异常");
                    }
                })
                .build()
                .get();
    }

    /**
     * 体验课程
     * @param context
     * @param groupId
     * @param classId
     */
    public static void enterTempClass(final Context context, String groupId, String classId,String className) {
        // 请求网络数据
        RestClient.builder()
                .url(Api.ENTER_ROOM)
                .params("room_id",groupId)
                .params("group_id",classId)
                .params("user_type", SystemUtils.getUserType())
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        // 解析数据
                        if (ResponseParse.getCode(response) == 0){
                            String token = getToken(response);
                            String name = getName(response);
                            // The trial entry ignores the live type and opens the standard teacher
                            // or student room.
                            LiveUtils.startMiniLive(context,token,name);
                        }else {
                            Toast.makeText(context, ResponseParse.getMsg(response), Toast.LENGTH_SHORT).show();
                            KLog.d("enterClass error "+ ResponseParse.getMsg(response));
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
     * 开启直播
     * @param context
     * @param token
     * @param name
     */
    private static void startLive(Context context,String token,String name){
        // 课程列表数据
        ProductData productData1 = new ProductData.Builder()
                .productId("1")
                .productName("课程11111111111111111111111")
                .productUrl("http://www.baidu.com")
                .imgUrl("https://gimg2.baidu.com/image_search/src=http%3A%2F%2Fattach.bbs.miui.com%2Fforum%2F201111%2F24%2F1848523739m7d55a3pzq0g.jpg&refer=http%3A%2F%2Fattach.bbs.miui.com&app=2002&size=f9999,10000&q=a80&n=0&g=0n&fmt=jpeg?sec=1628739877&t=f09a251cc18204565f940903976292d6")
                .buyNum("100")
                .date("2020-09-08~2021-09-08")
                .price("999")
                .type(1).build();

        ProductData productData2 = new ProductData.Builder()
                .productId("2")
                .productName("课程2222222222222222222222222222222222")
                .productUrl("http://www.baidu.com")
                .imgUrl("https://gimg2.baidu.com/image_search/src=http%3A%2F%2Fattach.bbs.miui.com%2Fforum%2F201110%2F28%2F084714m51zkooi5omrcinx.jpg&refer=http%3A%2F%2Fattach.bbs.miui.com&app=2002&size=f9999,10000&q=a80&n=0&g=0n&fmt=jpeg?sec=1628739877&t=a00434d771f1a98722e16ce61a369806")
                .buyNum("已报名123456/1234567人")
                .date("2020-09-08~2021-09-08")
                .price("999")
                .type(2).build();

        ProductData productData3 = new ProductData.Builder()
                .productId("3")
                .productName("课程3333333333333333333333")
                .productUrl("http://www.baidu.com")
                .buyNum("100")
                .date("2020-09-08~2021-09-08")
                .price("免费")
                .type(3).build();


        ProductData productData4 = new ProductData.Builder()
                .productId("4")
                .productName("课程4")
                .productUrl("http://www.baidu.com")
                .buyNum("100")
                .date("2020-09-08~2021-09-08")
                .price("100000")
                .type(4).build();

        List<ProductData> lstProducts = new ArrayList<>();
        lstProducts.add(productData1);
        lstProducts.add(productData2);
        lstProducts.add(productData3);
        lstProducts.add(productData4);

        // The entry parameters carry only the token and display name from the room response.
        QXCClassParams classParams = new QXCClassParamsBuilder()
                .token(token)
                .name(name)
                .build();
        classParams.setPaas(false);

        // The live type is read from the token itself, not from the response fields.
        int liveType = TokenParse.getLiveType(token);
        // User type 1 takes the teacher entries and every other value the student ones; e.g. a
        // teacher with live type 5 gets startTeaBigLiveClass, a student with 101 gets
        // startStuBigLiveClass, but a teacher with 101 falls through to startTeaLiveClass.
        if (SystemUtils.getUserType() == 1) {
            if (liveType == 1 || liveType == 5) {
                QXCClassEntryHelper.startTeaBigLiveClass(context, classParams);
            } else if (liveType == 7) {
                // 融合直播课
                QXCClassEntryHelper.startMergeTeaLiveClass(context, classParams);
            } else {
                QXCClassEntryHelper.startTeaLiveClass(context, classParams);
            }
        } else {
            if (liveType == 1 || liveType == 5 || liveType == 101) {
                QXCClassEntryHelper.startStuBigLiveClass(context, classParams);
            } else if (liveType == 7) {
                // 融合直播课
                QXCClassEntryHelper.startMergeStuLiveClass(context, classParams);
            } else {
                QXCClassEntryHelper.startStuLiveClass(context, classParams);
            }
        }
    }

    /**
     * 开启直播，不区分直播类型
     * @param context
     * @param token
     * @param name
     */
    private static void startMiniLive(Context context,String token,String name){
        QXCClassParams classParams = new QXCClassParamsBuilder()
                .token(token)
                .name(name)
                .build();
        classParams.setPaas(false);

        // Same teacher/student split as startLive, but without checking the live type.
        if (SystemUtils.getUserType() == 1) {
            QXCClassEntryHelper.startTeaLiveClass(context, classParams);
        } else {
            QXCClassEntryHelper.startStuLiveClass(context, classParams);
        }
    }

    /**
     * 解析token
     * @param data
     * @return
     */
    private static String getToken(String data){
        // Fastjson returns null for a missing "data" object, so a response without it throws
        // NullPointerException here; callers only call this after the code check passes.
        return JSON.parseObject(data).getJSONObject("data").getString("token");
    }

    /**
     * 解析姓名
     * @param data
     * @return
     */
    public static String getName(String data){
        // Reads nick_name along the same data path as getToken, with the same failure when "data"
        // is missing.
        return JSON.parseObject(data).getJSONObject("data").getString("nick_name");
    }

    /**
     * 按"|"拆分token，取第flag段
     * @param value
     * @param flag
     * @return
     */
    private static String getValueByToken(String value, int flag) {
        // Null or blank input returns null. The "|" is escaped because split takes a regex, and an
        // index past the last field also returns null; e.g. "a|b|c" gives "b" for flag 1 and null
        // for flag 3. Trailing empty fields are dropped by split, so "a|b|" gives null for flag 2.
        if (value != null && !value.trim().equals("")) {
            String[] arrValue = value.split("\\|");
            if (arrValue.length <= flag) {
                return null;
            }
            return arrValue[flag];
        }
        return null;
    }


    // 进入回访
    public static void enterPlayBack(final Context context ,String roomid, String groupId, int usertype) {
        // 请求网络数据
        RestClient.builder()
                .url(Api.ENTER_ROOM)
                .params("room_id",roomid)
                .params("group_id",groupId)
                .params("user_type", SystemUtils.getUserType())
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        // 解析数据
                        if (ResponseParse.getCode(response) == 0){
                            String token = getToken(response);
                            String name = getName(response);
                            // Playback needs only the token and name; a non-zero code, error or
                            // failure is just logged, with no message to the user.
                            QXCPlayParams params = new QXCPlayParamsBuilder().token(token).name(name).build();
                            QXCPlayBackSDKHelper.enterPlayBackClass(context,params);
                        }else {
                            KLog.d("进入回访失败 "+ ResponseParse.getMsg(response));
                        }
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        KLog.d("进入回访失败 "+ msg);
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        KLog.d("进入回访失败 onFailure" );
                    }
                })
                .build()
                .get();
    }

    public static void enterCachePlayBackClass(Context context, String playId) {
        // Opens a cached playback by id from the shared download directory Config.filePath, the
        // same directory CourseDetailActivity uses for local play.
        QXCPlayBackSDKHelper.enterCachePlayBackClass(context, new QXCPlayParamsBuilder().playId(playId).path(Config.filePath).build());
    }
}

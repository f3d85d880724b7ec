/*
 * Holds endpoint URLs as mutable static strings and rebuilds them from one environment name.
 * updateUrlEnv turns the name into a code with getEnvType and stores it in envType. It then fills
 * each field by joining a host, looked up through getHostByKey, with a fixed path. getHostByKey
 * and getValueByOnLine pick the host table from envType, so every lookup depends on that shared
 * field being set first. Until updateUrlEnv runs, the URL fields are null, and the small getters,
 * which only choose between fields, return null too.
 */
package com.tortavo.classcommonlib.api;

public class ApiMuti {

    //登陆、注册、相关
    public static String LOGIN;
    public static String AUTO_LOGIN;
    public static String USER_INFO;
    public static String USER_LIVE;
    public static String USER_LIVE_INFO;
    public static String USER_CLASS;
    public static String USER_ROOM;
    public static String ENTER_ROOM;

    public static String REG_AUTH_CODE;
    public static String LOGIN_AUTH_CODE;
    public static String CHANGE_PHONE_AUTH_CODE;
    public static String GET_PASS_AUTH_CODE;
    public static String REGISTER;
    public static String TEMP_CLASS;
    public static String STUDENT_TEMP_CLASS;
    public static String AD_TEMP_LIVE_CLASS;
    public static String AD_TEMP_REC_CLASS;
    public static String SAVE_TEMP_LIVE_CLASS;
    public static String RE_PASSWORD;
    public static String CHANGE_PHONE;
    public static String CHANGE_SEX;
    public static String CHANGE_BIRTHDAY;
    public static String CHANGE_NICK;
    public static String CHANGE_HEADER;
    public static String CHANGE_OLD_NEW_PASS;
    public static String FIND_USERID_BYPHONE;
    public static String UPLOAD_IMG;
    public static String GROUP;
    public static String GET_UPLOAD_KEY;
    public static String ADVICE;
    public static String GROUP_NEWS;
    public static String VERSION_CONFIG_URL;
    public static String REPLAYSVR;
    //apn接口
    public static String STU_MEDIALINES_CONFIG_URL;
    public static String TEA_MEDIALINES_CONFIG_URL;
    public static String TEA_WB_SER_LIST_URL; //获取教师端WB服务器列表
    public static String STU_WB_SER_LIST_URL; //获取学生端WB服务器列表
    public static String STU_ROOM_SER_LIST_URL;
    public static String TEA_ROOM_SER_LIST_URL;
    public static String STU_CHAT_SER_LIST_URL;
    public static String TEA_CHAT_SER_LIST_URL;
    public static String GET_BIG_CLASS_USERNUM; //大班课获取当前房间人数
    public static String GET_BIG_CLASS_INFO; //大班课获取服务器信息
    public static String MG_TOKEN_URL; //多Group取得服务器列表接口
    public static String REQ_COURSE_INFO_URL; //请求课程详细信息
    public static String MEDIA_TOKEN_URL;
    //视频云盘接口
    public static String YUNPAN_GET_GROUP_FILE;//视频云盘-讲义云盘
    public static String YUNPAN_GET_USER_FILE;//视频云盘-我的云盘
    public static String YUNPAN_GET_GROUP_FILE_FOR_PAAS;//视频云盘-paas-讲义云盘
    public static String YUNPAN_GET_USER_FILE_FOR_PAAS;//视频云盘-paas-我的云盘
    public static String SELECT_YUNPAN_FILE;//视频云盘-选择文件
    public static String SELECT_YUNPAN_FILE_FOR_PAAS;//视频云盘-paas-选择文件
    public static String TEMP_TOOM_INFO;//临时房间用户信息（是否开启影子模式等）

    public static String reportEventUrl;//上报事件
    public static String reportSpeedUrl;//上报加速
    public static String getTopTipsUrl;//测速悬浮窗配置接口

    //点播相关接口
    public static String recordqueryUrl;//录制回放信息
    public static String statusqueryUrl;//录制回放状态
    public static String downloadStatusUrl;//离线下载状态接口
    public static String REPORT_VOD_PRO;//播放汇报接口(分片播放时带分片序列号ccSliceSn)
    public static String getProductList;//获取商品列表
    public static String playbacklineUrl;
    public static String speedUrl;
    public static String liveConfigUrl;
    public static String vodQueryUrl;
    public static String reportQuestionUrl;//上报题库
    public static String UPLOAD_CAMERA_IMG;//上报实物摄像头
    public static String UPLOAD_OMO_SHADOW;//上报全息课堂
    /**
     * Environment code read by every host lookup: 0 selects T0Url, 1 S0Url, 2 SAASUrl, 3 S1Url, 4
     * JR1Url, and any other value falls back to SAASUrl. It starts at 1, so lookups made before
     * updateUrlEnv use S0Url.
     */
    public static int envType = 1;


    /**
     * Returns the teacher chat list URL when isTea is true, else the student one.
     */
    public static String getChatUrl(boolean isTea) {
        if (!isTea) {
            return STU_CHAT_SER_LIST_URL;
        } else {
            return TEA_CHAT_SER_LIST_URL;
        }
    }

    /**
     * True returns TEMP_CLASS and false returns STUDENT_TEMP_CLASS.
     */
    public static final String getGetTempListUrl(boolean isTea) {
        if (isTea) {
            return TEMP_CLASS;
        } else {
            return STUDENT_TEMP_CLASS;
        }
    }

    /**
     * Only the exact, case-sensitive string "teacher" picks the user cloud URL. Every other value,
     * "Teacher" included, picks the group cloud URL, and a null type throws NullPointerException
     * from equals. hasId is passed on to choose the PAAS variant.
     */
    public static final String getYunPanUrl(String type, boolean hasId) {
        if (type.equals("teacher")) {
            return getYunUserUrl(hasId);
        } else {
            return getYunGroupUrl(hasId);
        }
    }

    /**
     * hasId true gives the PAAS group URL, false the plain one.
     */
    public static final String getYunGroupUrl(boolean hasId) {
        if (hasId) {
            return YUNPAN_GET_GROUP_FILE_FOR_PAAS;
        } else {
            return YUNPAN_GET_GROUP_FILE;
        }

    }

    /**
     * Same choice as getYunGroupUrl, for the user cloud URLs.
     */
    public static final String getYunUserUrl(boolean hasId) {
        if (hasId) {
            return YUNPAN_GET_USER_FILE_FOR_PAAS;
        } else {
            return YUNPAN_GET_USER_FILE;
        }
    }

    /**
     * Each field is a snapshot of the host current at this call, so this must run before any URL
     * field is read and again whenever the environment changes.
     */
    public static void updateUrlEnv(String envsString) {
        // envType is assigned first because every getHostByKey call below reads it; moving this
        // line later would build the URLs from the previous environment's hosts.
        ApiMuti.envType = getEnvType(envsString);
        // Two lookups are joined here: the config host, and the value stored under the media line
        // key, which becomes the path segment after "/android/". If either lookup returns null,
        // string concatenation writes the text "null" into the URL rather than failing.
        ApiMuti.STU_MEDIALINES_CONFIG_URL = getHostByKey(Api.CONFIG_HOST) + "/android/" + getHostByKey(Api.STUMEDIALINE);
        ApiMuti.TEA_MEDIALINES_CONFIG_URL = getHostByKey(Api.CONFIG_HOST) + "/android/" + getHostByKey(Api.TEAMEDIALINE);
        // UPLOAD_CAMERA_IMG below is built from the same host and path, so both fields hold equal
        // strings.
        ApiMuti.UPLOAD_OMO_SHADOW = getHostByKey(Api.SHADOWUP_HOST) + "/shadow";
        ApiMuti.reportQuestionUrl = getHostByKey(Api.REPORT_HOST) + "/mirror/question";
        ApiMuti.speedUrl = getHostByKey(Api.MIRROR_HOST) + "/mirror/xspeed";
        ApiMuti.playbacklineUrl = getHostByKey(Api.CONFIG_HOST) + "/android/" + getHostByKey(Api.PLAYMEDIALINE);
        ApiMuti.UPLOAD_CAMERA_IMG = getHostByKey(Api.SHADOWUP_HOST) + "/shadow";
        ApiMuti.LOGIN = getHostByKey(Api.CMS_HOST) + "/api/v1/login";
        ApiMuti.AUTO_LOGIN = getHostByKey(Api.CMS_HOST) + "/api/v1/auto-login";
        ApiMuti.USER_LIVE = getHostByKey(Api.CMS_HOST) + "/api/v1/user/live";
        ApiMuti.USER_LIVE_INFO = getHostByKey(Api.CMS_HOST) + "/api/v1/user/liveinfo";
        ApiMuti.REG_AUTH_CODE = getHostByKey(Api.CMS_HOST) + "/api/v1/register/auth-code";
        ApiMuti.LOGIN_AUTH_CODE = getHostByKey(Api.CMS_HOST) + "/api/v1/login/auth-code";
        ApiMuti.CHANGE_PHONE_AUTH_CODE = getHostByKey(Api.CMS_HOST) + "/api/v1/user/mobile/auth-code";
        ApiMuti.GET_PASS_AUTH_CODE = getHostByKey(Api.CMS_HOST) + "/api/v1/retrieve-passwd/auth-code";
        ApiMuti.REGISTER = getHostByKey(Api.CMS_HOST) + "/api/v1/user/register";
        ApiMuti.USER_CLASS = getHostByKey(Api.CMS_HOST) + "/api/v1/user/class";
        ApiMuti.USER_ROOM = getHostByKey(Api.CMS_HOST) + "/api/v1/class/rooms";
        ApiMuti.ENTER_ROOM = getHostByKey(Api.CMS_HOST) + "/api/v1/enter-room";
        ApiMuti.USER_INFO = getHostByKey(Api.CMS_HOST) + "/api/v1/user-info";
        ApiMuti.RE_PASSWORD = getHostByKey(Api.CMS_HOST) + "/api/v1/retrieve-passwd";
        ApiMuti.CHANGE_PHONE = getHostByKey(Api.CMS_HOST) + "/api/v1/user/mobile";
        ApiMuti.CHANGE_SEX = getHostByKey(Api.CMS_HOST) + "/api/v1/user/sex";
        ApiMuti.CHANGE_BIRTHDAY = getHostByKey(Api.CMS_HOST) + "/api/v1/user/birthday";
        ApiMuti.CHANGE_NICK = getHostByKey(Api.CMS_HOST) + "/api/v1/user/nickname";
        ApiMuti.UPLOAD_IMG = getHostByKey(Api.CMS_HOST) + "/headupload";
        ApiMuti.CHANGE_HEADER = getHostByKey(Api.CMS_HOST) + "/api/v1/user/head-img";
        ApiMuti.CHANGE_OLD_NEW_PASS = getHostByKey(Api.CMS_HOST) + "/api/v1/passwd";
        ApiMuti.GET_UPLOAD_KEY = getHostByKey(Api.CMS_HOST) + "/api/v1/upload-key";
        ApiMuti.ADVICE = getHostByKey(Api.CMS_HOST) + "/simba/feedback";
        ApiMuti.GROUP = getHostByKey(Api.CMS_HOST) + "/api/v1/user/group";
        ApiMuti.GROUP_NEWS = getHostByKey(Api.CMS_HOST) + "/api/v1/appgroupmsg";
        ApiMuti.TEMP_CLASS = getHostByKey(Api.CMS_HOST) + "/api/v1/teacher-tmp-room";
        // The two ad temp room URLs differ only in the type query value, 3 or 4;
        // SAVE_TEMP_LIVE_CLASS is the same path without the query.
        ApiMuti.AD_TEMP_LIVE_CLASS = getHostByKey(Api.CMS_HOST) + "/api/v1/tmp-room?type=3";
        ApiMuti.AD_TEMP_REC_CLASS = getHostByKey(Api.CMS_HOST) + "/api/v1/tmp-room?type=4";
        ApiMuti.SAVE_TEMP_LIVE_CLASS = getHostByKey(Api.CMS_HOST) + "/api/v1/tmp-room";
        ApiMuti.FIND_USERID_BYPHONE = getHostByKey(Api.CMS_HOST) + "/api/v1/mobile/check-user";
        ApiMuti.YUNPAN_GET_GROUP_FILE = getHostByKey(Api.CMS_HOST) + "/groupcloud";
        ApiMuti.YUNPAN_GET_USER_FILE = getHostByKey(Api.CMS_HOST) + "/usercloud";
        ApiMuti.YUNPAN_GET_GROUP_FILE_FOR_PAAS = getHostByKey(Api.CMS_HOST) + "/paasgroupcloud";
        ApiMuti.YUNPAN_GET_USER_FILE_FOR_PAAS = getHostByKey(Api.CMS_HOST) + "/paasusercloud";
        ApiMuti.SELECT_YUNPAN_FILE = getHostByKey(Api.CMS_HOST) + "/docselect";
        ApiMuti.SELECT_YUNPAN_FILE_FOR_PAAS = getHostByKey(Api.CMS_HOST) + "/paasdocselect";
        ApiMuti.STUDENT_TEMP_CLASS = getHostByKey(Api.CMS_HOST) + "/api/v1/student-tmp-room";
        ApiMuti.TEMP_TOOM_INFO = getHostByKey(Api.CMS_HOST) + "/api/v1/tmp-room/userinfo";
        ApiMuti.GET_BIG_CLASS_USERNUM = getHostByKey(Api.CMS_HOST) + "/api/v1/get_user_number";
        ApiMuti.GET_BIG_CLASS_INFO = getHostByKey(Api.CMS_HOST) + "/ris/get_roominfo";
        // The room, chat and WB server-list URLs come in teacher/student pairs from RQS_HOST;
        // getChatUrl chooses between the chat pair.
        ApiMuti.TEA_ROOM_SER_LIST_URL = getHostByKey(Api.RQS_HOST) + "/rqs/trproxy";
        ApiMuti.STU_ROOM_SER_LIST_URL = getHostByKey(Api.RQS_HOST) + "/rqs/srproxy";
        ApiMuti.TEA_CHAT_SER_LIST_URL = getHostByKey(Api.RQS_HOST) + "/rqs/tchatsvr";
        ApiMuti.STU_CHAT_SER_LIST_URL = getHostByKey(Api.RQS_HOST) + "/rqs/schatsvr";
        ApiMuti.TEA_WB_SER_LIST_URL = getHostByKey(Api.RQS_HOST) + "/rqs/twbproxy";
        ApiMuti.STU_WB_SER_LIST_URL = getHostByKey(Api.RQS_HOST) + "/rqs/swbproxy";
        // Ends with a trailing slash and no name after it, unlike the media line URLs, which
        // append a looked-up value after "/android/".
        ApiMuti.VERSION_CONFIG_URL = getHostByKey(Api.CONFIG_HOST) + "/android/";
        ApiMuti.MEDIA_TOKEN_URL = getHostByKey(Api.CMS_HOST) + "/mediaplaytoken";
        ApiMuti.MG_TOKEN_URL = getHostByKey(Api.RQS_HOST) + "/rqs/mgsvr";
        ApiMuti.REQ_COURSE_INFO_URL = getHostByKey(Api.CMS_HOST) + "/api/v1/courseinfo";
        ApiMuti.REPLAYSVR = getHostByKey(Api.RQS_HOST) + "/rqs/replaysvr";

        // The playback, product, report and tips URLs below use their own host keys, so each group
        // can resolve to a different server in the same environment.
        ApiMuti.recordqueryUrl = getHostByKey(Api.CMS_HOST) + "/recordquery";
        ApiMuti.statusqueryUrl = getHostByKey(Api.CMS_HOST) + "/statusquery";
        ApiMuti.downloadStatusUrl = getHostByKey(Api.REPLAYPRO_HOST) + "/downloadstat";
        ApiMuti.REPORT_VOD_PRO = getHostByKey(Api.REPLAYPRO_HOST) + "/replaypro";
        ApiMuti.getProductList = getHostByKey(Api.PRODUCTLIST_HOST) + "/product/productlist";
        ApiMuti.reportEventUrl = getHostByKey(Api.REPORTEVENT_HOST) + "/openapi/eventrp";
        ApiMuti.reportSpeedUrl = getHostByKey(Api.REPORTEVENT_HOST) + "/openapi/speedrp";
        ApiMuti.getTopTipsUrl = getHostByKey(Api.TOPTIP_HOST) + "/toptips";
        ApiMuti.liveConfigUrl = getHostByKey(Api.RQS_HOST) + "/rqs/liveconfig";
        ApiMuti.vodQueryUrl = getHostByKey(Api.VODQUERY_HOST) + "/playbackquerymb";
    }

    /**
     * Code 0, set by names starting with "test", reads T0Url directly; every other code goes
     * through getValueByOnLine. Example: after updateUrlEnv("test"), getHostByKey(Api.CMS_HOST)
     * returns the CMS_HOST entry of T0Url.
     */
    public static String getHostByKey(String key) {
        if (envType == 0) {
            return Api.T0Url.get(key);
        }
        return getValueByOnLine(key);
    }

    /**
     * Gives the same result as getHostByKey(Api.CMS_HOST), repeating its branch instead of calling
     * it.
     */
    public static String getCmsHost() {
        if (envType == 0) {
            return Api.T0Url.get(Api.CMS_HOST);
        }
        return getValueByOnLine(Api.CMS_HOST);
    }

    /**
     * Reached through getHostByKey it never sees code 0, but a direct call while envType is 0
     * falls through to the final SAASUrl return.
     */
    public static String getValueByOnLine(String key) {
        if (ApiMuti.envType == 1) {
            return Api.S0Url.get(key);
        } else if (ApiMuti.envType == 3) {
            return Api.S1Url.get(key);
        } else if (ApiMuti.envType == 2) {
            return Api.SAASUrl.get(key);
        } else if (ApiMuti.envType == 4) {
            return Api.JR1Url.get(key);
        }
        // Fallback for codes outside 1 to 4, the same table as code 2.
        return Api.SAASUrl.get(key);
    }

    /**
     * Prefix match: indexOf(...) == 0 holds only when the string starts with that text, so
     * "master-2" gives 1 and "my-master" does not. Matching is case-sensitive, and a null argument
     * throws NullPointerException.
     */
    public static int getEnvType(String envsString) {
        // No prefix checked here starts another, so the order of the checks does not change the
        // result.
        if (envsString.indexOf("master") == 0) {
            return 1;
        }
        if (envsString.indexOf("S1") == 0) {
            return 3;
        }
        if (envsString.indexOf("JR1") == 0) {
            return 4;
        }
        // Example: "test01" gives 0, so getHostByKey reads T0Url; "Test01" matches no prefix and
        // gives 2.
        if (envsString.indexOf("test") == 0) {
            return 0;
        }
        if (envsString.indexOf("saas") == 0) {
            return 2;
        }
        // Any name matching no prefix gets 2, the same code as a "saas" prefix.
        return 2;
    }
}

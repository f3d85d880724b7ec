/*
 * Collects the HTTP endpoint strings the SDK calls, covering rooms and classes, user accounts,
 * temporary rooms, server-list lookups, config files, cloud files and playback. Each host is
 * passed through HostSetting.url once, when the class loads. The absolute URLs are final strings
 * built from those hosts at that moment. Entries with no host are bare paths that a caller must
 * join to a host itself. Two static methods choose between the teacher and student variants at
 * call time, based on SystemUtils.
 */
package com.dramevel.kooclassandroidmainsdk.data;

import com.dramevel.kooclassandroidcommonmodule.app.HostSetting;
import com.dramevel.kooclassandroidmainsdk.utils.SystemUtils;

public class Api {

    // hosts are declared first so the URLs below are built from initialized values
    private static String CONFIG_HOST = HostSetting.url("https://config.liveroom.example");
    /**
     * Public and not final, so it can be reassigned, but the final URLs below were built from the
     * value held at class load and keep that value.
     */
    public static String ROOM_HOST = HostSetting.url("https://cms.liveroom.example");
    public static String RQS_HOST = HostSetting.url("https://rqs.liveroom.example");
    public static String SERVER_HOST = HostSetting.url("https://cms.liveroom.example");
    public static String USER_HOST = HostSetting.url("https://cms.liveroom.example");
    /**
     * Final, so these two hosts cannot be reassigned at runtime.
     */
    public static final String YUNPAN_HOST = HostSetting.url("https://cms.liveroom.example");
    public static final String OTHER_HOST = HostSetting.url("https://cms.liveroom.example");
    public static boolean isNeibu;

    /**
     * If ROOM_HOST were declared after this line, this concatenation would read it as null and
     * produce "null/api/v1/user/live".
     */
    public static final String USER_LIVE = ROOM_HOST + "/api/v1/user/live";
    public static final String USER_LIVE_INFO = ROOM_HOST + "/api/v1/user/liveinfo";
    public static final String USER_CLASS = ROOM_HOST + "/api/v1/user/class";
    public static final String USER_ROOM = ROOM_HOST + "/api/v1/class/rooms";

    //login
    public static final String LOGIN = "/api/v1/login";
    //register
    public static final String REGISTER = "/api/v1/user/register";
    //auto login
    public static final String AUTO_LOGIN = "/api/v1/auto-login";
    //user_info
    public static final String USER_INFO = "/api/v1/user-info";
    //进教室
    public static final String ENTER_ROOM = ROOM_HOST + "/api/v1/enter-room";

    /**
     * Profile edits mix two forms: nickname, birthday, mobile and sex are bare paths, while head
     * image and password change already include USER_HOST.
     */
    public static final String CHANGE_NICK = "/api/v1/user/nickname";
    public static final String CHANGE_HEADER = USER_HOST + "/api/v1/user/head-img";
    public static final String CHANGE_OLD_NEW_PASS = USER_HOST + "/api/v1/passwd";
    public static final String CHANGE_BIRTHDAY = "/api/v1/user/birthday";
    public static final String CHANGE_PHONE = "/api/v1/user/mobile";
    public static final String CHANGE_SEX = "/api/v1/user/sex";
    public static final String RE_PASSWORD = "/api/v1/retrieve-passwd";

    public static final String GET_UPLOAD_KEY = USER_HOST + "/api/v1/upload-key";
    public static final String ADVICE = USER_HOST + "/simba/feedback";
    //get group
    public static final String GROUP = ROOM_HOST + "/api/v1/user/group";
    //group_news
    public static final String GROUP_NEWS = ROOM_HOST + "/api/v1/appgroupmsg";
    //login auth_code
    public static final String LOGIN_AUTH_CODE = "/api/v1/login/auth-code";
    //register auth_code
    public static final String REG_AUTH_CODE = "/api/v1/register/auth-code";
    //change phone auth_code
    public static final String CHANGE_PHONE_AUTH_CODE = "/api/v1/user/mobile/auth-code";
    //get pass auth_code
    public static final String GET_PASS_AUTH_CODE = "/api/v1/retrieve-passwd/auth-code";

    public static final String TEMP_CLASS = ROOM_HOST + "/api/v1/teacher-tmp-room";
    /**
     * The type parameter is built in (3 here, 4 on the next line), so any further parameter must
     * be appended with & rather than ?. SAVE_TEMP_LIVE_CLASS is the same path without it.
     */
    public static final String AD_TEMP_LIVE_CLASS = ROOM_HOST + "/api/v1/tmp-room?type=3";
    public static final String AD_TEMP_REC_CLASS = ROOM_HOST + "/api/v1/tmp-room?type=4";
    public static final String SAVE_TEMP_LIVE_CLASS = ROOM_HOST + "/api/v1/tmp-room";
    public static final String FIND_USERID_BYPHONE = USER_HOST + "/api/v1/mobile/check-user";
    public static final String STUDENT_TEMP_CLASS = ROOM_HOST + "/api/v1/student-tmp-room";
    public static final String TEMP_TOOM_INFO = ROOM_HOST + "/api/v1/tmp-room/userinfo";

    public static final String GET_BIG_CLASS_USERNUM = ROOM_HOST + "/api/v1/get_user_number";
    public static final String GET_BIG_CLASS_INFO = ROOM_HOST + "/ris/get_roominfo";

    //================获取聊天和教室的服务器地址=======================
    public static final String TEA_ROOM_SER_LIST_URL = RQS_HOST + "/rqs/trproxy";
    /**
     * Each student list pairs with a teacher list on RQS_HOST, and getChatUrl chooses between the
     * chat pair at call time.
     */
    public static final String STU_ROOM_SER_LIST_URL = RQS_HOST + "/rqs/srproxy";
    public static final String TEA_CHAT_SER_LIST_URL = RQS_HOST + "/rqs/tchatsvr";
    public static final String STU_CHAT_SER_LIST_URL = RQS_HOST + "/rqs/schatsvr";
    public static final String TEA_WB_SER_LIST_URL = RQS_HOST + "/rqs/twbproxy";
    public static final String STU_WB_SER_LIST_URL = RQS_HOST + "/rqs/swbproxy";
    //================获取版本信息和线路信息=======================
    public static final String VERSION_CONFIG_URL = CONFIG_HOST + "/android/";
    public static final String STU_MEDIALINES_CONFIG_URL = CONFIG_HOST + "/android/StuMediaLine.json";
    public static final String TEA_MEDIALINES_CONFIG_URL = CONFIG_HOST + "/android/TeaMediaLine.json";

    public static final String MEDIA_TOKEN_URL = ROOM_HOST + "/mediaplaytoken";
    public static final String MG_TOKEN_URL = RQS_HOST + "/rqs/mgsvr";
    public static final String REQ_COURSE_INFO_URL = ROOM_HOST + "/api/v1/courseinfo";
    //====================yunpan file===============
    public static final String SELECT_YUNPAN_FILE = YUNPAN_HOST + "/docselect";
    public static final String YUNPAN_GET_USER_FILE = YUNPAN_HOST + "/usercloud";
    public static final String YUNPAN_GET_GROUP_FILE = YUNPAN_HOST + "/groupcloud";
    public static final String UPLOAD_IMG = YUNPAN_HOST + "/headupload";
    //====================回放与下载===============
    /**
     * 1 asks the server for the playback lines; any other value plays from recordqueryUrl alone.
     */
    public static int envType = 1;
    public static final String recordqueryUrl = ROOM_HOST + "/recordquery";
    public static final String statusqueryUrl = ROOM_HOST + "/statusquery";
    public static final String vodQueryUrl = SERVER_HOST + "/playbackquerymb";
    public static final String downloadStatusUrl = SERVER_HOST + "/downloadstat";
    public static final String REPORT_VOD_PRO = SERVER_HOST + "/replaypro";
    /**
     * Built on CONFIG_HOST like the media-line JSON files, not on ROOM_HOST as recordqueryUrl is.
     */
    public static final String playbacklineUrl = CONFIG_HOST + "/android/PlayMediaLine.json";

    /**
     * A user type of 1 gets the teacher temporary-room list; every other value, including 0 or any
     * unknown type, falls through to the student list.
     */
    public static final String getTempListUrl() {
        if (SystemUtils.getUserType() == 1)
            return TEMP_CLASS;
        else
            return STUDENT_TEMP_CLASS;
    }

    /**
     * Checked on every call rather than cached, so the result follows what SystemUtils reports at
     * that moment: a student gets the schatsvr list and anyone else the tchatsvr list.
     */
    public static String getChatUrl() {
        if (SystemUtils.isStudent()) {
            return Api.STU_CHAT_SER_LIST_URL;
        } else {
            return Api.TEA_CHAT_SER_LIST_URL;
        }
    }


}

package com.dramevel.kooclassandroidmainsdk.data;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.dramevel.kooclassandroidcommonmodule.net.RestClient;
import com.dramevel.kooclassandroidcommonmodule.net.calback.IError;
import com.dramevel.kooclassandroidcommonmodule.net.calback.IFailure;
import com.dramevel.kooclassandroidcommonmodule.net.calback.ISuccess;
import com.dramevel.kooclassandroidmainsdk.bean.Course;
import com.dramevel.kooclassandroidmainsdk.utils.SystemUtils;
import com.dramevel.kooclassandroidmainsdk.utils.json.ResponseParse;

/**
 * The main SDK's server calls. Each reports to its listener on the main thread: onSuccess with
 * the value named at the method, or onError with the reply's code and message (a non-zero code,
 * an HTTP error, or -1 "网络异常" when the server cannot be reached).
 */
public class ApiUtils {

    public interface ApiUtilsListener {
        void onSuccess(Object data);

        void onError(int code, String msg);
    }

    /** What a call hands on from a code-0 reply. */
    private interface Reply {
        Object read(String response);
    }

    private static ISuccess ok(final Reply reply, final ApiUtilsListener listener) {
        return new ISuccess() {
            @Override
            public void onSuccess(String response) {
                int code = ResponseParse.getCode(response);
                if (code != 0) {
                    listener.onError(code, ResponseParse.getMsg(response));
                    return;
                }
                Object data;
                try {
                    data = reply.read(response);
                } catch (Exception e) {
                    listener.onError(-2, "数据错误");
                    return;
                }
                listener.onSuccess(data);
            }
        };
    }

    private static IError error(final ApiUtilsListener listener) {
        return new IError() {
            @Override
            public void onError(int code, String msg) {
                listener.onError(code, msg);
            }
        };
    }

    private static IFailure failure(final ApiUtilsListener listener) {
        return new IFailure() {
            @Override
            public void onFailure() {
                listener.onError(-1, "网络异常");
            }
        };
    }

    private static final Reply WHOLE = new Reply() {
        @Override
        public Object read(String response) {
            return response;
        }
    };

    /**
     * Signs in again with the kept session; on success the user's id is set and onSuccess gets
     * the reply's data object.
     */
    public static void autoLogin(Context context, ApiUtilsListener listener) {
        RestClient.builder().url(Api.AUTO_LOGIN)
                .success(ok(new Reply() {
            @Override
            public Object read(String response) {
                JSONObject data = ResponseParse.getDataObj(response);
                UserInfoManager.getInstance().setUserId(data.getString("user_id"));
                return data;
            }
        }, listener))
                .error(error(listener)).failure(failure(listener))
                .build().post();
    }

    /** The user's courses; onSuccess gets the whole reply, as CourseListConverter reads it. */
    public static void getCourseList(ApiUtilsListener listener) {
        RestClient.builder().url(Api.USER_CLASS).params("user_type", SystemUtils.getUserType())
                .success(ok(WHOLE, listener))
                .error(error(listener)).failure(failure(listener))
                .build().get();
    }

    /** The course a session belongs to; onSuccess gets a Course. */
    public static void reqCourseInfo(String roomId, String groupId, ApiUtilsListener listener) {
        RestClient.builder().url(Api.REQ_COURSE_INFO_URL).params("class_id", roomId).params("group_id", groupId)
                .success(ok(new Reply() {
            @Override
            public Object read(String response) {
                JSONObject data = ResponseParse.getDataObj(response);
                return new Course(data.getString("class_id"), data.getString("class_name"), data.getString("class_cover"));
            }
        }, listener))
                .error(error(listener)).failure(failure(listener))
                .build().get();
    }

    /** The session's token (for a download or a playback); onSuccess gets the token text. */
    public static void requeryToken(String classId, String roomId, String groupId, int userType, ApiUtilsListener listener) {
        RestClient.builder().url(Api.ENTER_ROOM)
                .params("room_id", classId)
                .params("class_id", roomId)
                .params("group_id", groupId)
                .params("user_type", userType)
                .success(ok(new Reply() {
            @Override
            public Object read(String response) {
                return ResponseParse.getDataObj(response).getString("token");
            }
        }, listener))
                .error(error(listener)).failure(failure(listener))
                .build().get();
    }

    /**
     * Asks the server to send a verification code to the phone. onSuccess gets the whole reply
     * text, whatever its code; onError only when no reply came.
     */
    public static void reqCode(String url, String areaCode, String phone, final ApiUtilsListener listener) {
        RestClient.builder().url(url)
                .params("area_code", areaCode)
                .params("mobile", phone)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        listener.onSuccess(response);
                    }
                })
                .error(error(listener)).failure(failure(listener))
                .build()
                .post();
    }

    /** A big class's title and times; onSuccess gets the whole reply text. */
    public static void getBigRoomInfo(String token, ApiUtilsListener listener) {
        RestClient.builder().url(Api.GET_BIG_CLASS_INFO).params("token", token)
                .success(ok(WHOLE, listener))
                .error(error(listener)).failure(failure(listener))
                .build().get();
    }

    /** How many users are in the room now; onSuccess gets an Integer. */
    public static void getRoomUserNum(String token, ApiUtilsListener listener) {
        RestClient.builder().url(Api.GET_BIG_CLASS_USERNUM).params("token", token)
                .success(ok(new Reply() {
            @Override
            public Object read(String response) {
                return ResponseParse.getDataObj(response).getInteger("num");
            }
        }, listener))
                .error(error(listener)).failure(failure(listener))
                .build().get();
    }

    /** The play url of a cloud-disk media file (URL-encoded); onSuccess gets the url text. */
    public static void reqMediaUrl(String mediaId, ApiUtilsListener listener) {
        RestClient.builder().url(Api.MEDIA_TOKEN_URL).params("media_id", mediaId)
                .success(ok(new Reply() {
            @Override
            public Object read(String response) {
                return ResponseParse.getDataObj(response).getString("url");
            }
        }, listener))
                .error(error(listener)).failure(failure(listener))
                .build().get();
    }

    /** Puts a cloud-disk document on the class's board; onSuccess gets the whole reply text. */
    public static void selectYunPanFile(String fileId, String token, String groupId, String docName, ApiUtilsListener listener) {
        RestClient.builder().url(Api.SELECT_YUNPAN_FILE)
                .params("file_id", fileId)
                .params("token", token)
                .params("group_id", groupId)
                .params("doc_name", docName)
                .success(ok(WHOLE, listener))
                .error(error(listener)).failure(failure(listener))
                .build().post();
    }

    /** Posts the form (name, value, name, value ...) to the url; onSuccess gets the whole reply. */
    public static void postForm(String url, ApiUtilsListener listener, Object... form) {
        RestClient.RestClientBuilder builder = RestClient.builder().url(url);
        for (int i = 0; i + 1 < form.length; i += 2) {
            builder.params((String) form[i], form[i + 1]);
        }
        builder.success(ok(WHOLE, listener))
                .error(error(listener)).failure(failure(listener))
                .build().post();
    }
}

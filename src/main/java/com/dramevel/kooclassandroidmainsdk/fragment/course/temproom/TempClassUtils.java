/*
 * Sends one GET per call to Api.getTempListUrl(). For a code-0 reply the listener's onResult gets
 * the sorted rooms. Otherwise onError gets the server's code and message, the HTTP error's code
 * and message, or -1 "网络异常" when no reply came. Parsing is shared with the home calendar through
 * RoomListManager.parseRooms.
 */
package com.dramevel.kooclassandroidmainsdk.fragment.course.temproom;

import com.dramevel.kooclassandroidcommonmodule.net.RestClient;
import com.dramevel.kooclassandroidcommonmodule.net.calback.IError;
import com.dramevel.kooclassandroidcommonmodule.net.calback.IFailure;
import com.dramevel.kooclassandroidcommonmodule.net.calback.ISuccess;
import com.dramevel.kooclassandroidmainsdk.bean.RoomBean;
import com.dramevel.kooclassandroidmainsdk.data.Api;
import com.dramevel.kooclassandroidmainsdk.fragment.Home.RoomListManager;
import com.dramevel.kooclassandroidmainsdk.utils.json.ResponseParse;

import java.util.Collections;
import java.util.List;

/**
 * Fetches the user's temporary rooms (Api.getTempListUrl(): the teacher's or the student's
 * list), as sessions in the home list's shape, sorted by begin.
 */
public class TempClassUtils {

    public interface OnTempClassUtilsListener {
        void onResult(List<RoomBean> data);

        /**
         * Part of the listener, but getTempClassList never calls it.
         */
        void onCheckNew(String classID);

        void onError(int errorCode, String errorMsg);
    }

    public void getTempClassList(final OnTempClassUtilsListener listener) {
        RestClient.builder().url(Api.getTempListUrl())
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        int code = ResponseParse.getCode(response);
                        if (code != 0) {
                            listener.onError(code, ResponseParse.getMsg(response));
                            return;
                        }
                        // Rooms come in the home list's shape, with classId taken from room_id. A
                        // reply with no data array gives an empty list, so onResult can get an
                        // empty list but never null.
                        List<RoomBean> rooms = RoomListManager.parseRooms(response);
                        Collections.sort(rooms);
                        listener.onResult(rooms);
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        listener.onError(code, msg);
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        // The same code and text ApiUtils gives for an unreachable server.
                        listener.onError(-1, "网络异常");
                    }
                })
                .build()
                .get();
    }
}

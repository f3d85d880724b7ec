package com.dramevel.kooclassandroidcommonmodule.api;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.dramevel.kooclassandroidcommonmodule.lines.Line;
import com.dramevel.kooclassandroidcommonmodule.net.RestClient;
import com.dramevel.kooclassandroidcommonmodule.net.calback.IError;
import com.dramevel.kooclassandroidcommonmodule.net.calback.IFailure;
import com.dramevel.kooclassandroidcommonmodule.net.calback.ISuccess;

import java.util.ArrayList;
import java.util.List;

/**
 * Fetches the server lists (room, board, chat, media signalling) and the media line files, and
 * turns them into Lines. A server list reply is {"code":0,"msg":"..","data":["ip:port", ...]};
 * a media line file is {"mediaLine":[{"key","title","push","pull","default"}, ...]}.
 * The listener runs on the main thread.
 */
public class CommonApiUtils {

    public interface ApiUtilsListener {
        void onSuccess(Object obj);

        void onError(int code, String msg);
    }

    /** The server list of url as a List of Lines (ip and port). */
    public static void reqRoomServerList(String url, final ApiUtilsListener listener) {
        getServerList(url, new ApiUtilsListener() {
            @Override
            public void onSuccess(Object obj) {
                List<Line> lines = formatServer((String) obj);
                if (lines.isEmpty()) {
                    listener.onError(-1, "没有可用的服务器");
                } else {
                    listener.onSuccess(lines);
                }
            }

            @Override
            public void onError(int code, String msg) {
                listener.onError(code, msg);
            }
        });
    }

    /** The server list reply of url as text, once its code is 0. */
    public static void getServerList(String url, final ApiUtilsListener listener) {
        request(url, new ISuccess() {
            @Override
            public void onSuccess(String response) {
                JSONObject reply;
                try {
                    reply = JSON.parseObject(response);
                } catch (JSONException e) {
                    reply = null;
                }
                if (reply == null) {
                    listener.onError(-1, "服务器列表格式错误");
                } else if (reply.getIntValue("code") != 0) {
                    listener.onError(reply.getIntValue("code"), reply.getString("msg"));
                } else {
                    listener.onSuccess(response);
                }
            }
        }, listener);
    }

    /** The media lines of a line file, in its order, its default line selected. */
    public static void reqTeaMediaLineServerList(String url, final ApiUtilsListener listener) {
        request(url, new ISuccess() {
            @Override
            public void onSuccess(String response) {
                List<Line> lines = new ArrayList<>();
                try {
                    JSONArray array = JSON.parseObject(response).getJSONArray("mediaLine");
                    for (int i = 0; array != null && i < array.size(); i++) {
                        JSONObject item = array.getJSONObject(i);
                        Line line = Line.mediaLine(item.getString("key"), item.getString("title"),
                                item.getString("push"), item.getString("pull"));
                        line.setSelect(item.getBooleanValue("default"));
                        lines.add(line);
                    }
                } catch (RuntimeException e) {
                    lines.clear();
                }
                if (lines.isEmpty()) {
                    listener.onError(-1, "没有可用的媒体线路");
                } else {
                    listener.onSuccess(lines);
                }
            }
        }, listener);
    }

    /** Lines reached at ip and port (room, board, replay servers). */
    public static List<Line> formatServer(String response) {
        return format(response, false);
    }

    /** Lines of servers reached by a url built from the ip (chat, media signalling). */
    public static List<Line> formatChatServer(String response) {
        return format(response, true);
    }

    public static List<Line> formatMediaServer(String response) {
        return formatChatServer(response);
    }

    private static List<Line> format(String response, boolean web) {
        List<Line> lines = new ArrayList<>();
        JSONArray data = JSON.parseObject(response).getJSONArray("data");
        for (int i = 0; data != null && i < data.size(); i++) {
            String id = String.valueOf(i + 1);
            String address = data.getString(i);
            lines.add(web ? Line.webLine(id, address) : Line.serverLine(id, address));
        }
        return lines;
    }

    private static void request(String url, ISuccess success, final ApiUtilsListener listener) {
        RestClient.builder()
                .url(url)
                .success(success)
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        listener.onError(code, msg);
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        listener.onError(-1, "网络异常");
                    }
                })
                .build()
                .get();
    }
}

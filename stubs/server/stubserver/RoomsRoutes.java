/*
 * Registers six handlers on the given HttpServer that read request parameters and the shared maps
 * and lists in StubData. Room info, user count and document selection look the token up in
 * StubData.TOKENS. The two folder routes only need a non-blank token, then filter CLOUD_FILES by
 * owner and parent, where a missing parent_id means the top level. Document selection also needs a
 * teacher token and a doc file, and hands it to StubData.boardServer, which must be set first.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Stand-in for the backend's room services that the rooms call: the teachers' cloud disk
 * (/usercloud, /groupcloud: the files of one folder), the play url of a cloud media file
 * (/mediaplaytoken, URL-encoded as the rooms decode it), a big class's title, times and teachers
 * (/ris/get_roominfo, from the room token enter-room issued), how many users are in the class
 * (/api/v1/get_user_number, from the room server) and a cloud document put on the class's board
 * (/docselect, to the board server). Every call carries the user's token.
 */
public final class RoomsRoutes {

    private RoomsRoutes() {
    }

    public static void register(HttpServer http) {
        http.route("/usercloud", new HttpServer.Route() {
            @Override
            public HttpServer.Response handle(HttpServer.Request request) {
                return folder(request, "user:" + request.param("teacher_id"));
            }
        });
        http.route("/groupcloud", new HttpServer.Route() {
            @Override
            public HttpServer.Response handle(HttpServer.Request request) {
                return folder(request, "group:" + request.param("group_id"));
            }
        });
        http.route("/ris/get_roominfo", new HttpServer.Route() {
            @Override
            public HttpServer.Response handle(HttpServer.Request request) {
                return roomInfo(request);
            }
        });
        http.route("/api/v1/get_user_number", new HttpServer.Route() {
            @Override
            public HttpServer.Response handle(HttpServer.Request request) {
                StubData.Token token = StubData.TOKENS.get(String.valueOf(request.param("token")));
                if (token == null) {
                    return HttpServer.Response.error(401, "token invalid");
                }
                JSONObject data = new JSONObject();
                data.put("num", StubData.roomServer.userCount(token.lesson.id));
                return HttpServer.Response.ok(data);
            }
        });
        http.route("/docselect", new HttpServer.Route() {
            @Override
            public HttpServer.Response handle(HttpServer.Request request) {
                StubData.Token token = StubData.TOKENS.get(String.valueOf(request.param("token")));
                JSONObject file = StubData.cloudFile(String.valueOf(request.param("file_id")));
                if (token == null || token.userType != 1) {
                    return HttpServer.Response.error(403, "no power");
                }
                if (file == null || !"doc".equals(file.getString("type"))) {
                    return HttpServer.Response.error(404, "document not found");
                }
                StubData.boardServer.addDoc(token.lesson.id, file.getString("id"), file.getIntValue("pageCount"),
                        file.getString("bkFile"), file.getString("type"), file.getString("name"));
                return HttpServer.Response.ok(new JSONObject());
            }
        });
        http.route("/mediaplaytoken", new HttpServer.Route() {
            @Override
            public HttpServer.Response handle(HttpServer.Request request) throws Exception {
                JSONObject file = StubData.cloudFile(String.valueOf(request.param("media_id")));
                if (file == null || file.getString("url") == null) {
                    return HttpServer.Response.error(404, "media not found");
                }
                JSONObject data = new JSONObject();
                data.put("url", URLEncoder.encode(file.getString("url"), "UTF-8"));
                return HttpServer.Response.ok(data);
            }
        });
    }

    private static HttpServer.Response roomInfo(HttpServer.Request request) {
        StubData.Token token = StubData.TOKENS.get(String.valueOf(request.param("token")));
        if (token == null) {
            return HttpServer.Response.error(401, "token invalid");
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        StringBuilder teachers = new StringBuilder();
        for (String id : token.lesson.course.teacherIds) {
            StubData.User teacher = StubData.USERS.get(id);
            teachers.append(teachers.length() == 0 ? "" : ",").append(teacher == null ? id : teacher.nick);
        }
        JSONObject data = new JSONObject(true);
        data.put("title", token.lesson.name);
        data.put("begintime", format.format(new Date(token.lesson.begin)));
        data.put("endtime", format.format(new Date(token.lesson.end)));
        data.put("teacherinfo", teachers.toString());
        return HttpServer.Response.ok(data);
    }

    private static HttpServer.Response folder(HttpServer.Request request, String owner) {
        String token = request.param("token");
        if (token == null || token.trim().isEmpty()) {
            return HttpServer.Response.error(401, "token required");
        }
        String parent = request.param("parent_id") == null ? "" : request.param("parent_id");
        JSONArray files = new JSONArray();
        for (JSONObject file : StubData.CLOUD_FILES) {
            if (owner.equals(file.getString("owner")) && parent.equals(file.getString("parent"))) {
                files.add(file);
            }
        }
        return HttpServer.Response.ok(files);
    }
}

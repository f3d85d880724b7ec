package stubserver;

import com.alibaba.fastjson.JSONObject;

/**
 * Stand-in for the backend's server-list service (rqs) and the media line files (config host):
 * each list answers the addresses StubData holds for it, {"code":0,"msg":"ok","data":["ip:port"]};
 * the line files answer {"mediaLine":[...]}.
 */
public final class ServerListRoutes {

    private ServerListRoutes() {
    }

    public static void register(HttpServer http) {
        list(http, "/rqs/trproxy", StubData.ROOM_LINES);
        list(http, "/rqs/srproxy", StubData.ROOM_LINES);
        list(http, "/rqs/twbproxy", StubData.BOARD_LINES);
        list(http, "/rqs/swbproxy", StubData.BOARD_LINES);
        list(http, "/rqs/tchatsvr", StubData.CHAT_LINES);
        list(http, "/rqs/schatsvr", StubData.CHAT_LINES);
        list(http, "/rqs/replaysvr", StubData.REPLAY_LINES);
        http.route("/rqs/mgsvr", new HttpServer.Route() {
            @Override
            public HttpServer.Response handle(HttpServer.Request request) {
                // The signalling servers are given to a class member only: the call carries its token.
                String token = request.param("token");
                if (token == null || token.trim().isEmpty()) {
                    return HttpServer.Response.error(401, "token required");
                }
                return HttpServer.Response.ok(StubData.lines(StubData.MG_LINES));
            }
        });
        HttpServer.Route mediaLines = new HttpServer.Route() {
            @Override
            public HttpServer.Response handle(HttpServer.Request request) {
                JSONObject reply = new JSONObject(true);
                reply.put("mediaLine", StubData.MEDIA_LINES);
                return HttpServer.Response.json(reply);
            }
        };
        http.route("/android/StuMediaLine.json", mediaLines);
        http.route("/android/TeaMediaLine.json", mediaLines);
    }

    private static void list(HttpServer http, String path, final String list) {
        http.route(path, new HttpServer.Route() {
            @Override
            public HttpServer.Response handle(HttpServer.Request request) {
                return HttpServer.Response.ok(StubData.lines(list));
            }
        });
    }
}

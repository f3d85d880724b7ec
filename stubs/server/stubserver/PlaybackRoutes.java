/*
 * Registers the recorded-class routes on an HttpServer. Each query looks its token up in
 * StubData.TOKENS and answers from the StubData records, titles and progress. The clip URLs it
 * builds name the request's Host, so that the /vod/ prefix route, with its Range handling, serves
 * them.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

/**
 * Stand-in for the backend's recorded-class services, answering from the records StubData holds:
 * the line query (/playbackquerymb, a body encoded as the client decodes it: every byte of the
 * JSON plus 81, in Base64), the record query (/recordquery and its media list), the viewer's
 * progress (/replaypro reports, /statusquery answers in seconds) and the clip files
 * (/vod/{line}/{classId}/{index}.mp4, with HTTP Range). The queries take a room token that the
 * enter-room service issued (StubData.TOKENS): its lesson is the class, its user the viewer.
 */
public final class PlaybackRoutes {

    /** The lines every record is served on; the first is the default. */
    public static final String[] LINES = {"line1", "line2"};

    private PlaybackRoutes() {
    }

    public static void register(HttpServer http) {
        http.route("/playbackquerymb", new HttpServer.Route() {
            @Override
            public HttpServer.Response handle(HttpServer.Request request) {
                StubData.Token token = StubData.TOKENS.get(String.valueOf(request.param("token")));
                if (token == null) {
                    return HttpServer.Response.status(403);
                }
                String classId = token.lesson.id;
                JSONArray lines = new JSONArray();
                if (StubData.RECORDS.containsKey(classId)) {
                    for (int i = 0; i < LINES.length; i++) {
                        JSONObject line = mediaList(request, LINES[i], classId);
                        line.put("line", LINES[i]);
                        line.put("default", i == 0 ? "true" : "false");
                        lines.add(line);
                    }
                }
                JSONObject reply = new JSONObject(true);
                reply.put("lines", lines);
                byte[] bytes = reply.toJSONString().getBytes(StandardCharsets.UTF_8);
                for (int i = 0; i < bytes.length; i++) {
                    bytes[i] = (byte) (bytes[i] + 81);
                }
                return HttpServer.Response.text("text/plain", Base64.getEncoder().encodeToString(bytes));
            }
        });
        http.route("/recordquery", new HttpServer.Route() {
            @Override
            public HttpServer.Response handle(HttpServer.Request request) {
                StubData.Token token = StubData.TOKENS.get(String.valueOf(request.param("token")));
                String classId = token == null ? null : token.lesson.id;
                if (classId == null || !StubData.RECORDS.containsKey(classId)) {
                    return HttpServer.Response.error(0, "没有回放");
                }
                JSONObject reply = new JSONObject(true);
                reply.put("code", 1);
                reply.put("urlMedia", base(request) + "/vod/media/" + classId + ".json");
                return HttpServer.Response.json(reply);
            }
        });
        http.routePrefix("/vod/", new HttpServer.Route() {
            @Override
            public HttpServer.Response handle(HttpServer.Request request) {
                String[] parts = request.path.substring("/vod/".length()).split("/");
                if (parts.length == 2 && parts[0].equals("media") && parts[1].endsWith(".json")) {
                    String classId = parts[1].substring(0, parts[1].length() - ".json".length());
                    return StubData.RECORDS.containsKey(classId)
                            ? HttpServer.Response.json(mediaList(request, LINES[0], classId)) : HttpServer.Response.status(404);
                }
                List<StubData.Clip> clips = parts.length == 3 && Arrays.asList(LINES).contains(parts[0])
                        ? StubData.RECORDS.get(parts[1]) : null;
                int index = clips == null ? -1 : Integer.parseInt(parts[2].replace(".mp4", ""));
                if (index < 0 || index >= clips.size()) {
                    return HttpServer.Response.status(404);
                }
                return file(request, clips.get(index).bytes);
            }
        });
        http.route("/replaypro", new HttpServer.Route() {
            @Override
            public HttpServer.Response handle(HttpServer.Request request) {
                StubData.Token token = StubData.TOKENS.get(String.valueOf(request.param("token")));
                if (token == null) {
                    return HttpServer.Response.status(403);
                }
                StubData.VOD_PROGRESS.put(token.user.id + "|" + token.lesson.id, Long.parseLong(request.param("ts")));
                return HttpServer.Response.json("{\"code\":1}");
            }
        });
        http.route("/statusquery", new HttpServer.Route() {
            @Override
            public HttpServer.Response handle(HttpServer.Request request) {
                StubData.Token token = StubData.TOKENS.get(String.valueOf(request.param("token")));
                Long ts = token == null ? null : StubData.VOD_PROGRESS.get(token.user.id + "|" + token.lesson.id);
                if (ts == null) {
                    return HttpServer.Response.error(0, "没有观看记录");
                }
                return HttpServer.Response.json("{\"code\":1,\"ts\":" + ts / 1000 + "}");
            }
        });
    }

    /** {"title","data":[{"cdn_url","duration"(s),"size"}]} of the class on that line. */
    private static JSONObject mediaList(HttpServer.Request request, String line, String classId) {
        JSONArray data = new JSONArray();
        List<StubData.Clip> clips = StubData.RECORDS.get(classId);
        for (int i = 0; i < clips.size(); i++) {
            JSONObject clip = new JSONObject(true);
            clip.put("cdn_url", base(request) + "/vod/" + line + "/" + classId + "/" + i + ".mp4");
            clip.put("duration", clips.get(i).durationSec);
            clip.put("size", clips.get(i).bytes.length);
            data.add(clip);
        }
        JSONObject list = new JSONObject(true);
        list.put("title", StubData.RECORD_TITLES.get(classId));
        list.put("data", data);
        return list;
    }

    /** The whole file, or the part a "Range: bytes=a-b" (or "a-") header asks for. */
    public static HttpServer.Response file(HttpServer.Request request, byte[] bytes) {
        HttpServer.Response response = HttpServer.Response.status(200);
        response.contentType = "video/mp4";
        response.headers.put("Accept-Ranges", "bytes");
        String range = request.header("Range");
        int from = 0;
        int to = bytes.length - 1;
        if (range != null && range.startsWith("bytes=")) {
            // Only a single "first-last" or "first-" range is taken here, whereas HTTP also allows
            // a suffix range "bytes=-N" (the last N bytes) and a comma-separated list of ranges.
            String[] ends = range.substring("bytes=".length()).split("-", -1);
            from = Integer.parseInt(ends[0].trim());
            if (!ends[1].trim().isEmpty()) {
                to = Math.min(to, Integer.parseInt(ends[1].trim()));
            }
            if (from > to) {
                response.status = 416;
                response.headers.put("Content-Range", "bytes */" + bytes.length);
                return response;
            }
            response.status = 206;
            response.headers.put("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length);
        }
        response.body = Arrays.copyOfRange(bytes, from, to + 1);
        return response;
    }

    private static String base(HttpServer.Request request) {
        return "http://" + request.header("Host");
    }
}

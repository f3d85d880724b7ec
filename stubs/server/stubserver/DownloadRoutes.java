package stubserver;

import com.alibaba.fastjson.JSONObject;
import com.dramevel.kooclassandroidcommonmodule.app.HostSetting;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the download-status service (/downloadstat: the bytes a download token fetched,
 * summed per token; code 1 is success, as in the other replay services) and for the app's
 * version files on the config host (/android/stu_update.json, /android/tea_update.json: the last
 * version published in each).
 */
public final class DownloadRoutes {

    public static final String STU_UPDATE = "stu_update.json";
    public static final String TEA_UPDATE = "tea_update.json";

    private static final Map<String, Long> REPORTED = new ConcurrentHashMap<>();
    private static final Map<String, JSONObject> VERSIONS = new ConcurrentHashMap<>();
    private static final Map<String, Integer> VERSION_READS = new ConcurrentHashMap<>();

    private DownloadRoutes() {
    }

    public static void register(HttpServer http) {
        http.route("/downloadstat", request -> {
            String token = request.param("token");
            String bytes = request.param("bytes");
            if (token == null || token.isEmpty() || bytes == null || !bytes.matches("\\d+")) {
                return HttpServer.Response.error(0, "token and bytes required");
            }
            REPORTED.merge(token, Long.parseLong(bytes), Long::sum);
            return HttpServer.Response.json("{\"code\":1}");
        });
        for (final String file : new String[]{STU_UPDATE, TEA_UPDATE}) {
            http.route("/android/" + file, request -> {
                VERSION_READS.merge(file, 1, Integer::sum);
                JSONObject version = VERSIONS.get(file);
                return version == null ? HttpServer.Response.status(404) : HttpServer.Response.json(version);
            });
        }
    }

    /** Publishes a version in a version file; the apk is named after the version. */
    public static void publishVersion(String file, int versionCode, String versionName, String content) {
        JSONObject version = new JSONObject(true);
        version.put("versionCode", versionCode);
        version.put("versionName", versionName);
        version.put("url", "http://" + System.getProperty(HostSetting.PROPERTY, StubServers.DEFAULT_HOST)
                + "/android/app-" + versionName + ".apk");
        version.put("content", content);
        VERSIONS.put(file, version);
    }

    /** How many times a version file was read. */
    public static int versionReads(String file) {
        Integer reads = VERSION_READS.get(file);
        return reads == null ? 0 : reads;
    }

    /** The bytes reported for a token so far. */
    public static long reportedBytes(String token) {
        Long bytes = REPORTED.get(token);
        return bytes == null ? 0 : bytes;
    }
}

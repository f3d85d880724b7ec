package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The shared state of the stand-in servers (stand-in for the backend's data). Each area adds the
 * members its routes and servers keep here.
 */
public final class StubData {

    private StubData() {
    }

    // common (server lists): the addresses ("ip:port") of the running stand-in servers, per list.
    // Whoever starts a server fills its list: setLines(ROOM_LINES, "127.0.0.1:" + port).

    /** /rqs/trproxy, /rqs/srproxy: the room servers (TCP, netlib frames). */
    public static final String ROOM_LINES = "room";
    /** /rqs/twbproxy, /rqs/swbproxy: the board servers (TCP). */
    public static final String BOARD_LINES = "board";
    /** /rqs/tchatsvr, /rqs/schatsvr: the chat servers (wss://ip:port/chat). */
    public static final String CHAT_LINES = "chat";
    /** /rqs/mgsvr?token=..: the media signalling servers (ws(s)://ip:port/chat). */
    public static final String MG_LINES = "mg";
    /** /rqs/replaysvr: the playback room servers (TCP). */
    public static final String REPLAY_LINES = "replay";

    private static final Map<String, List<String>> LINES = new ConcurrentHashMap<>();

    public static void setLines(String list, String... addresses) {
        LINES.put(list, new CopyOnWriteArrayList<>(Arrays.asList(addresses)));
    }

    public static List<String> lines(String list) {
        List<String> lines = LINES.get(list);
        return lines == null ? new ArrayList<String>() : lines;
    }

    /**
     * The media lines of /android/StuMediaLine.json and TeaMediaLine.json: a stream is pushed to
     * push + name and pulled from pull + name; the default line is selected first.
     */
    public static final List<JSONObject> MEDIA_LINES = new CopyOnWriteArrayList<>();

    public static void addMediaLine(String key, String title, String push, String pull, boolean isDefault) {
        JSONObject line = new JSONObject(true);
        line.put("key", key);
        line.put("title", title);
        line.put("push", push);
        line.put("pull", pull);
        line.put("default", isDefault);
        MEDIA_LINES.add(line);
    }

    // rooms (cloud disk): the teachers' and groups' files, {"id","name","type":"folder|doc|video|
    // audio","duration","owner":"user:<teacher id>|group:<group id>","parent":"<folder id or empty>",
    // "url"(media),"pageCount","bkFile"(documents)}.
    public static final List<JSONObject> CLOUD_FILES = new CopyOnWriteArrayList<>();

    public static JSONObject addCloudFile(String owner, String parent, String id, String name, String type) {
        JSONObject file = new JSONObject(true);
        file.put("id", id);
        file.put("name", name);
        file.put("type", type);
        file.put("owner", owner);
        file.put("parent", parent);
        CLOUD_FILES.add(file);
        return file;
    }

    public static JSONObject cloudFile(String id) {
        for (JSONObject file : CLOUD_FILES) {
            if (file.getString("id").equals(id)) {
                return file;
            }
        }
        return null;
    }
}

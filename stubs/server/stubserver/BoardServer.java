package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.google.protobuf.MessageLite;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import roommsg.Room;
import roomusermsg.Roomusermsg;

import static com.dramevel.kooclassandroidboardproto.BoardProtoMsgType.*;

/**
 * Stand-in for the board server (board protocol, BoardProtoConnect). It keeps each class's
 * documents (the main whiteboard "0000" from the start, the documents added through addDoc), their
 * page counts, current pages, open windows, H5 steps and the shapes of every page, and relays what
 * one board sends to the others. A page keeps its whole shapes (DataFormToJsonUtils' JSON) by their
 * "id": shape type 2 deletes that id, stroke points (11, 12) add to its "points" ([x0, y0, ...]),
 * a move (101) shifts them by dx, dy, a scale (102) scales them and the width about the centre of
 * their bounds, the laser (13) is relayed only, any other type is a whole shape; pageShapesRq gets
 * them back as a JSON list.
 */
public class BoardServer extends FrameServer {

    /** Changes of a kept shape: stroke points, end of stroke, move, scale. */
    static final List<Integer> CHANGES = Arrays.asList(11, 12, 101, 102);
    static final int SHAPE_DELETE = 2;
    static final int SHAPE_LASER = 13;

    static class Member {
        Session session;
        BoardRoom room;
        long userId;
    }

    static class Doc {
        Room.AddDoc info;
        int pageCount = 1;
        String curPage = "0001";
        /** The open window, null while closed; whiteboards are always open. */
        Room.DocsShowList.DocShowItem shown;
        Room.PptStep step;
    }

    static class BoardRoom {
        final List<Member> members = new ArrayList<>();
        final Map<String, Doc> docs = new LinkedHashMap<>();
        final Map<String, Map<String, String>> shapes = new HashMap<>();
        String curTab;

        BoardRoom() {
            docs.put("0000", new Doc());
        }

        Map<String, String> page(String docId, String pageId) {
            return shapes.computeIfAbsent(docId + "/" + pageId, k -> new LinkedHashMap<>());
        }
    }

    private final Map<String, BoardRoom> rooms = new HashMap<>();
    private long shapeCount;

    /** A document chosen for a class (the doc-select request); every board of the class hears of it. */
    public synchronized void addDoc(String classId, String docId, int pageCount, String bkFile, String docType, String docName) {
        Doc doc = new Doc();
        doc.pageCount = pageCount;
        doc.info = Room.AddDoc.newBuilder().setDocid(docId).setPagecount(String.valueOf(pageCount)).setBkfile(bkFile)
                .setDoctype(docType).setDocname(docName).build();
        BoardRoom room = rooms.computeIfAbsent(classId, k -> new BoardRoom());
        room.docs.put(docId, doc);
        toOthers(null, room, ADD_DOC, doc.info);
    }

    @Override
    protected void onFrame(Session session, int type, byte[] body) throws Exception {
        Member m = (Member) session.user;
        if (type == LOGIN_RQ) {
            if (m != null) {
                onClose(session);
            }
            login(session, Roomusermsg.LoginRq.parseFrom(body));
            return;
        }
        if (m == null) {
            return;
        }
        BoardRoom room = m.room;
        switch (type) {
            case SHAPE_DATA: {
                Room.ShapeData shape = Room.ShapeData.parseFrom(body);
                keep(room.page(shape.getDocid(), shape.getPageid()), shape.getShapetype(), shape.getShapejson());
                toOthers(m, room, SHAPE_DATA, shape);
                break;
            }
            case PAGE_SHAPES: {
                Room.ShapeData rq = Room.ShapeData.parseFrom(body);
                String list = "[" + String.join(",", room.page(rq.getDocid(), rq.getPageid()).values()) + "]";
                m.session.send(PAGE_SHAPES, rq.toBuilder().setShapejson(list).build());
                break;
            }
            case SHOW_PAGE:
            case PAGE_TO_X: {
                Room.PageMsg page = Room.PageMsg.parseFrom(body);
                Doc doc = room.docs.get(page.getDocid());
                if (doc != null) {
                    doc.curPage = page.getPageid();
                }
                if (type == SHOW_PAGE) {
                    toOthers(null, room, SHOW_PAGE, page);
                } else {
                    m.session.send(PAGE_TO_X_RS, page.toBuilder().setResult(doc != null ? 0 : 1).build());
                    toOthers(m, room, PAGE_TO_X, page);
                }
                break;
            }
            case ADD_WB_PAGE: {
                Room.DocMsg rq = Room.DocMsg.parseFrom(body);
                Doc doc = room.docs.get(rq.getDocid());
                if (doc != null && doc.info == null) {
                    doc.pageCount++;
                    toOthers(null, room, ADD_WB_PAGE, rq);
                }
                m.session.send(WB_PAGE_ADD_RS, rq.toBuilder().setResult(doc != null && doc.info == null ? 0 : 1).build());
                break;
            }
            case PAGE_CLEAR: {
                Room.PageMsg page = Room.PageMsg.parseFrom(body);
                room.page(page.getDocid(), page.getPageid()).clear();
                m.session.send(PAGE_CLEAR_RS, page.toBuilder().setResult(0).build());
                toOthers(null, room, PAGE_CLEAR, page);
                break;
            }
            case DOC_SHOW: {
                Room.DocsShowList.DocShowItem item = Room.DocsShowList.DocShowItem.parseFrom(body);
                Doc doc = room.docs.get(item.getDocId());
                if (doc != null) {
                    doc.shown = item.getHidden() == 1 ? null : item;
                    toOthers(null, room, DOC_SHOW, item);
                }
                m.session.send(DOC_SHOW_RS, Room.DocMsg.newBuilder().setDocid(item.getDocId()).setResult(doc != null ? 0 : 1).build());
                break;
            }
            case DOC_MOVE:
            case STATIC_DOC_SCROLL_PAGE: {
                Room.DocsShowList.DocShowItem item = Room.DocsShowList.DocShowItem.parseFrom(body);
                Doc doc = room.docs.get(item.getDocId());
                if (doc != null && doc.shown != null) {
                    doc.shown = type == DOC_MOVE
                            ? doc.shown.toBuilder().setX(item.getX()).setY(item.getY()).setW(item.getW()).setH(item.getH()).build()
                            : doc.shown.toBuilder().setPos(item.getPos()).build();
                }
                toOthers(m, room, type, item);
                break;
            }
            case PPT_PLAY_STEP: {
                Room.PptStep step = Room.PptStep.parseFrom(body);
                Doc doc = room.docs.get(step.getDocid());
                if (doc != null) {
                    doc.step = step;
                }
                toOthers(m, room, PPT_PLAY_STEP, step);
                break;
            }
            case PPT_CLICK_NOTIFY:
                toOthers(m, room, PPT_CLICK_NOTIFY, Room.PptStep.parseFrom(body));
                break;
            case CUR_TAB_WINDOW_DOC: {
                Room.DocMsg tab = Room.DocMsg.parseFrom(body);
                room.curTab = tab.getDocid();
                toOthers(m, room, CUR_TAB_WINDOW_DOC, tab);
                break;
            }
            default:
                // HEART_BEAT
                break;
        }
    }

    @Override
    protected void onClose(Session session) {
        Member m = (Member) session.user;
        if (m == null) {
            return;
        }
        session.user = null;
        m.room.members.remove(m);
        toOthers(null, m.room, USER_OUT_NOTIFY, Roomusermsg.UserNotify.newBuilder().setUserid(m.userId).build());
    }

    private void login(Session session, Roomusermsg.LoginRq rq) {
        String[] token = token(rq.getParams());
        if (token == null) {
            session.send(CONNECT_RESULT, RoomServer.connectResult(403, 0, "invalid token"));
            return;
        }
        Member m = new Member();
        m.session = session;
        m.userId = Long.parseLong(token[3]);
        m.room = rooms.computeIfAbsent(token[5], k -> new BoardRoom());
        BoardRoom room = m.room;
        session.send(CONNECT_RESULT, RoomServer.connectResult(0, m.userId, "ok"));
        Room.DocsShowList.Builder shown = Room.DocsShowList.newBuilder();
        for (Map.Entry<String, Doc> entry : room.docs.entrySet()) {
            Doc doc = entry.getValue();
            if (doc.info == null) {
                session.send(ADD_BOARD, Room.DocMsg.newBuilder().setDocid(entry.getKey()).setPagecount(doc.pageCount).build());
            } else {
                session.send(ADD_DOC, doc.info);
                if (doc.shown != null) {
                    shown.addItems(doc.shown);
                }
            }
        }
        if (shown.getItemsCount() > 0) {
            session.send(DOCS_SHOW_LIST, shown.build());
        }
        for (Map.Entry<String, Doc> entry : room.docs.entrySet()) {
            Doc doc = entry.getValue();
            if (doc.info == null || doc.shown != null) {
                session.send(SHOW_PAGE, Room.PageMsg.newBuilder().setDocid(entry.getKey()).setPageid(doc.curPage).build());
                if (doc.step != null) {
                    session.send(PPT_PLAY_STEP, doc.step);
                }
            }
        }
        if (room.curTab != null) {
            session.send(CUR_TAB_WINDOW_DOC, Room.DocMsg.newBuilder().setDocid(room.curTab).build());
        }
        toOthers(null, room, USER_IN_NOTIFY, Roomusermsg.UserInNotify.newBuilder().setUserid(m.userId)
                .setUsertype(rq.getType()).setUsername(rq.getName()).setDev(rq.getDevtype()).build());
        session.user = m;
        room.members.add(m);
    }

    /** Keeps a page's whole shapes by id, as the class comment says. */
    private void keep(Map<String, String> page, int shapeType, String json) {
        JSONObject update;
        try {
            update = JSONObject.parseObject(json);
        } catch (RuntimeException e) {
            return;
        }
        if (update == null || shapeType == SHAPE_LASER) {
            return;
        }
        String id = update.getString("id");
        if (shapeType == SHAPE_DELETE) {
            page.remove(id);
        } else if (!CHANGES.contains(shapeType)) {
            page.put(id != null ? id : "#" + shapeCount++, json);
        } else if (page.containsKey(id)) {
            JSONObject shape = JSONObject.parseObject(page.get(id), Feature.OrderedField);
            JSONArray points = shape.getJSONArray("points");
            if (points != null) {
                change(shape, points, shapeType, update);
                page.put(id, shape.toJSONString());
            }
        }
    }

    /** Stroke points (11, 12) add on; a move (101) shifts by dx, dy; a scale (102) is about the centre. */
    private static void change(JSONObject shape, JSONArray points, int shapeType, JSONObject update) {
        if (shapeType == 11 || shapeType == 12) {
            points.addAll(update.getJSONArray("points"));
            return;
        }
        float[] min = {Float.MAX_VALUE, Float.MAX_VALUE};
        float[] max = {-Float.MAX_VALUE, -Float.MAX_VALUE};
        for (int i = 0; i < points.size(); i++) {
            min[i % 2] = Math.min(min[i % 2], points.getFloatValue(i));
            max[i % 2] = Math.max(max[i % 2], points.getFloatValue(i));
        }
        float scale = update.getFloatValue("scale");
        for (int i = 0; i < points.size(); i++) {
            float p = points.getFloatValue(i);
            float centre = (min[i % 2] + max[i % 2]) / 2;
            points.set(i, shapeType == 101 ? p + update.getFloatValue(i % 2 == 0 ? "dx" : "dy") : centre + (p - centre) * scale);
        }
        if (shapeType == 102) {
            shape.put("width", shape.getFloatValue("width") * scale);
        }
    }

    private static void toOthers(Member m, BoardRoom room, int type, MessageLite message) {
        for (Member u : new ArrayList<>(room.members)) {
            if (u != m) {
                u.session.send(type, message);
            }
        }
    }
}

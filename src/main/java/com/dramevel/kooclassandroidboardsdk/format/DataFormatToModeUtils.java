package com.dramevel.kooclassandroidboardsdk.format;

import android.graphics.PointF;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dramevel.kooclassandroidwhiteboardview.doodle.core.DoodleData;
import com.dramevel.kooclassandroidwhiteboardview.doodle.module.BaseLineInfo;
import com.dramevel.kooclassandroidwhiteboardview.doodle.module.DrawType;
import com.dramevel.kooclassandroidwhiteboardview.doodle.module.PointInfo;
import com.dramevel.kooclassandroidwhiteboardview.doodle.module.PostPointInfo;
import com.dramevel.kooclassandroidwhiteboardview.doodle.module.TextInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the shape JSON that DataFormToJsonUtils writes. Shape types on the wire: 1 a stroke, 2 the
 * removal of a shape, 3 a text, 11 and 12 points of a stroke being drawn (12 the last), 13 the
 * laser pointer, 101 a move, 102 a scale. A whole shape that cannot be read gives null; the
 * changes (11, 12, 13, 101, 102) give an empty change that touches no shape.
 */
public class DataFormatToModeUtils {
    public static int roomtype;

    public static int getIntTypeByDrawType(DrawType drawType) {
        if (drawType == DrawType.HAND_WRITE) {
            return 1;
        } else if (drawType == DrawType.DELETE) {
            return 2;
        } else if (drawType == DrawType.TEXT) {
            return 3;
        }
        return -1;
    }

    public static BaseLineInfo convertJsonToModule(String json) {
        try {
            return toModule(JSON.parseObject(json));
        } catch (Exception e) {
            return null;
        }
    }

    private static BaseLineInfo toModule(JSONObject o) {
        int type = o.getIntValue("type");
        BaseLineInfo info;
        if (type == 3) {
            TextInfo textInfo = new TextInfo();
            textInfo.setText(o.getString("text"));
            if (o.containsKey("textSize")) {
                textInfo.setTextSize(o.getFloatValue("textSize"));
            }
            info = textInfo;
        } else if (type == 1 || type == 2) {
            info = new BaseLineInfo();
            info.setType(type == 1 ? DrawType.HAND_WRITE : DrawType.DELETE);
        } else {
            return null;
        }
        if (o.getString("id") == null) {
            return null;
        }
        info.setId(o.getString("id"));
        info.setDocId(o.getString("docId"));
        info.setPageid(o.getString("pageId"));
        info.setOperatorName(o.getString("operatorName"));
        info.setColor(o.getIntValue("color"));
        info.setWidth(o.getFloatValue("width"));
        points(o, info.getPoints());
        return info;
    }

    private static void points(JSONObject o, List<PointF> points) {
        JSONArray array = o.getJSONArray("points");
        for (int i = 0; array != null && i + 1 < array.size(); i += 2) {
            points.add(new PointF(array.getFloatValue(i), array.getFloatValue(i + 1)));
        }
    }

    private static PostPointInfo toPost(String json) {
        PostPointInfo info = new PostPointInfo();
        try {
            JSONObject o = JSON.parseObject(json);
            List<PointF> points = new ArrayList<>();
            points(o, points);
            info.setType(o.getIntValue("type"));
            info.setId(o.getString("id"));
            info.setDx(o.getFloatValue("dx"));
            info.setDy(o.getFloatValue("dy"));
            info.setScale(o.containsKey("scale") ? o.getFloatValue("scale") : 1);
            info.setPoints(points);
        } catch (Exception e) {
            info.setId(null);
        }
        return info;
    }

    public static PostPointInfo toDrawMode(String json) {
        return toPost(json);
    }

    public static PostPointInfo toMoveMode(String json) {
        return toPost(json);
    }

    public static PostPointInfo toScaleMode(String json) {
        return toPost(json);
    }

    public static PointInfo toLaserPenMode(String json) {
        PointInfo info = new PointInfo();
        List<PointF> points = toPost(json).getPoints();
        if (!points.isEmpty()) {
            info.setX(points.get(0).x);
            info.setY(points.get(0).y);
        }
        return info;
    }

    /**
     * A page's shapes from the list of what was sent on it, in order (objects or JSON strings):
     * the shapes that stand after every stroke, change and removal is applied. Items that cannot
     * be read are passed over; a list that cannot be read gives null.
     */
    public static List<BaseLineInfo> toModeBaseShapeList(String json) {
        JSONArray array;
        try {
            array = JSON.parseArray(json);
        } catch (Exception e) {
            return null;
        }
        if (array == null) {
            return null;
        }
        DoodleData page = new DoodleData();
        for (Object item : array) {
            String shape = item instanceof String ? (String) item : JSON.toJSONString(item);
            int type = JsonUtils.getShapeTypeBy(shape);
            if (type == 11 || type == 12 || type == 101 || type == 102) {
                PostPointInfo change = toPost(shape);
                change.setDocId("");
                change.setPagerId("");
                page.update(change);
            } else if (type != 13) {
                BaseLineInfo info = convertJsonToModule(shape);
                if (info != null) {
                    info.setDocId("");
                    info.setPageid("");
                    page.add(info);
                }
            }
        }
        return page.get("", "");
    }
}

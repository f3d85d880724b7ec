/*
 * Builds fastjson objects that start with the shared type and id fields and then serialises them.
 * Whole shapes carry their document, page, author, colour, width and flattened points. In-progress
 * strokes, moves and scales carry only what changed.
 */
package com.dramevel.kooclassandroidboardsdk.format;

import android.graphics.PointF;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dramevel.kooclassandroidwhiteboardview.doodle.module.BaseLineInfo;
import com.dramevel.kooclassandroidwhiteboardview.doodle.module.PostPointInfo;
import com.dramevel.kooclassandroidwhiteboardview.doodle.module.TextInfo;

import java.util.List;

/**
 * Writes shapes and their changes as the JSON that goes to the board server (read back by
 * DataFormatToModeUtils): {"type", "id", ...}, points as [x0, y0, x1, y1, ...] in fractions of
 * the page.
 */
public class DataFormToJsonUtils {

    private static JSONObject head(int type, String id) {
        // Passing true makes the object keep insertion order, so type and id come first in the
        // output.
        JSONObject json = new JSONObject(true);
        json.put("type", type);
        json.put("id", id);
        return json;
    }

    /**
     * Each point adds two entries, so three points give six numbers and an empty list gives [].
     */
    private static JSONArray points(List<PointF> points) {
        JSONArray array = new JSONArray();
        for (PointF p : points) {
            array.add(p.x);
            array.add(p.y);
        }
        return array;
    }

    public static String convertModuleToJson(BaseLineInfo info) {
        // A draw type other than hand-writing, delete or text is written as -1.
        JSONObject json = head(DataFormatToModeUtils.getIntTypeByDrawType(info.getType()), info.getId());
        json.put("docId", info.getDocId());
        json.put("pageId", info.getPageid());
        json.put("operatorName", info.getOperatorName());
        json.put("color", info.getColor());
        json.put("width", info.getWidth());
        json.put("points", points(info.getPoints()));
        if (info instanceof TextInfo) {
            json.put("text", ((TextInfo) info).getText());
            json.put("textSize", ((TextInfo) info).getTextSize());
        }
        return json.toJSONString();
    }

    public static String convertDelModuleToJson(BaseLineInfo info) {
        // A removal is sent as type 2 with only id, document and page, whatever the shape's own
        // type is.
        JSONObject json = head(2, info.getId());
        json.put("docId", info.getDocId());
        json.put("pageId", info.getPageid());
        return json.toJSONString();
    }

    public static String toDrawIngJson(PostPointInfo info) {
        JSONObject json = head(info.getType(), info.getId());
        json.put("points", points(info.getPoints()));
        return json.toJSONString();
    }

    /**
     * The last part of a stroke has the same layout as a middle part. Only the type carried by
     * info tells the two apart.
     */
    public static String toDrawEndJson(PostPointInfo info) {
        return toDrawIngJson(info);
    }

    public static String toMoveJson(PostPointInfo info) {
        JSONObject json = head(101, info.getId());
        json.put("dx", info.getDx());
        json.put("dy", info.getDy());
        return json.toJSONString();
    }

    public static String toScaleJson(PostPointInfo info) {
        JSONObject json = head(102, info.getId());
        json.put("scale", info.getScale());
        return json.toJSONString();
    }
}

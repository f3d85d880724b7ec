package com.dramevel.kooclassandroidboardsdk.format;

import com.alibaba.fastjson.JSON;
import com.dramevel.kooclassandroidwhiteboardview.whiteboard.utils.LoadImageUtils;

/**
 * The type of a shape JSON (-1 when it is no JSON object) and the neighbours of a page id.
 */
public class JsonUtils {

    public static int getShapeTypeBy(String shapeJson) {
        try {
            return JSON.parseObject(shapeJson).getIntValue("type");
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * "0002" gives "0001"; the first page has none before it (null).
     */
    public static String prePage(String pageId) {
        return neighbour(pageId, -1);
    }

    public static String nextPage(String pageId) {
        return neighbour(pageId, 1);
    }

    private static String neighbour(String pageId, int offset) {
        try {
            int page = Integer.parseInt(pageId) + offset;
            return page < 1 ? null : LoadImageUtils.getPageId(page);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}

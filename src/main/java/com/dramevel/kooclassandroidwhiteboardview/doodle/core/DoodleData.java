package com.dramevel.kooclassandroidwhiteboardview.doodle.core;

import android.graphics.Color;

import com.dramevel.kooclassandroidwhiteboardview.doodle.module.BaseLineInfo;
import com.dramevel.kooclassandroidwhiteboardview.doodle.module.DrawType;
import com.dramevel.kooclassandroidwhiteboardview.doodle.module.PostPointInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The drawings of one window, page by page (keyed by docId + pageId), the pages whose drawings
 * were already asked for, and the tools its drawing surfaces use.
 */
public class DoodleData {
    private final Map<String, List<BaseLineInfo>> pages = new HashMap<>();
    private final Set<String> fetched = new HashSet<>();
    public int state = 1004;
    public DrawType drawType = DrawType.HAND_WRITE;
    public int color = Color.RED;
    public int width = 4;
    public BaseLineInfo selected;

    public List<BaseLineInfo> get(String docId, String pageId) {
        String key = docId + pageId;
        List<BaseLineInfo> lines = pages.get(key);
        if (lines == null) {
            lines = new ArrayList<>();
            pages.put(key, lines);
        }
        return lines;
    }

    /**
     * Adds a shape, replacing the one with the same id; a DELETE only removes that one.
     */
    public void add(BaseLineInfo info) {
        List<BaseLineInfo> lines = get(info.getDocId(), info.getPageid());
        BaseLineInfo old = find(lines, info.getId());
        if (old != null) {
            lines.remove(old);
            if (old == selected) {
                selected = null;
            }
        }
        if (info.getType() != DrawType.DELETE) {
            lines.add(info);
        }
    }

    /**
     * A shape of the page's stored list: one already here (live, so at least as new) stays.
     */
    public void addFromHistory(BaseLineInfo info) {
        if (find(get(info.getDocId(), info.getPageid()), info.getId()) == null) {
            add(info);
        }
    }

    /**
     * Applies points (11, 12), a move (101) or a scale (102) to the shape it names; an unknown
     * shape is left alone.
     */
    public void update(PostPointInfo info) {
        BaseLineInfo line = find(get(info.getDocId(), info.getPagerId()), info.getId());
        if (line == null) {
            return;
        }
        if (info.getType() == 101) {
            line.offset(info.getDx(), info.getDy());
        } else if (info.getType() == 102) {
            line.scale(info.getScale());
        } else if (info.getType() == 11 || info.getType() == 12) {
            line.getPoints().addAll(info.getPoints());
        }
    }

    public void clear(String docId, String pageId) {
        List<BaseLineInfo> lines = get(docId, pageId);
        if (lines.contains(selected)) {
            selected = null;
        }
        lines.clear();
    }

    public boolean isNeedGetPaint(String docId, String pageId) {
        return !fetched.contains(docId + pageId);
    }

    public void setGetPaintState(String docId, String pageId) {
        fetched.add(docId + pageId);
    }

    public List<BaseLineInfo> deleteSelected() {
        BaseLineInfo line = selected;
        if (line == null) {
            return Collections.emptyList();
        }
        selected = null;
        get(line.getDocId(), line.getPageid()).remove(line);
        return Collections.singletonList(line);
    }

    static BaseLineInfo find(List<BaseLineInfo> lines, String id) {
        for (BaseLineInfo line : lines) {
            if (line.getId() != null && line.getId().equals(id)) {
                return line;
            }
        }
        return null;
    }
}

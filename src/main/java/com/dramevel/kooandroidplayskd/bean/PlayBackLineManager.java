package com.dramevel.kooandroidplayskd.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * The lines of a recorded class and their clip lists (entry i of the clip lists belongs to line
 * i), with the line in use: the default one first, then the next ones when a line fails.
 */
public class PlayBackLineManager {
    private List<PlayBackLineBean> lineBeanList = new ArrayList<>();
    private List<?> videBeanDataList = new ArrayList<>();
    private int curIndex = -1;

    public void setLineBeanList(List<PlayBackLineBean> lineBeanList) {
        this.lineBeanList = lineBeanList == null ? new ArrayList<PlayBackLineBean>() : lineBeanList;
        curIndex = -1;
    }

    /** Takes the clip lists of the lines, one List<VideoBean> per line. */
    public void setVideBeanDataList(List<?> videBeanDataList) {
        this.videBeanDataList = videBeanDataList == null ? new ArrayList<>() : videBeanDataList;
    }

    /** The clips of the default line: the one marked default, else the first. */
    public List<VideoBean> getCurVideBean() {
        curIndex = 0;
        for (int i = 0; i < lineBeanList.size(); i++) {
            if (lineBeanList.get(i).isDefault()) {
                curIndex = i;
                break;
            }
        }
        return getVideBean(curIndex);
    }

    /** Selects the line with this key and gives its clips (null when no line has it). */
    public List<VideoBean> getCurVideBeanByKey(String key) {
        for (int i = 0; i < lineBeanList.size(); i++) {
            if (lineBeanList.get(i).getKey().equals(key)) {
                curIndex = i;
                return getVideBean(i);
            }
        }
        return null;
    }

    /** Moves to the line after the one in use; null when none is left. */
    public PlayBackLineBean switchToNext() {
        if (curIndex + 1 >= lineBeanList.size()) {
            return null;
        }
        curIndex++;
        return lineBeanList.get(curIndex);
    }

    @SuppressWarnings("unchecked")
    private List<VideoBean> getVideBean(int index) {
        if (index < 0 || index >= videBeanDataList.size()) {
            return null;
        }
        return (List<VideoBean>) videBeanDataList.get(index);
    }
}

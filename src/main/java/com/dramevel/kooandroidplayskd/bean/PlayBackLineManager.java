package com.dramevel.kooandroidplayskd.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * The lines of a recorded class and their clip lists (entry i of the clip lists belongs to line
 * i), with the line in use: the default one first, then the next ones when a line fails.
 */
public class PlayBackLineManager {
    private List<PlayBackLineBean> lineBeanList = new ArrayList<>();
    private List<?> videoBeanDataList = new ArrayList<>();
    private int curIndex = -1;

    public void setLineBeanList(List<PlayBackLineBean> lineBeanList) {
        this.lineBeanList = lineBeanList == null ? new ArrayList<PlayBackLineBean>() : lineBeanList;
        curIndex = -1;
    }

    /** Takes the clip lists of the lines, one List<VideoBean> per line. */
    public void setVideoBeanDataList(List<?> videoBeanDataList) {
        this.videoBeanDataList = videoBeanDataList == null ? new ArrayList<>() : videoBeanDataList;
    }

    /** The clips of the default line: the one marked default, else the first. */
    public List<VideoBean> getCurVideoBean() {
        curIndex = 0;
        for (int i = 0; i < lineBeanList.size(); i++) {
            if (lineBeanList.get(i).isDefault()) {
                curIndex = i;
                break;
            }
        }
        return getVideoBean(curIndex);
    }

    /** Selects the line with this key and gives its clips (null when no line has it). */
    public List<VideoBean> getCurVideoBeanByKey(String key) {
        for (int i = 0; i < lineBeanList.size(); i++) {
            if (lineBeanList.get(i).getKey().equals(key)) {
                curIndex = i;
                return getVideoBean(i);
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
    private List<VideoBean> getVideoBean(int index) {
        if (index < 0 || index >= videoBeanDataList.size()) {
            return null;
        }
        return (List<VideoBean>) videoBeanDataList.get(index);
    }
}

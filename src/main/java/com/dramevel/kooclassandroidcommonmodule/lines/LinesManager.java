package com.dramevel.kooclassandroidcommonmodule.lines;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Orders a list of lines and walks it: getSerLine is the line in use, getNextLine moves on to the
 * next one (after the last, the first again), as a reconnect does. Media lines are chosen by
 * selection instead: the selected one (the switch view marks it) builds the stream urls.
 */
public class LinesManager {

    public List<Line> lineList = new ArrayList<>();
    private int index;

    /** Shuffled, so the clients of one list spread over its servers. */
    public void setLineList(List<Line> list) {
        lineList = new ArrayList<>(list);
        Collections.shuffle(lineList);
        index = 0;
    }

    /** In the given order. */
    public void setLineListNoShuffle(List<Line> list) {
        lineList = new ArrayList<>(list);
        index = 0;
    }

    /** Null when the list is empty. */
    public Line getSerLine() {
        return lineList.isEmpty() ? null : lineList.get(index);
    }

    public Line getNextLine() {
        if (lineList.isEmpty()) {
            return null;
        }
        index = (index + 1) % lineList.size();
        return lineList.get(index);
    }

    public String getPushStream(String streamName) {
        return getSelectLine().getAddress() + streamName;
    }

    public String getPullStreamBySreamName(String streamName) {
        return getSelectLine().getPull() + streamName;
    }

    /** The selected line; the first one (then marked selected) when none is. */
    private Line getSelectLine() {
        for (Line line : lineList) {
            if (line.isSelect()) {
                return line;
            }
        }
        Line first = lineList.get(0);
        first.setSelect(true);
        return first;
    }
}

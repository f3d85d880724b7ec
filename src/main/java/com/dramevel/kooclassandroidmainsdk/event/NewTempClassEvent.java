/*
 * Event carrying a room list, stored and returned as the same reference; the home fragment's
 * handler ignores it and reloads instead.
 */
package com.dramevel.kooclassandroidmainsdk.event;

import com.dramevel.kooclassandroidmainsdk.bean.RoomBean;

import java.util.List;

public class NewTempClassEvent {

    private List<RoomBean> datas;

    public NewTempClassEvent(List<RoomBean> datas) {
        this.datas = datas;
    }

    public List<RoomBean> getDatas() {
        return datas;
    }
}

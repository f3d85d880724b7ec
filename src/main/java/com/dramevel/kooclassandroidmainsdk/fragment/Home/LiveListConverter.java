package com.dramevel.kooclassandroidmainsdk.fragment.Home;

import com.dramevel.kooclassandroidcommonmodule.recycler.MultipleItemEntity;
import com.dramevel.kooclassandroidmainsdk.bean.RoomBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The home list's rows for one day: a top shadow, then a row per session (10011 for a free room,
 * room type 3, else 10008), or the blank row when the day has none. A null list (the request
 * failed) gives the error row with its retry. Every row carries a "roomBean" with a classId, so
 * the download updates can walk all rows.
 */
public class LiveListConverter {
    public static final int TYPE_ROOM = 10008;
    public static final int TYPE_BLANK = 10009;
    public static final int TYPE_TOP_SHADOW = 10010;
    public static final int TYPE_FREE_ROOM = 10011;
    public static final int TYPE_ERROR = 10012;

    public ArrayList<MultipleItemEntity> convertToEntiy(List<RoomBean> rooms) {
        ArrayList<MultipleItemEntity> entities = new ArrayList<>();
        if (rooms == null) {
            entities.add(row(TYPE_ERROR, emptyRoom()));
            return entities;
        }
        entities.add(row(TYPE_TOP_SHADOW, emptyRoom()));
        if (rooms.isEmpty()) {
            entities.add(row(TYPE_BLANK, emptyRoom()));
        }
        for (RoomBean room : rooms) {
            entities.add(row(room.getRoomType() == 3 ? TYPE_FREE_ROOM : TYPE_ROOM, room));
        }
        return entities;
    }

    private static RoomBean emptyRoom() {
        RoomBean room = new RoomBean();
        room.setClassId("");
        return room;
    }

    private static MultipleItemEntity row(int type, RoomBean room) {
        return MultipleItemEntity.builder()
                .setItemType(type)
                .setField("roomBean", room)
                .build();
    }
}

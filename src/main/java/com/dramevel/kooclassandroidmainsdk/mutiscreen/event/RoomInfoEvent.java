package com.dramevel.kooclassandroidmainsdk.mutiscreen.event;

/**
 * The room's information as MutiRoomServer receives it (roomInfo): room id, room title and media
 * server address.
 */
public class RoomInfoEvent {
    private String roomId;
    private String title;
    private String mgUrl;

    public RoomInfoEvent(String roomId, String title, String mgUrl) {
        this.roomId = roomId;
        this.title = title;
        this.mgUrl = mgUrl;
    }

    public String getTitle() {
        return title;
    }
}

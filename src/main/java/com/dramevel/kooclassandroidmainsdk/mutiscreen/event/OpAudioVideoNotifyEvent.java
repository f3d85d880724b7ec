/*
 * Immutable event holding a destination user id with audio and video int values; the constructor
 * takes destUserId first, then audio, then video.
 */
package com.dramevel.kooclassandroidmainsdk.mutiscreen.event;

public class OpAudioVideoNotifyEvent {

    private int audio;
    private int video;
    private long destUserId;

    public OpAudioVideoNotifyEvent(long destUserId,int audio, int video) {
        this.audio = audio;
        this.video = video;
        this.destUserId = destUserId;
    }

    public int getAudio() {
        return audio;
    }

    public int getVideo() {
        return video;
    }

    public long getDestUserId() {
        return destUserId;
    }
}

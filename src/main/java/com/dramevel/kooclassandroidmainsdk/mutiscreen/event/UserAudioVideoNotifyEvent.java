/*
 * Immutable event carrying audio and video int values, set in the constructor in that order and
 * read through two getters.
 */
package com.dramevel.kooclassandroidmainsdk.mutiscreen.event;

public class UserAudioVideoNotifyEvent {

    private int audio;
    private int video;

    public UserAudioVideoNotifyEvent(int audio, int video) {
        this.audio = audio;
        this.video = video;
    }

    public int getAudio() {
        return audio;
    }

    public int getVideo() {
        return video;
    }
}

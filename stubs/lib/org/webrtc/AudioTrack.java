package org.webrtc;

/**
 * Stand-in for a WebRTC audio track (the microphone's or a remote user's sound; none is played).
 */
public class AudioTrack extends MediaStreamTrack {

    AudioTrack(String id) {
        super(id);
    }
}

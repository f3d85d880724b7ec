package org.webrtc;

/**
 * Stand-in for a WebRTC audio source (the microphone): no sound is recorded here.
 */
public class AudioSource {

    public void dispose() {
    }
}

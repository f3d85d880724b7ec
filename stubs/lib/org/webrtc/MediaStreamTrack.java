package org.webrtc;

/**
 * Stand-in for a WebRTC media track: an id and the enabled switch.
 */
public class MediaStreamTrack {

    private final String id;
    private boolean enabled = true;

    MediaStreamTrack(String id) {
        this.id = id;
    }

    public String id() {
        return id;
    }

    public boolean enabled() {
        return enabled;
    }

    public boolean setEnabled(boolean enable) {
        enabled = enable;
        return true;
    }

    public void dispose() {
    }
}

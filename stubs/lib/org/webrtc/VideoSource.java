package org.webrtc;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for a WebRTC video source: it keeps the last frame of its capturer (or, for a remote
 * track, the placeholder the connection made) and passes each new one to its tracks.
 */
public class VideoSource {

    final List<VideoTrack> tracks = new ArrayList<>();
    VideoFrame frame;

    void onFrame(VideoFrame frame) {
        this.frame = frame;
        for (VideoTrack track : new ArrayList<>(tracks)) {
            track.deliver(frame);
        }
    }

    public void dispose() {
        tracks.clear();
    }
}

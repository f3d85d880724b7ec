package org.webrtc;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for a WebRTC video track: it hands its source's frames to its sinks, a black frame
 * while disabled, as WebRTC does.
 */
public class VideoTrack extends MediaStreamTrack {

    private final VideoSource source;
    private final List<VideoSink> sinks = new ArrayList<>();

    VideoTrack(String id, VideoSource source) {
        super(id);
        this.source = source;
        source.tracks.add(this);
    }

    /**
     * The new sink gets the source's last frame at once, and a sink added twice gets each frame
     * twice; WebRTC ignores a repeated sink.
     */
    public void addSink(VideoSink sink) {
        sinks.add(sink);
        if (source.frame != null) {
            sink.onFrame(shown(source.frame));
        }
    }

    public void removeSink(VideoSink sink) {
        sinks.remove(sink);
    }

    @Override
    public boolean setEnabled(boolean enable) {
        super.setEnabled(enable);
        if (source.frame != null) {
            deliver(source.frame);
        }
        return true;
    }

    void deliver(VideoFrame frame) {
        VideoFrame shown = shown(frame);
        for (VideoSink sink : new ArrayList<>(sinks)) {
            sink.onFrame(shown);
        }
    }

    private VideoFrame shown(VideoFrame frame) {
        return enabled() ? frame : new VideoFrame(frame.width, frame.height, VideoFrame.BLACK);
    }

    @Override
    public void dispose() {
        sinks.clear();
        source.tracks.remove(this);
    }
}

package org.webrtc;

/**
 * Stand-in for WebRTC's video sink: what a video track hands its frames to.
 */
public interface VideoSink {
    void onFrame(VideoFrame frame);
}

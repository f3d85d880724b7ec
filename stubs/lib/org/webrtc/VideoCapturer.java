package org.webrtc;

/**
 * Stand-in for a WebRTC video capturer.
 */
public interface VideoCapturer {
    void startCapture(int width, int height, int framerate);

    void stopCapture() throws InterruptedException;

    void dispose();
}

package org.webrtc;

/**
 * Stand-in for a WebRTC video frame. No camera or decoder runs here, so a frame is a solid
 * placeholder of one colour in the size it was captured at.
 */
public class VideoFrame {

    static final int BLACK = 0xFF000000;

    final int width;
    final int height;
    final int color;

    VideoFrame(int width, int height, int color) {
        this.width = width;
        this.height = height;
        this.color = color;
    }

    /** A dark opaque colour of its own for each key (a camera or a track), so white text stays readable on it. */
    static int colorOf(String key) {
        return 0xFF202020 | (key.hashCode() & 0x5F5F5F);
    }
}

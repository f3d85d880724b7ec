package org.webrtc;

/**
 * Stand-in for WebRTC's media constraints: the clients pass empty ones, and the stand-in
 * connections keep none.
 */
public class MediaConstraints {
}

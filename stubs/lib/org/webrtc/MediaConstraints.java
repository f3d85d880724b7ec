package org.webrtc;

/**
 * Stand-in for WebRTC's media constraints (org.webrtc, a native media stack that no registry
 * serves for this machine): the clients pass empty ones, and the stand-in connections keep none.
 */
public class MediaConstraints {
}

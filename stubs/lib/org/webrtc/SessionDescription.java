package org.webrtc;

/**
 * Stand-in for a WebRTC session description: its type and SDP text.
 */
public class SessionDescription {

    public enum Type {
        OFFER, PRANSWER, ANSWER
    }

    public final Type type;
    public final String description;

    public SessionDescription(Type type, String description) {
        this.type = type;
        this.description = description;
    }
}

package org.webrtc;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for a WebRTC peer connection. No packets are sent: the descriptions are plain SDP that
 * name the local streams' tracks (one m= line and a=msid line each); setting a remote description
 * that names tracks makes a remote stream of those tracks, whose video shows a solid placeholder
 * frame (onAddStream); once both descriptions are set the connection reports CHECKING, then
 * CONNECTED. Callbacks come on the caller's thread.
 */
public class PeerConnection {

    public enum IceConnectionState {
        NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED
    }

    /** A STUN/TURN server; the stand-in connects on loopback and asks none. */
    public static class IceServer {
    }

    public interface Observer {
        void onIceConnectionChange(IceConnectionState newState);

        void onAddStream(MediaStream stream);
    }

    private static int sessions;

    private final Observer observer;
    private final List<MediaStream> localStreams = new ArrayList<>();
    private final List<MediaStream> remoteStreams = new ArrayList<>();
    private final int session = ++sessions;
    private SessionDescription localDescription;
    private SessionDescription remoteDescription;
    private IceConnectionState state = IceConnectionState.NEW;

    PeerConnection(Observer observer) {
        this.observer = observer;
    }

    public boolean addStream(MediaStream stream) {
        return localStreams.add(stream);
    }

    public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        StringBuilder sdp = header();
        for (MediaStream stream : localStreams) {
            for (AudioTrack track : stream.audioTracks) {
                sdp.append("m=audio 9 UDP/TLS/RTP/SAVPF 111\r\na=sendonly\r\na=msid:").append(stream.getId()).append(' ').append(track.id()).append("\r\n");
            }
            for (VideoTrack track : stream.videoTracks) {
                sdp.append("m=video 9 UDP/TLS/RTP/SAVPF 96\r\na=sendonly\r\na=msid:").append(stream.getId()).append(' ').append(track.id()).append("\r\n");
            }
        }
        sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, sdp.toString()));
    }

    /** Answers the remote offer's media lines, receiving only. */
    public void createAnswer(SdpObserver sdpObserver, MediaConstraints constraints) {
        if (remoteDescription == null || remoteDescription.type != SessionDescription.Type.OFFER) {
            sdpObserver.onCreateFailure("no remote offer to answer");
            return;
        }
        // Local streams added with addStream are left out of the answer, which WebRTC would
        // include.
        StringBuilder sdp = header();
        for (String line : remoteDescription.description.split("\r\n")) {
            if (line.startsWith("m=")) {
                sdp.append(line).append("\r\na=recvonly\r\n");
            }
        }
        sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER, sdp.toString()));
    }

    /**
     * Any description is taken without checking its type against the signalling state, so
     * onSetFailure is never called; WebRTC rejects, for example, a local answer with no remote
     * offer.
     */
    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        localDescription = sdp;
        sdpObserver.onSetSuccess();
        connectWhenReady();
    }

    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        remoteDescription = sdp;
        Map<String, MediaStream> streams = new LinkedHashMap<>();
        String kind = null;
        for (String line : sdp.description.split("\r\n")) {
            if (line.startsWith("m=")) {
                kind = line.substring(2, line.indexOf(' '));
            } else if (line.startsWith("a=msid:")) {
                String[] ids = line.substring(7).split(" ");
                MediaStream stream = streams.get(ids[0]);
                if (stream == null) {
                    stream = new MediaStream(ids[0]);
                    streams.put(ids[0], stream);
                }
                if ("video".equals(kind)) {
                    VideoSource source = new VideoSource();
                    source.onFrame(new VideoFrame(640, 480, VideoFrame.colorOf(ids[1])));
                    stream.addTrack(new VideoTrack(ids[1], source));
                } else {
                    stream.addTrack(new AudioTrack(ids[1]));
                }
            }
        }
        for (MediaStream stream : streams.values()) {
            remoteStreams.add(stream);
            observer.onAddStream(stream);
        }
        sdpObserver.onSetSuccess();
        connectWhenReady();
    }

    /**
     * Local streams are only dropped from the list; WebRTC's dispose also disposes each of them.
     */
    public void dispose() {
        state = IceConnectionState.CLOSED;
        for (MediaStream stream : remoteStreams) {
            stream.dispose();
        }
        remoteStreams.clear();
        localStreams.clear();
    }

    private StringBuilder header() {
        return new StringBuilder("v=0\r\no=- ").append(session).append(" 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n");
    }

    private void connectWhenReady() {
        if (state == IceConnectionState.NEW && localDescription != null && remoteDescription != null) {
            state = IceConnectionState.CHECKING;
            observer.onIceConnectionChange(state);
            state = IceConnectionState.CONNECTED;
            observer.onIceConnectionChange(state);
        }
    }
}

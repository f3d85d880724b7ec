package org.webrtc;

import java.util.List;

/**
 * Stand-in for WebRTC's peer connection factory: it makes the local media objects and the peer
 * connections of the other stand-ins; no codec, device or network is touched.
 */
public class PeerConnectionFactory {

    public MediaStream createLocalMediaStream(String label) {
        return new MediaStream(label);
    }

    /** A source fed by the capturer's frames. */
    public VideoSource createVideoSource(VideoCapturer capturer) {
        VideoSource source = new VideoSource();
        if (capturer instanceof Camera2Enumerator.Capturer) {
            ((Camera2Enumerator.Capturer) capturer).source = source;
        }
        return source;
    }

    public VideoTrack createVideoTrack(String id, VideoSource source) {
        return new VideoTrack(id, source);
    }

    public AudioSource createAudioSource(MediaConstraints constraints) {
        return new AudioSource();
    }

    public AudioTrack createAudioTrack(String id, AudioSource source) {
        return new AudioTrack(id);
    }

    public PeerConnection createPeerConnection(List<PeerConnection.IceServer> iceServers, MediaConstraints constraints,
                                               PeerConnection.Observer observer) {
        return new PeerConnection(observer);
    }

    public void dispose() {
    }
}

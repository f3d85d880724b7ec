package com.dramevel.kooclassandroidmediamodule.jrtc.p2pmore;

import com.dramevel.kooclassandroidmediamodule.jrtc.JWebRtcClient;

/**
 * Many-to-many peer-to-peer client: the signalling of JWebRtcClient, but every user of the
 * channel is watched as soon as they are known, so each pair of users shares a connection per
 * published stream and nobody asks for a camera.
 */
public class JWebRtcMoreP2PClient extends JWebRtcClient {

    public interface RtcListener extends JWebRtcClient.RtcListener {
    }

    public JWebRtcMoreP2PClient() {
        watchAll = true;
    }
}

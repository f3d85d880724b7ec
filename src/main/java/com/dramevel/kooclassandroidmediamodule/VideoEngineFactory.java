package com.dramevel.kooclassandroidmediamodule;

import com.dramevel.kooclassandroidmediamodule.inter.VideoEngine;
import com.dramevel.kooclassandroidmediamodule.jrtc.JRtcVideoEngineImpl;
import com.dramevel.kooclassandroidmediamodule.jrtc.p2pmore.JRtcVideoMoreP2PEngineImpl;

public class VideoEngineFactory {

    /**
     * 3 (the room server answered 666): every user of the channel sees every other, peer to peer.
     * Any other type (0): users publish to the media server and each stream is watched on request.
     */
    public static VideoEngine createVideoEngin(int mediaType) {
        if (mediaType == 3) {
            return new JRtcVideoMoreP2PEngineImpl();
        }
        return new JRtcVideoEngineImpl();
    }
}

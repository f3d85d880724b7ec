/*
 * Immutable bundle of media settings: the constructor copies its eleven arguments into public
 * final fields in the same order. Nothing here checks sizes, frame rates or bitrates, so callers
 * must pass usable values.
 */
package com.dramevel.kooclassandroidmediamodule.jrtc;

/**
 * What the engines ask of the media: video on or off, capture size and frame rate, codecs,
 * bitrates and hardware coding.
 */
public class PeerConnectionParameters {
    public final boolean videoCallEnabled;
    public final boolean loopback;
    public final int videoWidth;
    public final int videoHeight;
    public final int videoFps;
    public final int videoStartBitrate;
    public final String videoCodec;
    public final boolean videoCodecHwAcceleration;
    public final int audioStartBitrate;
    public final String audioCodec;
    public final boolean cpuOveruseDetection;

    /**
     * Arguments follow the field order exactly. Several neighbours share a type (videoWidth,
     * videoHeight, videoFps and videoStartBitrate are all int), so swapping two of them still
     * compiles.
     */
    public PeerConnectionParameters(boolean videoCallEnabled, boolean loopback, int videoWidth, int videoHeight,
                                    int videoFps, int videoStartBitrate, String videoCodec,
                                    boolean videoCodecHwAcceleration, int audioStartBitrate, String audioCodec,
                                    boolean cpuOveruseDetection) {
        this.videoCallEnabled = videoCallEnabled;
        this.loopback = loopback;
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        this.videoFps = videoFps;
        this.videoStartBitrate = videoStartBitrate;
        this.videoCodec = videoCodec;
        this.videoCodecHwAcceleration = videoCodecHwAcceleration;
        this.audioStartBitrate = audioStartBitrate;
        this.audioCodec = audioCodec;
        this.cpuOveruseDetection = cpuOveruseDetection;
    }
}

/*
 * Orders RtcVideoPlayer instances by ascending horizontal position, so sorting a list of players
 * puts the one with the smallest getPosX first.
 */
package com.dramevel.kooclassandroidmainsdk.sort;

import com.dramevel.kooclassandroidmediamodule.RtcVideoPlayer;

import java.util.Comparator;

public class VideoPosComparable implements Comparator<RtcVideoPlayer> {
    @Override
    public int compare(RtcVideoPlayer left, RtcVideoPlayer right) {
        return Integer.compare(left.getPosX(), right.getPosX());
    }
}

package com.dramevel.kooandroidplayskd.dialog;

/**
 * A clarity (quality) choice of a video; the players here offer a single clarity.
 */
public class VideoClarity {
}

package com.dramevel.kooclassandroidmainsdk.constant;

/**
 * Not final, so any code may reassign these, and readers see whatever is current.
 */
public class MediaConstant {
    public static String PUBLISH_MEDIA_ADDRESS = "rtmp://pushlive3js.liveroom.example/video/";
    public static String PULL_MEDIA_ADDRESS = "rtmp://pulllive3js.liveroom.example/video/";


    public static String PULL_SCREEN_ADDRESS = "rtmp://pull3js.liveroom.example/video/";
    public static String SCREEN_RECODE_ADDRESS = "rtmp://push3js.liveroom.example/video/";
}

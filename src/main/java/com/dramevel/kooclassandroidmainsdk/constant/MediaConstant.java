/*
 * RTMP base addresses for publishing and pulling live video and screen streams, each passed
 * through HostSetting.url once at class load. They are public and not final, so callers can
 * replace them.
 */
package com.dramevel.kooclassandroidmainsdk.constant;

import com.dramevel.kooclassandroidcommonmodule.app.HostSetting;

public class MediaConstant {
    public static String PUBLISH_MEDIA_ADDRESS = HostSetting.url("rtmp://pushlive3js.liveroom.example/video/");
    public static String PULL_MEDIA_ADDRESS = HostSetting.url("rtmp://pulllive3js.liveroom.example/video/");


    public static String PULL_SCREEN_ADDRESS = HostSetting.url("rtmp://pull3js.liveroom.example/video/");
    public static String SCREEN_RECODE_ADDRESS = HostSetting.url("rtmp://push3js.liveroom.example/video/");
}

package com.umeng.socialize;

/** Stand-in for UMeng's share platform keys (an outside service): it keeps them and sends nothing. */
public class PlatformConfig {
    private static String qqZoneId;
    private static String qqZoneKey;

    public static void setQQZone(String id, String key) {
        qqZoneId = id;
        qqZoneKey = key;
    }
}

package com.umeng.socialize;

/** Stand-in for UMeng's share platform keys (an outside service): it sends nothing. */
public class PlatformConfig {
    public static void setQQZone(String id, String key) {
    }
}

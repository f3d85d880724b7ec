package com.dramevel.kooclassandroidcommonmodule.utils.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored values (SharedPreferences): the last login mobile, the session headers, flags
 * and free-form profile strings. init must run first (the application does it).
 */
public class XYPreference {

    private static final String PREFS = "xy_preference";
    private static final String KEY_MOBILE = "mobile";
    private static final String KEY_SESSION = "header_session";
    private static final String KEY_XYID = "header_xyid";

    private static SharedPreferences prefs;

    public static void init(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The mobile of the last login; getMobile and getLastLoginMobile read what setMobile wrote. */
    public static void setMobile(String mobile) {
        prefs.edit().putString(KEY_MOBILE, mobile).apply();
    }

    public static String getMobile() {
        return prefs.getString(KEY_MOBILE, "");
    }

    public static String getLastLoginMobile() {
        return getMobile();
    }

    public static void saveHeaders(String session, String xyid) {
        prefs.edit().putString(KEY_SESSION, session).putString(KEY_XYID, xyid).apply();
    }

    /** Null when no session is stored. */
    public static String getHeaderSession() {
        return prefs.getString(KEY_SESSION, null);
    }

    public static String getHeaderXYID() {
        return prefs.getString(KEY_XYID, null);
    }

    public static void cleanHeader() {
        prefs.edit().remove(KEY_SESSION).remove(KEY_XYID).apply();
    }

    /** False when never set. */
    public static boolean getAppFlag(String key) {
        return prefs.getBoolean(key, false);
    }

    public static void setAppFlag(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    /** "" when never set. */
    public static String getCustomAppProfile(String key) {
        return prefs.getString(key, "");
    }

    public static void addCustomAppProfile(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public static void removeAppProfile(String key) {
        prefs.edit().remove(key).apply();
    }
}

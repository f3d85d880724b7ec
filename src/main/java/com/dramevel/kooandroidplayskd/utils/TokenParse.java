/*
 * Reads fields from a '|'-separated token by position, e.g. index 3 of "a|b|c|7" is "7".
 */
package com.dramevel.kooandroidplayskd.utils;

public class TokenParse {

    public static final int KEY_KEY = 0;
    public static final int KEY_GROUPID = 1;// 分组
    public static final int KEY_TS = 2;
    public static final int KEY_USERID = 3;
    public static final int KEY_CHANNEL = 5;
    /**
     * Same index as KEY_CHANNEL, so getLiveId() returns the channel field.
     */
    public static final int KEY_LIVEID = 5;

    public static String getValueByToken(String token, int keyType) {
        String s = null;

        if (token != null && !token.trim().equals("")) {
            String[] tkStrings = token.split("\\|");
            // Null or blank tokens and indexes past the last field give null; split drops trailing
            // empty fields, which then count as missing.
            if (tkStrings.length > keyType) {
                s = tkStrings[keyType];
            }
        }
        return s;
    }

    public static String getLiveId(String token) {
        return getValueByToken(token, KEY_LIVEID);
    }

    public static String getUserId(String token) {
        return getValueByToken(token, KEY_USERID);
    }
}

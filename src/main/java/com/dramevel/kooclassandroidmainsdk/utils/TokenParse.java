/*
 * Splits a pipe-separated token and returns the field at a given index, using the KEY_* constants
 * as indices.
 */
package com.dramevel.kooclassandroidmainsdk.utils;

public class TokenParse {

    public static final int KEY_KEY = 0;
    public static final int KEY_TS = 2;
    public static final int KEY_GROUPID = 1;
    public static final int KEY_USERID = 3;
    public static final int KEY_CHANNEL = 5;
    /**
     * KEY_CHANNEL and KEY_LIVEID share index 5, so both return the same field.
     */
    public static final int KEY_LIVEID = 5;

    public static String getValueByToken(String token, int key) {
        if (token == null || token.trim().equals("")) {
            return null;
        }
        String[] arr = token.split("\\|");
        // An index past the end returns null. For example, "a|b" with KEY_TS (2) yields null.
        // String.split drops trailing empty fields, so a token ending in "|" has fewer fields.
        if (arr.length <= key) {
            return null;
        }
        return arr[key];
    }
}

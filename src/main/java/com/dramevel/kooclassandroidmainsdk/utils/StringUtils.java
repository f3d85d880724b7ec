/*
 * Small string helpers: zero-pads a number to two digits and checks for null or empty.
 */
package com.dramevel.kooclassandroidmainsdk.utils;

public class StringUtils {
    // 不足两位时前面补0
    public static String formt2Char(int time) {
        if (time <= 9) {
            return "0" + time;
        } else {
            return time + "";
        }
    }

    public static boolean isEmpty(String s){

        // Whitespace-only strings count as non-empty; only null and "" return true.
        return s==null||"".equals(s);
    }
}

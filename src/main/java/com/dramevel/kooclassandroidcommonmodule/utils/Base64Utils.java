/*
 * Base64 helpers over Android's Base64 with the DEFAULT flag, which wraps long output and ends it
 * with a newline; string bytes use the platform default charset both ways.
 */
package com.dramevel.kooclassandroidcommonmodule.utils;

import android.util.Base64;

public class Base64Utils {
    /**
     * 编码
     * @param code
     * @return
     */
    public static String Base64encode(String code){
        return new String(Base64.encode(code.getBytes(), Base64.DEFAULT));
    }

    /**
     * 解码
     * @param code
     * @return
     */
    public static String Base64decode(String code){
        return new String(Base64.decode(code.getBytes(), Base64.DEFAULT));
    }

    /**
     * 解码成byte[]
     * @param code
     * @return
     */
    public static byte[] Base64decodeToByte(String code){
        return Base64.decode(code.getBytes(), Base64.DEFAULT);
    }
}

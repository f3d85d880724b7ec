/*
 * Builds a signed request parameter string: it combines the key, a timestamp, p2param and a Base64
 * block, takes an MD5 hex digest of them, and hands the pipe-joined token to ParamsDecode. It also
 * reads fixed-position fields from pipe-separated tokens, builds stream names from a hex-encoded
 * key and a timestamp, and checks file extensions for mp3 and mp4.
 */
package com.dramevel.kooclassandroidmainsdk.utils;

import android.util.Base64;

import java.security.MessageDigest;
import java.util.Date;

public class ToolUtils {

    public static String getParams(String uid, String key, String p2param) {
        String md5 = "3071";
        // uid must be a decimal integer, or NumberFormatException is thrown; for example, "10"
        // becomes 160, which is "a0" in hex.
        String str1 = Integer.toHexString(Integer.parseInt(uid) * 16);
        String str2 = "150625";
        String base64 = "1" + Base64encode(md5 + str1 + str2) + "147";
        // Base64 flag 0 is DEFAULT, which wraps lines and adds a trailing newline, so the newlines
        // are stripped before the string is used.
        base64 = base64.replace("\n", "");

        long t = new Date().getTime();
        // Epoch milliseconds times 1000, which gives a microsecond-scale number.
        t = t * 1000;
        String t1 = t + "";

        // 总token配置
        String token = key + t1 + "koolearn" + p2param + base64;

        token = string2MD5(token);
        // The resulting token has the form digest|t1|p2param|jqh|-888.
        token = token + "|" + t1 + "|" + p2param + "|jqh|-888";
        String params = ParamsDecode.getParam(token, base64, key);

        return params;
    }

    /**
     * The token must have at least five pipe-separated fields, or ArrayIndexOutOfBoundsException
     * is thrown; the same holds for indices 5, 6 and 3 below.
     */
    public static String getGroupId(String token) {
        String[] arr = token.split("\\|");
        return arr[4];
    }

    public static int getLiveType(String token) {
        String[] arr = token.split("\\|");
        // Field 6 must parse as an int, or NumberFormatException is thrown.
        return Integer.parseInt(arr[6]);


    }

    public static String getLiveId(String token){
        String[] arr = token.split("\\|");
        return arr[5];
    }

    public static String getUserId(String s) {
        String[] arr = s.split("\\|");
        return arr[3];
    }



    public static String string2MD5(String s) {
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            System.out.println(e.toString());
            e.printStackTrace();
            return "";
        }
        // Each char is cut to its low byte, so the digest matches a byte-based MD5 only for input
        // below U+0100.
        byte[] bytes = new byte[s.toCharArray().length];
        char[] chars = s.toCharArray();

        for (int i = 0; i < chars.length; i++)
            bytes[i] = (byte) chars[i];

        byte[] hash = digest.digest(bytes);
        StringBuffer stringBuffer = new StringBuffer();

        for (int offset = 0; offset < hash.length; offset++) {
            // Bytes are signed, so negatives get 256 added, and values below 16 get a leading
            // zero. For example, -1 becomes "ff" and 5 becomes "05", which always gives 32 hex
            // chars.
            int i = hash[offset];
            if (i < 0)
                i += 256;
            if (i < 16)
                stringBuffer.append("0");
            stringBuffer.append(Integer.toHexString(i));
        }

        // 32位的加密
        return stringBuffer.toString();
    }

    public static String Base64encode(String s) {
        String str = null;

        str = new String(Base64.encode(s.getBytes(), 0));
        return str;
    }

    public static String generateTeaStreamName(String classId, String key, String userId) {
        String ts = new Date().getTime() + "";
        String keyHex = str2HexStr(key);
        String fullfileName = String.format("liveTeacher_%s_%s_%s_%s", classId, keyHex, userId, ts);
        return fullfileName;
    }

    public static String generateScreenStreamName(String classId, String key, String userId) {
        String ts = new Date().getTime() + "";
        String keyHex = str2HexStr(key);
        String fullfileName = String.format("liveRecord_%s_%s_%s_%s", classId, keyHex, userId, ts);
        return fullfileName;
    }


    /**
     * Upper-case hex of the string's default-charset bytes; for example, "A" gives "41".
     */
    public static String str2HexStr(String str) {
        char[] chars = "0123456789ABCDEF".toCharArray();
        StringBuilder sb = new StringBuilder("");
        byte[] bs = str.getBytes();
        int bit;
        for (int i = 0; i < bs.length; i++) {
            // Masking with 0xF0 before the shift keeps sign extension of negative bytes out of the
            // high nibble, so the index stays within 0 to 15.
            bit = (bs[i] & 0x0f0) >> 4;
            sb.append(chars[bit]);
            bit = bs[i] & 0x0f;
            sb.append(chars[bit]);
        }
        return sb.toString().trim();
    }


    public static String getFileSuffix(String path) {
        if (path == null) {
            return null;
        }
        // With no dot, lastIndexOf returns -1 and the whole path is returned. The match below is
        // case-sensitive, so "MP4" is not recognised.
        return path.substring(path.lastIndexOf(".") + 1);
    }

    public static boolean isMp4(String path) {
        String suffix = getFileSuffix(path);
        if (suffix == null) {
            return false;
        }
        if ("mp4".equals(suffix)) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isMp3(String path) {
        String suffix = getFileSuffix(path);
        if (suffix == null) {
            return false;
        }
        if ("mp3".equals(suffix)) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isMedia(String path) {
        if (isMp3(path) || isMp4(path)) {
            return true;
        } else {
            return false;
        }
    }

}

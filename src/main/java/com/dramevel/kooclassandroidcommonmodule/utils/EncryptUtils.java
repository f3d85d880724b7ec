/*
 * String helpers for a lowercase hex MD5 digest, for wrapping and unwrapping class ids with fixed
 * padding and Base64, and for Base64 text whose bytes were shifted by a constant. The id helpers
 * rely on Base64Utils. The key from getEncrpyKeyById is the value the two-argument
 * decryptByEncryKey subtracts.
 */
package com.dramevel.kooclassandroidcommonmodule.utils;

import java.security.MessageDigest;

public class EncryptUtils {

    public static String string2MD5(String inStr){
        MessageDigest md5 = null;
        try{
            md5 = MessageDigest.getInstance("MD5");
        }catch (Exception e){
            System.out.println(e.toString());
            e.printStackTrace();
            return "";
        }
        // Bytes are the low 8 bits of each char, not a charset encoding, so any digest compared
        // with this one must be made from the same bytes.
        char[] charArray = inStr.toCharArray();
        byte[] byteArray = new byte[charArray.length];

        for (int i = 0; i < charArray.length; i++){
            byteArray[i] = (byte) charArray[i];
        }
        byte[] md5Bytes = md5.digest(byteArray);
        StringBuffer hexValue = new StringBuffer();
        for (int i = 0; i < md5Bytes.length; i++){
            // Masking gives 0..255, and values below 16 get a leading zero, so each byte becomes
            // two digits and the result is always 32 characters.
            int val = md5Bytes[i] & 0xff;
            if (val < 16){
                hexValue.append("0");
            }
            hexValue.append(Integer.toHexString(val));
        }
        return hexValue.toString();
    }

    /**
     * 解码一个课堂号
     * @param s
     * @return 返回解码后的课堂号
     */
    public static String decodingClassId(String s) throws Exception{
        return decodingClassId(s, 6, 4);
    }

    /**
     * 解码一个课堂号（支持自定义两个截取点）
     * @param s
     * @param suffixLength
     * @param prefixLength
     * @return
     * @throws Exception
     */
    public static String decodingClassId(String s, int suffixLength, int prefixLength) throws Exception{
        try {
            // Null, blank and strings shorter than 10 characters come back unchanged instead of
            // being decoded.
            if (s == null || s.trim().equals("")){
                return s;
            }
            if (s.length() < 10){
                return s;
            }
            // Drops the first character and the last three, Base64-decodes the rest, and cuts
            // prefixLength characters from the front and suffixLength from the back. It then
            // parses what remains as hex and divides by 16. Parse and range errors reach the
            // caller.
            String decoded = Base64Utils.Base64decode(s.substring(1, s.length() - 3));
            return String.valueOf(Integer.parseInt(decoded.substring(prefixLength, decoded.length() - suffixLength), 16) / 16);
        }catch (Exception e){
            throw e;
        }
    }

    /**
     * 加密课堂号
     * @param s
     * @return
     */
    public static String encryptedClassId(String s){
        StringBuilder builder = new StringBuilder();
        builder.append("1");
        // The id is padded with fixed digits on both sides before encoding, and the newline that
        // Base64 DEFAULT adds is removed afterwards.
        builder.append(Base64Utils.Base64encode("30" + "71" + s + "150" + "625"));
        builder.append("147");
        return builder.toString().replace("\n", "");
    }

    /**
     * 进行解码
     *
     * @param str
     * @return
     */
    public static String decryptByEncryKey(String str) {
        try {
            byte[] decoded = Base64Utils.Base64decodeToByte(str);
            if (decoded == null) {
                return null;
            }

            byte[] shifted = new byte[decoded.length];
            // Subtracts 81 from every decoded byte, wrapping within a byte, and reads the result
            // with the default charset; empty input and any exception both give null.
            if (decoded != null && decoded.length > 0) {
                for (int i = 0, j = 0, length = decoded.length; i < length; i++, j++) {
                    shifted[j] = (byte) (decoded[i] - 81);
                }
                return new String(shifted);
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The key a downloaded class's files are stored with, made from its id: 1 to 255, the same
     * for the same id.
     */
    public static int getEncrpyKeyById(String id) {
        // Clearing the sign bit keeps the remainder in 0..254 even for negative hash codes: a hash
        // of -1 becomes 2147483647, which leaves 127 and gives key 128.
        return (id.hashCode() & 0x7fffffff) % 255 + 1;
    }

    public static String decryptByEncryKey(String str, int key) {
        try {
            byte[] decoded = Base64Utils.Base64decodeToByte(str);
            if (decoded == null) {
                return null;
            }

            byte[] shifted = new byte[decoded.length];
            if (decoded != null && decoded.length > 0) {
                for (int i = 0, j = 0, length = decoded.length; i < length; i++, j++) {
                    // Undoes adding key to each byte modulo 256, with the same null results as the
                    // one-argument form.
                    shifted[j] = (byte) (decoded[i] - key);
                }
                return new String(shifted);
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }
}

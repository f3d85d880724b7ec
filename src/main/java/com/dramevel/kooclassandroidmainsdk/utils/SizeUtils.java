package com.dramevel.kooclassandroidmainsdk.utils;

public class SizeUtils {

    /**
     * Integer division at each step, the hundredths taken before the last one. Example for GB:
     * 1536 MB becomes 153600 / 1024 = 150, printed as "1.50GB"; 1075 MB prints as "1.04GB".
     */
    public static String getPrintSize(long size){
        if(size < 1024){
            return String.valueOf(size)+"B";
        }

        size /= 1024;
        if(size < 1024){
            return String.valueOf(size)+"KB";
        }

        if(size < 1024 * 1024){
            size = size * 100 / 1024;
            return String.valueOf(size/100)+"."+(size%100 < 10 ? "0" : "")+String.valueOf(size%100)+"MB";
        }

        size /= 1024;
        size *= 100;
        size /= 1024;
        return String.valueOf(size/100)+"."+(size%100 < 10 ? "0" : "")+String.valueOf(size%100)+"GB";
    }
}

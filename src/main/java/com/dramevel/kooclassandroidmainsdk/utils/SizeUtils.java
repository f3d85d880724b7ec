package com.dramevel.kooclassandroidmainsdk.utils;

public class SizeUtils {

    /**
     * Integer division at each step. Example for GB: 1536 MB becomes 153600 / 1024 = 150, printed
     * as "1.50GB".
     */
    public static String getPrintSize(long size){
        if(size < 1024){
            return String.valueOf(size)+"B";
        }

        size /= 1024;
        if(size < 1024){
            return String.valueOf(size)+"KB";
        }

        size /= 1024;
        if(size < 1024){
            size *= 100;
            return String.valueOf(size/100)+"."+String.valueOf(size%100)+"MB";
        }

        size *= 100;
        size /= 1024;
        return String.valueOf(size/100)+"."+String.valueOf(size%100)+"GB";
    }
}

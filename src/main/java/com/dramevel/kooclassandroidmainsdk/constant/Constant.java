/*
 * Integer codes naming a media or content source: zero stands for all sources, and one to four
 * each pick a single one.
 */
package com.dramevel.kooclassandroidmainsdk.constant;

public class Constant {
    //所有
    public static final int SOURCE_ALL_VALUE = 0;
    //麦克风
    public static final int SOURCE_MIC_VALUE = 1;
    //摄像头
    public static final int SOURCE_CAMERA_VALUE = 2;
    //文档
    public static final int SOURCE_DOC_VALUE = 3;
    //聊天
    public static final int SOURCE_CHAT_VALUE = 4;
}

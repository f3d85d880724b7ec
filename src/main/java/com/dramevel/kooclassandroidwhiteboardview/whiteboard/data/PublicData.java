package com.dramevel.kooclassandroidwhiteboardview.whiteboard.data;

/**
 * Who is at the board in this process: the last board view to enter sets it. USER_TYPE 0 is a
 * student, 1 a teacher.
 */
public class PublicData {
    public static String USER_ID = "";
    public static String USER_NAME = "";
    public static int USER_TYPE = 0;
}

package com.dramevel.kooclassandroidboardsdk;

/**
 * What a board view needs to enter a class's board: the url of the board server list (proxy),
 * the user (userId a decimal number), the class token (params); roomtype 1 is a big class, and a
 * teacher's multi-screen board sets isMutiWB.
 */
public class KooClassBoardParams {
    public String proxy;
    public int roomtype;
    public String userId;
    public String name;
    public String params;
    public boolean isMutiWB;
    public String classId;
    public String address;
}

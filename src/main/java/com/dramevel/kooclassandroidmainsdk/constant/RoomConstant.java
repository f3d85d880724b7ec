/*
 * Integer codes for room kinds and room results; the kinds skip 3 and 4, and the results reuse 403
 * and 500 beside 900 and 701.
 */
package com.dramevel.kooclassandroidmainsdk.constant;

public class RoomConstant {
    public static final int MINI_ROOM = 0;
    public static final int BIG_ROOM = 1;
    public static final int BIG_ROOM1 = 2;
    public static final int BIG_ROOM_SHAUNGSHI = 5;

    public static final int SUCCESS = 0;
    public static final int NO_POWER_ENTER = 403;
    public static final int MORE_THAN_MAX_PEOPLE = 900;
    public static final int ERR500 = 500;
    public static final int KICK = 701;
}

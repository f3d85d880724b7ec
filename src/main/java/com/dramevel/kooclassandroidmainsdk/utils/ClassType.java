/*
 * Defines three integer class-type codes (slave 0, master 1, normal 2) and predicates that test
 * exact equality; any other value matches none of them.
 */
package com.dramevel.kooclassandroidmainsdk.utils;

public class ClassType {
    public static final int CLASSTYPE_SLVAE = 0;
    public static final int CLASSTYPE_MASTER = 1;
    public static final int CLASSTYPE_NORMAL = 2;

    public static boolean isMaster(int type){
        return type == CLASSTYPE_MASTER;
    }

    public static boolean isNormal(int type){
        return type == CLASSTYPE_NORMAL;
    }

    public static boolean isSlave(int type){
        return type == CLASSTYPE_SLVAE;
    }
}

/*
 * One process-wide logout flag kept in a static field, false until set, with no locking.
 */
package com.dramevel.kooclassandroidcommonmodule.utils;

public class CacheData {

    public static boolean isLogout;

}

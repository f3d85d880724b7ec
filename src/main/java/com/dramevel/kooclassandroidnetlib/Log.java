/*
 * Writes each message as one line to standard output, for connection tracing.
 */
package com.dramevel.kooclassandroidnetlib;

public class Log {
    public static void log(String log) {
        System.out.println(log);
    }
}

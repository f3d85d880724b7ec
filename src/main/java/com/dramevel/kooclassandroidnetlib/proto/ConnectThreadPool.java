/*
 * Holds the single fixed pool of 100 threads that runs connection attempts and socket read loops
 * for every connection.
 */
package com.dramevel.kooclassandroidnetlib.proto;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ConnectThreadPool {

    public static ExecutorService executorService = Executors.newFixedThreadPool(100);
}

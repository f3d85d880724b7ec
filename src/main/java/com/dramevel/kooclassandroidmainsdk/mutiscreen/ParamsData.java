/*
 * Holds the proxy id of the last successful multi-screen connection, as text.
 */
package com.dramevel.kooclassandroidmainsdk.mutiscreen;

public class ParamsData {
    public static String proxyId = null;
}

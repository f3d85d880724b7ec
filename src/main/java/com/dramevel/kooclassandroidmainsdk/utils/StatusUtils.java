/*
 * Declares an empty utility class that has no members or behaviour.
 */
package com.dramevel.kooclassandroidmainsdk.utils;

public class StatusUtils {
}

/*
 * Event whose constructor takes a class number but stores nothing.
 */
package com.dramevel.kooclassandroidmainsdk.event;

public class CheckTempClassEvent {
    public CheckTempClassEvent(String classNo) {
    }
}

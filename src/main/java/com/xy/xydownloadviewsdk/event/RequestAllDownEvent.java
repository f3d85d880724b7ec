package com.xy.xydownloadviewsdk.event;

/**
 * Asks the download service for every stored class; answered with ResponseAllDownEvent.
 */
public class RequestAllDownEvent {
}

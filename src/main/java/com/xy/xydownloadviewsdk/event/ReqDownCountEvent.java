package com.xy.xydownloadviewsdk.event;

/**
 * Asks the download service how many classes are downloading or waiting; answered with
 * ReportDownCountEvent.
 */
public class ReqDownCountEvent {
}

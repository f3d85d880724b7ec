package com.dramevel.kooclassandroidboardsdk.utils;

/**
 * The pen width of a thickness level of the tool bars (0 thinnest), in pixels of a page 1000
 * pixels wide.
 */
public class LineWidthUtils {
    private static final int[] WIDTHS = {2, 4, 8, 12};

    public static int convertWidthByIndex(int level) {
        return WIDTHS[Math.max(0, Math.min(WIDTHS.length - 1, level))];
    }
}

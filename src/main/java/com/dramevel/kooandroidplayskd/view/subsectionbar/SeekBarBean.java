package com.dramevel.kooandroidplayskd.view.subsectionbar;

/**
 * A coloured section of the seek bar, from left to right in per mille of the whole.
 */
public class SeekBarBean {
    private int color;
    private int left;
    private int right;

    public SeekBarBean(int color, int left, int right) {
        this.color = color;
        this.left = left;
        this.right = right;
    }

    public int getColor() {
        return color;
    }

    public int getLeft() {
        return left;
    }

    public int getRight() {
        return right;
    }
}

/*
 * Holds a board's position and size as four mutable ints. The no-argument constructor leaves all
 * four at zero until the setters fill them.
 */
package com.dramevel.kooclassandroidboardsdk.bean;

/**
 * Where the board sits on the screen and how big it is, in pixels.
 */
public class WBSize {
    private int x;
    private int y;
    private int w;
    private int h;

    public WBSize() {
    }

    /**
     * Arguments come in x, y, width, height order.
     */
    public WBSize(int x, int y, int w, int h) {
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getW() {
        return w;
    }

    public void setW(int w) {
        this.w = w;
    }

    public int getH() {
        return h;
    }

    public void setH(int h) {
        this.h = h;
    }
}

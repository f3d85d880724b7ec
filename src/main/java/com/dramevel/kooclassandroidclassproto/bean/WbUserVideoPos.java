/*
 * Holds one user's tile from the board position messages; ClassProtoConnect builds one per
 * received position. Only x and y can change afterwards, so a moved tile keeps its user id and
 * size.
 */
package com.dramevel.kooclassandroidclassproto.bean;

/**
 * A user's video tile on the board, as fractions (0..1) of the board.
 */
public class WbUserVideoPos {
    private final String userId;
    /**
     * x and y are not final so a tile can be moved in place.
     */
    private double x;
    private double y;
    private final double w;
    private final double h;

    public WbUserVideoPos(String userId, double x, double y, double w, double h) {
        this.userId = userId;
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
    }

    public String getUserId() {
        return userId;
    }

    public double getX() {
        return x;
    }

    public void setX(double x) {
        this.x = x;
    }

    public double getY() {
        return y;
    }

    public void setY(double y) {
        this.y = y;
    }

    public double getW() {
        return w;
    }

    public double getH() {
        return h;
    }
}

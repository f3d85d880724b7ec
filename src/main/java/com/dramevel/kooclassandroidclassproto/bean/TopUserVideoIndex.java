package com.dramevel.kooclassandroidclassproto.bean;

/**
 * A user's place in the top video row.
 */
public class TopUserVideoIndex {
    private final String userId;
    private final int index;

    public TopUserVideoIndex(String userId, int index) {
        this.userId = userId;
        this.index = index;
    }

    public String getUserId() {
        return userId;
    }

    public int getIndex() {
        return index;
    }
}

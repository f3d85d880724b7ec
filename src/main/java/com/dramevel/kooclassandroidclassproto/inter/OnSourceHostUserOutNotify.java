package com.dramevel.kooclassandroidclassproto.inter;

/**
 * Told to a multi-screen device when the user it serves leaves the room.
 */
public interface OnSourceHostUserOutNotify {
    void onSourceHostUserOutNotify(long masterId);
}

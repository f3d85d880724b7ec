/*
 * Events a VideoEngine passes back to its caller: the local media result, the signalling
 * connection result, and remote users joining or leaving.
 */
package com.dramevel.kooclassandroidmediamodule.inter;

public interface VideoHandler {
    void onMediaSuccess(String user_id);
    void onMediaFailure(String error_desc);

    void onConnectSuccess();
    void onConnectError(int error, String desc);

    void onUserOnLine(String userid);
    void onUserOffline(String userid,int timeout);
}

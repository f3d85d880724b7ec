/*
 * A static slot holding at most one listener, to which each onSignOut call is passed on.
 */
package com.dramevel.kooclassandroidcommonmodule.app;

/**
 * Hands a sign-out to the one listener the application sets.
 */
public class SignHandler {

    public interface OnSignHandlerListener {
        void onSignOut();
    }

    private static OnSignHandlerListener onSignHandlerListener;

    public static void setOnSignHandlerListener(OnSignHandlerListener listener) {
        onSignHandlerListener = listener;
    }

    public static void onSignOut() {
        // With no listener set the call is dropped; setting a listener replaces the previous one
        // rather than adding to it.
        if (onSignHandlerListener != null) {
            onSignHandlerListener.onSignOut();
        }
    }
}

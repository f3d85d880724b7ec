/*
 * Launches the classroom screens from a caller's context. Each public method picks one screen
 * class (student or teacher, small or big class, or one of the three multi-screen views) and hands
 * it to start with the caller's parameters. No state is kept between calls.
 */
package com.dramevel.kooclassandroidmainsdk;

import android.content.Context;
import android.content.Intent;

import com.dramevel.kooclassandroidmainsdk.mutiscreen.CameraLiveActivity;
import com.dramevel.kooclassandroidmainsdk.mutiscreen.WhiteBorderLiveActivity;
import com.dramevel.kooclassandroidmainsdk.mutiscreen.chat.ChatLiveActivity;

/**
 * Starts the room screens, each with its KooClassParams under the extra "KooClass".
 */
public class KooClassUtils {

    /** Student small class. */
    public static void startKooClass(Context context, KooClassParams params) {
        start(context, StuClassMainActivity.class, params);
    }

    /** Teacher small class. */
    public static void startTeaClass(Context context, KooClassParams params) {
        start(context, TeaClassMainActivity.class, params);
    }

    /** Student big class. */
    public static void startStuBigClass(Context context, KooClassParams params) {
        start(context, StuBigLiveMainActivity.class, params);
    }

    /** Teacher big class. */
    public static void startBigClass(Context context, KooClassParams params) {
        start(context, TeaBigLiveMainActivity.class, params);
    }

    /** Multi-screen camera. */
    public static void startCameraClass(Context context, KooClassParams params) {
        start(context, CameraLiveActivity.class, params);
    }

    /** Multi-screen whiteboard. */
    public static void startWBClass(Context context, KooClassParams params) {
        start(context, WhiteBorderLiveActivity.class, params);
    }

    /** Multi-screen chat. */
    public static void startChatClass(Context context, KooClassParams params) {
        start(context, ChatLiveActivity.class, params);
    }

    /**
     * Builds an explicit intent for the given screen class and attaches params under "KooClass",
     * so every entry point delivers the parameters the same way. The caller's context then starts
     * the screen.
     */
    private static void start(Context context, Class<?> screen, KooClassParams params) {
        Intent intent = new Intent(context, screen);
        intent.putExtra("KooClass", params);
        context.startActivity(intent);
    }
}

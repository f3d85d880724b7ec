package com.dramevel.kooclassandroidcommonmodule.mic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

/**
 * Follows the headset plug during a class: without a headset the sound goes to the loudspeaker,
 * with one to the headset; the listener (may be null) hears each change.
 */
public class HeadSetListener {

    public interface OnHeadSetListener {
        void onHeadSetChange(boolean plugged);
    }

    private BroadcastReceiver receiver;

    public void registerHeadsetPlugReceiver(Context context, final OnHeadSetListener listener) {
        unRegister(context);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                boolean plugged = intent.getIntExtra("state", 0) == 1;
                AudioManager audioManager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
                if (audioManager != null) {
                    audioManager.setSpeakerphoneOn(!plugged);
                }
                if (listener != null) {
                    listener.onHeadSetChange(plugged);
                }
            }
        };
        context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
    }

    public void unRegister(Context context) {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }
}

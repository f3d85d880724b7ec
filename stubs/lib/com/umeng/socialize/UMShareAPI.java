package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Stand-in for UMeng's share entry (an outside service that cannot be reached): a share handed to
 * it is reported as cancelled when the share screen's result comes back, since nothing is sent.
 */
public class UMShareAPI {
    private static UMShareAPI instance;
    private UMShareListener pending;
    private SHARE_MEDIA pendingMedia;

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        UMShareListener listener = pending;
        pending = null;
        if (listener != null) {
            listener.onCancel(pendingMedia);
        }
    }
}

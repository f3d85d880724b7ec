package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for UMeng's share entry (an outside service that cannot be reached): it sends nothing,
 * and the share screen's result handed to it is dropped (no listener is called).
 */
public class UMShareAPI {
    private static UMShareAPI instance;

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}

/*
 * Receives the lifecycle callbacks of a Umeng share action and writes one debug log line for each
 * of start, result, error and cancel. It keeps no state and ignores which platform is reported.
 */
package com.dramevel.kooclassandroidmainsdk.share;

import com.dramevel.kooclassandroidcommonmodule.log.KLog;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class XYUMShareListener implements UMShareListener {

    @Override
    public void onStart(SHARE_MEDIA share_media) {
        KLog.d("XYUMShareListener start");
    }

    @Override
    public void onResult(SHARE_MEDIA share_media) {
        KLog.d("XYUMShareListener onResult");
    }

    @Override
    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
        KLog.d("XYUMShareListener onError "+throwable.getMessage());
    }

    @Override
    public void onCancel(SHARE_MEDIA share_media) {
        KLog.d("XYUMShareListener onCancel ");
    }
}

package com.dramevel.kooclassandroidcommonmodule.utils.scanqrcode;

import android.app.Activity;
import android.content.Intent;

/**
 * Scans a code for an activity: startScanCode opens the capture screen for a result under the
 * given request code, and the activity hands its onActivityResult here. The listener gets the
 * decoded text with type 1, or a message with type 2 when nothing was decoded.
 */
public class ScanCodeUtil {

    public interface ScanCodeResultListener {
        void onScanResult(String result, int type);
    }

    public static final int TYPE_SUCCESS = 1;
    public static final int TYPE_FAIL = 2;

    private final Activity activity;
    private int requestCode = -1;
    private ScanCodeResultListener scanCodeResultListener;

    public ScanCodeUtil(Activity activity) {
        this.activity = activity;
    }

    public void setScanCodeResultListener(ScanCodeResultListener listener) {
        this.scanCodeResultListener = listener;
    }

    public void startScanCode(int requestCode) {
        this.requestCode = requestCode;
        activity.startActivityForResult(new Intent(activity, CaptureActivity.class), requestCode);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != this.requestCode || scanCodeResultListener == null) {
            return;
        }
        this.requestCode = -1;
        String text = data == null ? null : data.getStringExtra(CaptureActivity.EXTRA_RESULT);
        if (resultCode == Activity.RESULT_OK && text != null) {
            scanCodeResultListener.onScanResult(text, TYPE_SUCCESS);
        } else {
            scanCodeResultListener.onScanResult("未扫描到二维码", TYPE_FAIL);
        }
    }
}

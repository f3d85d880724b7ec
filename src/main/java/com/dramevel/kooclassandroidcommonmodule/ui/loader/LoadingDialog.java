/*
 * Shows at most one non-cancelable loading dialog, with a transparent window and a text label.
 * Each showLoading first closes the previous dialog, and closeLoading both dismisses the dialog
 * and drops the reference to it.
 */
package com.dramevel.kooclassandroidcommonmodule.ui.loader;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.TextView;

import com.dramevel.kooclassandroidcommonmodule.R;

/**
 * A "loading" dialog over an activity, until closeLoading.
 */
public class LoadingDialog {

    private Dialog dialog;

    public void showLoading(Activity activity) {
        showLoading(activity, "加载中...");
    }

    public void showLoading(Activity activity, String text) {
        // Closing first keeps a single dialog at a time, so calling showLoading twice never leaves
        // an earlier dialog on screen.
        closeLoading();
        // A finishing activity cannot host a new window, so the method returns here after the old
        // dialog is closed.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.common_dialog_loading);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        ((TextView) dialog.findViewById(R.id.loading_tv)).setText(text);
        dialog.setCancelable(false);
        dialog.show();
    }

    public void closeLoading() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Cleared even when the dialog was not showing, so a later closeLoading does nothing.
        dialog = null;
    }
}

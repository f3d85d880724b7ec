/*
 * Shows a fixed-size modal dialog for the master side, with one action button and a close icon;
 * ClassControlToolView opens it. Back, outside taps and cancel are all blocked, so the dialog only
 * goes away through its two controls. Each control reports to the optional listener first and then
 * dismisses the dialog.
 */
package com.dramevel.kooclassandroidmainsdk.view.shuangshi;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.KeyEvent;
import android.view.View;

import com.dramevel.kooclassandroidcommonmodule.utils.DensityUtil;
import com.dramevel.kooclassandroidcommonmodule.view.base.BaseParentDialog;
import com.dramevel.kooclassandroidmainsdk.R;

public class ClassControlMasterDialog extends BaseParentDialog {
    private Context context;
    private AppCompatTextView buttonTv;
    private OnClassControlMasterDialogListener onClassControlToolListener;
    private AppCompatImageView closeIV;

    public void setOnClassControlToolListener(OnClassControlMasterDialogListener onClassControlToolListener) {
        this.onClassControlToolListener = onClassControlToolListener;
    }

    public ClassControlMasterDialog(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_class_control_master;
    }

    @Override
    protected void initView() {
        // Not cancelable, and touches outside are ignored, so only the two controls below can
        // close it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true for the back key consumes it, so back never closes the dialog;
                // every other key is left to default handling.
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        buttonTv = (AppCompatTextView) bindViewId(R.id.allow_tv);
        buttonTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is optional; without one the button still dismisses the dialog.
                if (onClassControlToolListener != null) {
                    onClassControlToolListener.onButtonClick();
                }
                ClassControlMasterDialog.this.dismiss();
            }
        });
        closeIV = (AppCompatImageView) bindViewId(R.id.close_iv);
        // 316 by 200 dp, converted to pixels for the current screen density.
        setWidthAndHeight(DensityUtil.dp2px(mContext, 316), DensityUtil.dp2px(mContext, 200));
        closeIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClassControlToolListener != null) {
                    // The close icon reports onClose rather than onButtonClick, so the owner can
                    // tell a dismissal from the action.
                    onClassControlToolListener.onClose();
                }
                ClassControlMasterDialog.this.dismiss();
            }
        });
    }

    public interface OnClassControlMasterDialogListener {
        /**
         * 开启全体可见
         */
        void onButtonClick();

        /**
         * 关闭
         */
        void onClose();
    }
}

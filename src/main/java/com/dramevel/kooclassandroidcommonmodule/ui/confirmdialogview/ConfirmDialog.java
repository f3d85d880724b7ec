/*
 * A two-button confirmation dialog built on BaseParentDialog. The base constructor inflates the
 * layout from getLayoutId and calls initView, which wires both buttons; after that, this
 * constructor fills in the texts from the ConfirmBuilder. Taps go to the OnConfirmSelectListener,
 * and nothing here dismisses the dialog, so the listener must call dismiss itself.
 */
package com.dramevel.kooclassandroidcommonmodule.ui.confirmdialogview;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dramevel.kooclassandroidcommonmodule.R;
import com.dramevel.kooclassandroidcommonmodule.view.base.BaseParentDialog;

/**
 * A question with a left and a right button; a tap reaches the listener, which decides whether to
 * dismiss.
 */
public class ConfirmDialog extends BaseParentDialog {

    public interface OnConfirmSelectListener {
        void onLeftClick();

        void onRightClick();
    }

    private OnConfirmSelectListener onConfirmSelectListener;

    public ConfirmDialog(Context context, ConfirmBuilder builder) {
        // super runs initView before the body of this constructor, so the click handlers already
        // exist when the texts are set; the listener is read only at tap time, so it can be set
        // after construction.
        super(context);
        ((TextView) bindViewId(R.id.confirm_title_tv)).setText(builder.confirmTitle);
        ((TextView) bindViewId(R.id.confirm_left_tv)).setText(builder.leftViewText);
        ((TextView) bindViewId(R.id.confirm_right_tv)).setText(builder.rightViewText);
    }

    public void setOnConfirmSelectListener(OnConfirmSelectListener listener) {
        this.onConfirmSelectListener = listener;
    }

    @Override
    public int getLayoutId() {
        return R.layout.common_dialog_confirm;
    }

    @Override
    protected void initView() {
        // Touches outside the dialog are ignored, so it closes only when the code says so (this
        // line does not affect the back key).
        dialog.setCanceledOnTouchOutside(false);
        bindViewId(R.id.confirm_left_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap with no listener set does nothing and leaves the dialog open.
                if (onConfirmSelectListener != null) {
                    onConfirmSelectListener.onLeftClick();
                }
            }
        });
        bindViewId(R.id.confirm_right_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onConfirmSelectListener != null) {
                    onConfirmSelectListener.onRightClick();
                }
            }
        });
    }
}

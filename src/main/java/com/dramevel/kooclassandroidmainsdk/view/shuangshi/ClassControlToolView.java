/*
 * Shows a class-control bar with a title and a button, and opens one of two dialogs depending on
 * whether this side is the master. showDialog creates the master or slave dialog once and reuses
 * it afterwards. The dialog's action is forwarded to this view's listener, and its close makes the
 * bar visible again. Tapping the bar's own button also reports to the listener and hides the bar.
 * setIsMaster needs initView to have bound the text views first, because it rewrites their text.
 */
package com.dramevel.kooclassandroidmainsdk.view.shuangshi;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.View;

import com.dramevel.kooclassandroidmainsdk.R;
import com.dramevel.kooandroidplayskd.view.base.BaseLayout;

public class ClassControlToolView extends BaseLayout {
    /**
     * Defaults to the slave side until setIsMaster is called; showDialog reads it on every call.
     */
    private boolean isMaster = false;
    private ClassControlMasterDialog classControlMasterDialog;
    private ClassControlSlaveDialog classControlSlaveDialog;
    private AppCompatTextView titleTv;
    private AppCompatTextView buttonTv;
    private OnClassControlToolListener onClassControlToolListener;

    public void setOnClassControlToolListener(OnClassControlToolListener onClassControlToolListener) {
        this.onClassControlToolListener = onClassControlToolListener;
    }

    public ClassControlToolView(Context context) {
        super(context);
    }

    public ClassControlToolView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClassControlToolView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void showDialog() {
        // Each role's dialog is created lazily and cached, so switching isMaster later creates the
        // other dialog and keeps both.
        if (isMaster) {
            if (classControlMasterDialog != null) {
                classControlMasterDialog.show();
            } else {
                classControlMasterDialog = new ClassControlMasterDialog(getContext());
                classControlMasterDialog.show();
                // On first creation the listener is attached right after show() and stays on the
                // cached dialog, so later calls only show it again.
                classControlMasterDialog.setOnClassControlToolListener(new ClassControlMasterDialog.OnClassControlMasterDialogListener() {
                    @Override
                    public void onButtonClick() {
                        if (onClassControlToolListener != null) {
                            onClassControlToolListener.onButtonClick();
                        }
                    }

                    @Override
                    public void onClose() {
                        // Closing the dialog brings the bar back, undoing the GONE set by the
                        // bar's own button.
                        setVisibility(VISIBLE);
                    }
                });
            }
        } else {
            if (classControlSlaveDialog != null) {
                classControlSlaveDialog.show();
            } else {
                classControlSlaveDialog = new ClassControlSlaveDialog(getContext());
                classControlSlaveDialog.show();
                classControlSlaveDialog.setOnClassControlToolListener(new ClassControlSlaveDialog.OnClassControlSlaveDialogListener() {
                    @Override
                    public void onButtonClick() {
                        if (onClassControlToolListener != null) {
                            onClassControlToolListener.onButtonClick();
                        }
                    }

                    @Override
                    public void onClose() {
                        setVisibility(VISIBLE);
                    }
                });
            }
        }
    }


    @Override
    protected int getLayoutId() {
        return R.layout.view_class_controltool;
    }

    @Override
    protected void initData() {

    }


    @Override
    protected void initView() {
        titleTv = bindViewId(R.id.control_title_tv);
        buttonTv = bindViewId(R.id.control_class_btn);
        buttonTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClassControlToolListener != null) {
                    onClassControlToolListener.onButtonClick();
                }
                // GONE also frees the bar's layout space; a dialog's close action sets it back to
                // VISIBLE.
                setVisibility(GONE);
            }
        });
    }

    public interface OnClassControlToolListener {
        void onButtonClick();
    }

    public void setIsMaster(boolean isMaster) {
        this.isMaster = isMaster;
        // titleTv and buttonTv are null until initView has run, so this must come after the layout
        // is bound.
        updateView();
    }

    private void updateView() {
        if (isMaster) {
            // Only the master case sets text; with false, or after switching back to false, the
            // current texts are left as they are.
            titleTv.setText("当前视频和PPT仅本班学生可见");
            buttonTv.setText("允许全体可见");
        }
    }
}

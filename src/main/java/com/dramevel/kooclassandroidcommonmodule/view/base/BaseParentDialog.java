/*
 * Base for dialogs built from one layout. The constructor creates a title-less Dialog with a
 * transparent window, inflates getLayoutId() as its content, then calls initView. show, dismiss
 * and isShowing act on that same dialog, and setWidthAndHeight resizes its window.
 */
package com.dramevel.kooclassandroidcommonmodule.view.base;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

/**
 * A dialog built from one layout: the constructor inflates getLayoutId() into dialog, then calls
 * initView. show and dismiss act on dialog.
 */
public abstract class BaseParentDialog {

    protected Dialog dialog;
    protected Context mContext;
    private final View rootView;

    public BaseParentDialog(Context context) {
        this.mContext = context;
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // getLayoutId, and initView after it, are called from this constructor, so subclass
        // overrides run before the subclass's own field initializers and constructor body.
        rootView = LayoutInflater.from(context).inflate(getLayoutId(), null);
        dialog.setContentView(rootView);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // rootView is already set here, so bindViewId works inside initView.
        initView();
    }

    public abstract int getLayoutId();

    protected abstract void initView();

    protected View bindViewId(int id) {
        // Searches only inside the inflated root view, which stays the same for the life of the
        // dialog.
        return rootView.findViewById(id);
    }

    /** The window's size in pixels. */
    public void setWidthAndHeight(int width, int height) {
        if (dialog.getWindow() != null) {
            dialog.getWindow().setLayout(width, height);
        }
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }
}

/*
 * Resizes an activity's content view when the soft keyboard appears or hides. A global layout
 * listener on the content's first child records that child's height on the first pass. On each
 * later layout it compares the visible display height with the last one it saw. When the height
 * has changed, it sets an explicit height on the child and reports the keyboard state to the
 * listener.
 */
package com.dramevel.kooclassandroidmainsdk.activity;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class AndroidBug5497Workaround {

    // To use this class, simply invoke assistActivity() on an Activity that already has its content view set.
    private OnAndroidBug5497WorkaroundListener listener;
    private View mChildOfContent;
    private int usableHeightPrevious;
    private FrameLayout.LayoutParams frameLayoutParams;
    private int contentHeight;
    private int statusBarHeight;
    private boolean isfirst = true;
    private Activity activity;

    /**
     * The created instance is kept alive only by the layout listener it registers; the content
     * view must already be set so that child 0 exists.
     */
    public static void assistActivity (Activity activity, OnAndroidBug5497WorkaroundListener listener) {
        new AndroidBug5497Workaround(activity, listener);
    }

    private AndroidBug5497Workaround(Activity activity, OnAndroidBug5497WorkaroundListener listener) {
        this.listener = listener;
        //获取status_bar_height资源的ID
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        //根据资源ID获取响应的尺寸值
        statusBarHeight = activity.getResources().getDimensionPixelSize(resourceId);
        this.activity = activity;
        FrameLayout content = activity.findViewById(android.R.id.content);
        mChildOfContent = content.getChildAt(0);
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                // The first layout gives the unobstructed height, which is restored when the
                // keyboard hides.
                if (isfirst) {
                    contentHeight = mChildOfContent.getHeight();
                    isfirst = false;
                }

                possiblyResizeChildOfContent();
            }
        });
        frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
    }

    public void setListener(OnAndroidBug5497WorkaroundListener listener) {
        this.listener = listener;
    }

    private void possiblyResizeChildOfContent() {
        int usableHeightNow = computeUsableHeight();
        // usableHeightPrevious starts at 0, so the first layout always enters this branch.
        if (usableHeightNow != usableHeightPrevious) {
            int rootViewHeight = mChildOfContent.getRootView().getHeight();
            int heightDifference = rootViewHeight - usableHeightNow;
            int diff = rootViewHeight / 4;
            // 当前高度和一般高度差大于屏幕的四分之一则为弹出键盘
            if (heightDifference > diff) {
                // Example: a root of 1920 px and a visible height of 1000 px give a difference of
                // 920, above 480, so the keyboard counts as shown and the height becomes 1000 plus
                // the status bar height on API 19+.
                if (Build.VERSION.SDK_INT >= 19) {
                    frameLayoutParams.height = rootViewHeight - heightDifference + statusBarHeight;
                } else {
                    frameLayoutParams.height = rootViewHeight - heightDifference;
                }
                // The argument is false here because the parameter means keyboardHidden.
                if (listener != null)
                    listener.onKeyEditStatu(false);
            } else {
                // keyboard probably just became hidden
                frameLayoutParams.height = contentHeight;
                if (listener != null)
                    listener.onKeyEditStatu(true);
            }
            mChildOfContent.requestLayout();
            usableHeightPrevious = usableHeightNow;
        }
    }

    /**
     * Returns the height of the window's visible frame, which shrinks by the area the keyboard
     * covers.
     */
    private int computeUsableHeight() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        return (r.bottom - r.top);
    }

    public interface OnAndroidBug5497WorkaroundListener {
        void onKeyEditStatu(boolean keyboardHidden);
    }
}

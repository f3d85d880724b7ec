/*
 * Inflates the error layout into a vertical, centred LinearLayout and forwards taps on its refresh
 * button to one listener. The listener can be set at any time after construction, because the
 * click handler reads the field only when a tap happens.
 */
package com.dramevel.kooclassandroidcommonmodule.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.dramevel.kooclassandroidcommonmodule.R;

/**
 * "Failed to load" with a reload button, which reaches the listener.
 */
public class ErrorView extends LinearLayout {

    public interface OnErrorViewListener {
        void onRefreshClickEvent();
    }

    private OnErrorViewListener onErrorViewListener;

    public ErrorView(Context context) {
        this(context, null);
    }

    public ErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // Inflating with this as the root attaches the layout's children directly to the view, so
        // findViewById on the next line can reach the refresh button at once.
        LayoutInflater.from(context).inflate(R.layout.common_view_error, this);
        findViewById(R.id.error_refresh_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, a tap does nothing, so the view can be shown before
                // anything is wired to it.
                if (onErrorViewListener != null) {
                    onErrorViewListener.onRefreshClickEvent();
                }
            }
        });
    }

    public void setOnErrorViewListener(OnErrorViewListener listener) {
        this.onErrorViewListener = listener;
    }
}

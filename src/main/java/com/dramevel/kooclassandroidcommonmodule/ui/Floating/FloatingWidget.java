package com.dramevel.kooclassandroidcommonmodule.ui.Floating;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Random;

/**
 * A watermark over a player: the text (a prefix and the viewer's id) in the given colour, laid
 * over the host view and moved to another random place every MOVE_MS, so that it cannot be
 * cropped out of a screen recording.
 */
public class FloatingWidget {

    public static final long MOVE_MS = 10 * 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Random random = new Random();
    private final TextView textView;
    private final View host;
    private final Runnable move = new Runnable() {
        @Override
        public void run() {
            int width = host.getWidth() - textView.getWidth();
            int height = host.getHeight() - textView.getHeight();
            if (width > 0 && height > 0) {
                textView.setTranslationX(random.nextInt(width));
                textView.setTranslationY(random.nextInt(height));
            }
            if (textView.isAttachedToWindow()) {
                handler.postDelayed(this, MOVE_MS);
            }
        }
    };

    public FloatingWidget(Activity activity, View host, String prefix, String text, String color) {
        this.host = host;
        textView = new TextView(activity);
        textView.setText((prefix == null ? "" : prefix) + text);
        textView.setTextColor(Color.parseColor(color));
        ViewGroup parent = host instanceof ViewGroup ? (ViewGroup) host
                : (ViewGroup) activity.findViewById(android.R.id.content);
        parent.addView(textView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT));
        handler.postDelayed(move, MOVE_MS);
    }
}

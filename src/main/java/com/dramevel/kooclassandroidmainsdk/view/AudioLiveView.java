package com.dramevel.kooclassandroidmainsdk.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * The badge shown instead of the video while the teacher's stream is audio only.
 */
public class AudioLiveView extends AppCompatTextView {
    public AudioLiveView(Context context) {
        super(context);
    }

    public AudioLiveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AudioLiveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

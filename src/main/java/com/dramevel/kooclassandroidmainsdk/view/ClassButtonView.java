package com.dramevel.kooclassandroidmainsdk.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;

/**
 * The session row's action button. State 1 offers the playback, 2 tells the session has not
 * started (greyed), any other state offers entering the live class.
 */
public class ClassButtonView extends AppCompatTextView {

    public ClassButtonView(Context context) {
        this(context, null);
    }

    public ClassButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setState(2);
    }

    public void setState(int state) {
        if (state == 1) {
            setText("回放");
            setBackgroundColor(0xFF43A047);
        } else if (state == 2) {
            setText("未开始");
            setBackgroundColor(0xFF9E9E9E);
        } else {
            setText("进入");
            setBackgroundColor(0xFFFF7043);
        }
    }
}

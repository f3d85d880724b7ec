/*
 * A button that runs a 60-second countdown after startTime, showing the remaining seconds in its
 * text and staying unselected until the countdown ends. A Timer fires BaseTimerTask once per
 * second, and onTimer posts each decrement to the UI thread. The overridden setSelected keeps the
 * button unselected while a timer exists.
 */
package com.dramevel.kooclassandroidmainsdk.view;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.dramevel.kooclassandroidcommonmodule.utils.timer.BaseTimerTask;
import com.dramevel.kooclassandroidcommonmodule.utils.timer.ITimerListener;

import java.util.Timer;

public class GetCodeButton extends AppCompatButton implements ITimerListener{
    private final int MAXTIME = 60;
    private Timer mTimer;
    private int curTime = 0;
    public GetCodeButton(Context context) {
        super(context);
    }

    public GetCodeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GetCodeButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void startTime() {
        // Cancels any running countdown first, so only one timer ticks at a time.
        cleanTime();
        mTimer = new Timer();
        curTime = MAXTIME;
        setText(curTime + "s获取验证码");
        BaseTimerTask task = new BaseTimerTask(this);
        // The first tick comes after one second and then every second. 60 shows at the start and 0
        // after the 60th tick; the 61st tick drops below zero and ends the countdown.
        mTimer.schedule(task, 1000, 1000);
        setSelected(false);
    }

    private void cleanTime() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
            setText("获取验证码");
        }
        // mTimer is already null at this point, so the override lets the button become selected.
        setSelected(true);
    }


    @Override
    public void onTimer() {
        // The context must be an Activity, or this cast fails.
        Activity a = (Activity) getContext();
        a.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                curTime--;
                if (curTime < 0) {
                    cleanTime();
                    return;
                }
                setText(curTime + "s获取验证码");
            }
        });

    }

    @Override
    public void setSelected(boolean selected) {
        if(mTimer == null){
            super.setSelected(selected);
        }else{
            super.setSelected(false);
        }

    }
}

/*
 * Inflates view_topbar and sends taps on the back, barrage, line and manager buttons to one
 * OnTopBarListener. The barrage button is the only toggle kept here: a tap flips its selected flag
 * and passes the new value. The room sets the title and count. show, hiden and directHiden control
 * the whole bar; hiden runs a 300 ms fade and directHiden does not.
 */
package com.dramevel.kooclassandroidmainsdk.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;

import com.dramevel.kooandroidplayskd.view.base.BaseLayout;
import com.dramevel.kooclassandroidmainsdk.R;

/**
 * The rooms' top bar: back, title, user count, barrage switch, line switch and the teacher's
 * manager button. The barrage switch starts on; the count, line and manager buttons show only
 * when the room asks for them.
 */
public class TopBarView extends BaseLayout implements View.OnClickListener {
    private AppCompatTextView titleTv;
    private AppCompatTextView userNumTv;
    private AppCompatTextView danmuBtn;
    private AppCompatTextView lineBtn;
    private AppCompatTextView managerBtn;
    private OnTopBarListener onTopBarListener;

    public TopBarView(Context context) {
        super(context);
    }

    public TopBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TopBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_topbar;
    }

    @Override
    protected void initView() {
        titleTv = bindViewId(R.id.topbar_title_tv);
        userNumTv = bindViewId(R.id.topbar_usernum_tv);
        danmuBtn = bindViewId(R.id.topbar_danmu_btn);
        lineBtn = bindViewId(R.id.topbar_line_btn);
        managerBtn = bindViewId(R.id.topbar_manager_btn);
        // Barrage starts on, the same as ManagerView's barrage toggle.
        danmuBtn.setSelected(true);
        bindViewId(R.id.topbar_back_btn).setOnClickListener(this);
        danmuBtn.setOnClickListener(this);
        lineBtn.setOnClickListener(this);
        managerBtn.setOnClickListener(this);
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onClick(View v) {
        // With no listener set, no tap does anything, not even the barrage flip.
        if (onTopBarListener == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.topbar_back_btn) {
            onTopBarListener.onBackClick();
        } else if (id == R.id.topbar_danmu_btn) {
            // The flag is flipped first, so the listener gets the state after the tap: a barrage
            // that was on reports false.
            danmuBtn.setSelected(!danmuBtn.isSelected());
            onTopBarListener.onDanmuClick(danmuBtn.isSelected());
        } else if (id == R.id.topbar_line_btn) {
            onTopBarListener.lineSwitchClick();
        } else if (id == R.id.topbar_manager_btn) {
            onTopBarListener.onManagerClick();
        }
    }

    public void setOnTopBarListener(OnTopBarListener onTopBarListener) {
        this.onTopBarListener = onTopBarListener;
    }

    public void setTitle(String title) {
        titleTv.setText(title);
    }

    /** Shows the manager button (teacher rooms). */
    public void isShowManagerBtn() {
        managerBtn.setVisibility(VISIBLE);
    }

    public void showLineSwitch() {
        lineBtn.setVisibility(VISIBLE);
    }

    public void showUserNum() {
        userNumTv.setVisibility(VISIBLE);
    }

    public void setUserNum(int num) {
        // Shows 25 as "25人". The count is seen only after showUserNum.
        userNumTv.setText(num + "人");
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    /** Fades out, then hides. */
    public void hiden() {
        // Fades from full to zero opacity over 300 ms.
        AlphaAnimation animation = new AlphaAnimation(1f, 0f);
        animation.setDuration(300);
        startAnimation(animation);
        setVisibility(GONE);
    }

    /**
     * Hides at once, with no fade.
     */
    public void directHiden() {
        setVisibility(GONE);
    }

    public interface OnTopBarListener {
        void onDanmuClick(boolean isOpen);

        void onBackClick();

        void lineSwitchClick();

        void onManagerClick();
    }
}

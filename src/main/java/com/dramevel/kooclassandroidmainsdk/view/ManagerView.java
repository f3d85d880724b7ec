/*
 * Binds the panel's ten buttons to one click handler that turns taps into listener calls. The
 * user-list button goes to OnUserManageViewListener; every other button goes to
 * OnManagerViewListener. The five toggle buttons get their selected flag flipped before the call,
 * so the listener receives the state after the tap. The setters and isOpen getters let the room
 * code read and mirror those states without firing any callback. setBigLive changes which buttons
 * are visible for the big class.
 */
package com.dramevel.kooclassandroidmainsdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.dramevel.kooandroidplayskd.view.base.BaseLayout;
import com.dramevel.kooclassandroidmainsdk.R;

/**
 * The teacher's manager panel: documents, own camera and mic, back to the whiteboard, reset the
 * video tiles, chat for all, barrage, all mics, and in the big class the line switch and the user
 * list. A switch shows its state as selected; a tap flips it and reports the new state. A tap on
 * the panel's background closes it.
 */
public class ManagerView extends BaseLayout implements View.OnClickListener {
    /**
     * The five toggles. Each one's selected flag is its switch state.
     */
    private View cameraBtn, micBtn, chatBtn, danmuBtn, allMicBtn;
    private OnManagerViewListener onManagerViewListener;
    private OnUserManageViewListener onUserManageViewListener;

    public ManagerView(Context context) {
        super(context);
    }

    public ManagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ManagerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_manager;
    }

    @Override
    protected void initView() {
        cameraBtn = bindViewId(R.id.manager_camera_btn);
        micBtn = bindViewId(R.id.manager_mic_btn);
        chatBtn = bindViewId(R.id.manager_chat_btn);
        danmuBtn = bindViewId(R.id.manager_danmu_btn);
        allMicBtn = bindViewId(R.id.manager_allmic_btn);
        // Chat and barrage start on.
        chatBtn.setSelected(true);
        danmuBtn.setSelected(true);
        // These are the ids the handler dispatches on. An id left out here gets no click listener
        // and its button does nothing.
        int[] ids = {R.id.manager_doc_btn, R.id.manager_camera_btn, R.id.manager_mic_btn, R.id.manager_wb_btn,
                R.id.manager_reset_btn, R.id.manager_chat_btn, R.id.manager_danmu_btn, R.id.manager_allmic_btn,
                R.id.manager_line_btn, R.id.manager_user_btn};
        for (int id : ids) {
            bindViewId(id).setOnClickListener(this);
        }
        // A child button with its own listener takes its own tap, so this runs only for taps on
        // the panel itself and hides it.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setVisibility(GONE);
            }
        });
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Toggles are matched by view reference, not id, and are flipped even when no listener is
        // set, so the look always follows the tap.
        if (v == cameraBtn || v == micBtn || v == chatBtn || v == danmuBtn || v == allMicBtn) {
            v.setSelected(!v.isSelected());
        }
        // This is handled first and on its own, so the user list works even without an
        // OnManagerViewListener.
        if (id == R.id.manager_user_btn) {
            if (onUserManageViewListener != null) {
                onUserManageViewListener.onUserManagerButtonClick();
            }
            return;
        }
        // Without this listener, taps still flip the toggles but report nothing.
        if (onManagerViewListener == null) {
            return;
        }
        if (id == R.id.manager_doc_btn) {
            onManagerViewListener.onDocManagerButtonClick();
        } else if (id == R.id.manager_camera_btn) {
            onManagerViewListener.onSwitchCameraButtonClick(v.isSelected());
        } else if (id == R.id.manager_mic_btn) {
            onManagerViewListener.onSwitchMicButtonClick(v.isSelected());
        } else if (id == R.id.manager_wb_btn) {
            onManagerViewListener.onSwitchToWbButtonClick();
        } else if (id == R.id.manager_reset_btn) {
            onManagerViewListener.onResetVideoButtonClick();
        } else if (id == R.id.manager_chat_btn) {
            onManagerViewListener.onSwitchChatClick(v.isSelected());
        } else if (id == R.id.manager_danmu_btn) {
            onManagerViewListener.onSwitchDanmuClick(v.isSelected());
        } else if (id == R.id.manager_allmic_btn) {
            onManagerViewListener.onSwitchAllMicClick(v.isSelected());
        } else if (id == R.id.manager_line_btn) {
            onManagerViewListener.onLineSwitchClick();
        }
    }

    /** Big-class panel: line switch and user list instead of tile reset and all mics. */
    public void setBigLive() {
        // Tile reset and all-mics are hidden; the line switch and user list are shown. Nothing
        // here reverses this change.
        bindViewId(R.id.manager_reset_btn).setVisibility(GONE);
        allMicBtn.setVisibility(GONE);
        bindViewId(R.id.manager_line_btn).setVisibility(VISIBLE);
        bindViewId(R.id.manager_user_btn).setVisibility(VISIBLE);
    }

    public boolean isOpenCamera() {
        return cameraBtn.isSelected();
    }

    public boolean isOpenMic() {
        return micBtn.isSelected();
    }

    /**
     * The setters change only the selected look and never call a listener, so mirroring a state
     * from the server triggers no callback.
     */
    public void setIsOpenCamera(boolean isOpen) {
        cameraBtn.setSelected(isOpen);
    }

    public void setIsOpenMic(boolean isOpen) {
        micBtn.setSelected(isOpen);
    }

    /**
     * Same effect as setIsOpenCamera.
     */
    public void isOpenCamera(boolean isOpen) {
        cameraBtn.setSelected(isOpen);
    }

    /**
     * Same effect as setIsOpenMic.
     */
    public void isOpenAudio(boolean isOpen) {
        micBtn.setSelected(isOpen);
    }

    public void setallMicAllow(boolean allow) {
        allMicBtn.setSelected(allow);
    }

    public void setChatEnable(boolean enable) {
        chatBtn.setSelected(enable);
    }

    public void setOnManagerViewListener(OnManagerViewListener onManagerViewListener) {
        this.onManagerViewListener = onManagerViewListener;
    }

    public void setOnUserManageViewListener(OnUserManageViewListener onUserManageViewListener) {
        this.onUserManageViewListener = onUserManageViewListener;
    }

    /**
     * Each isCheck is the toggle's state after the tap, where true means on.
     */
    public interface OnManagerViewListener {
        void onDocManagerButtonClick();

        void onSwitchCameraButtonClick(boolean isCheck);

        void onSwitchMicButtonClick(boolean isCheck);

        void onSwitchToWbButtonClick();

        void onResetVideoButtonClick();

        void onSwitchChatClick(boolean isCheck);

        void onSwitchDanmuClick(boolean isCheck);

        void onSwitchAllMicClick(boolean isCheck);

        void onLineSwitchClick();
    }

    public interface OnUserManageViewListener {
        void onUserManagerButtonClick();
    }
}

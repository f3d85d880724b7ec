/*
 * Holds one user's id, name, head image and reward count, which setUserInfo stores and updateView
 * draws. Beside them is a row of switches whose selected state is the only record of the camera,
 * mic, chat, drawing and board-click permissions. A tap on a switch flips its selection and passes
 * the id and the new state to the listener. The reward and kick buttons pass just the id. The host
 * writes the states through the setOpen methods and reads them back through the isOpen getters, so
 * the buttons themselves hold the state that the view and the host share.
 */
package com.dramevel.kooclassandroidmainsdk.view;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.bumptech.glide.Glide;
import com.dramevel.kooandroidplayskd.view.base.BaseLayout;
import com.dramevel.kooclassandroidmainsdk.R;

/**
 * The teacher's panel for one user of the small class: reward, camera, mic, drawing, board
 * clicks, chat and kick. A switch shows its state as selected; a tap flips it and reports the new
 * state with the user's id. A tap on the background closes the panel.
 */
public class UserSetView extends BaseLayout implements View.OnClickListener {
    private AppCompatImageView headIv;
    private AppCompatTextView nameTv, likeTv;
    private View cameraBtn, micBtn, chatBtn, interactiveBtn, clickBtn;
    /**
     * Id of the user the panel acts on; while it is null, taps still flip the switches but nothing
     * is reported.
     */
    private String userId;
    private String userName;
    private String headImg;
    private int likeNum;
    private OnUserSetViewListener onUserSetViewListener;

    public UserSetView(Context context) {
        super(context);
    }

    public UserSetView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UserSetView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_userset;
    }

    @Override
    protected void initView() {
        headIv = bindViewId(R.id.userset_head_iv);
        nameTv = bindViewId(R.id.userset_name_tv);
        likeTv = bindViewId(R.id.userset_like_tv);
        cameraBtn = bindViewId(R.id.userset_camera_btn);
        micBtn = bindViewId(R.id.userset_mic_btn);
        chatBtn = bindViewId(R.id.userset_chat_btn);
        interactiveBtn = bindViewId(R.id.userset_pen_btn);
        clickBtn = bindViewId(R.id.userset_click_btn);
        // Every button, like and kick included, goes to this class's onClick, which tells them
        // apart by id.
        int[] ids = {R.id.userset_like_btn, R.id.userset_camera_btn, R.id.userset_mic_btn, R.id.userset_chat_btn,
                R.id.userset_pen_btn, R.id.userset_click_btn, R.id.userset_kick_btn};
        for (int id : ids) {
            bindViewId(id).setOnClickListener(this);
        }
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
        // Like and kick are actions, not switches, so only the other five flip. The flip happens
        // before the listener check, so the switch shows its new state even with no listener or
        // user set.
        if (id != R.id.userset_like_btn && id != R.id.userset_kick_btn) {
            v.setSelected(!v.isSelected());
        }
        if (onUserSetViewListener == null || userId == null) {
            return;
        }
        if (id == R.id.userset_like_btn) {
            onUserSetViewListener.onSendLikeClick(userId);
        } else if (id == R.id.userset_camera_btn) {
            // v.isSelected() is the state after the flip: a camera switch that was off reports
            // true here.
            onUserSetViewListener.onSwitchCameraButtonClick(userId, v.isSelected());
        } else if (id == R.id.userset_mic_btn) {
            onUserSetViewListener.onSwitchMicButtonClick(userId, v.isSelected());
        } else if (id == R.id.userset_pen_btn) {
            onUserSetViewListener.onUserInteractiveRqClick(userId, v.isSelected());
        } else if (id == R.id.userset_click_btn) {
            onUserSetViewListener.onUserClickRqClick(userId, v.isSelected());
        } else if (id == R.id.userset_chat_btn) {
            onUserSetViewListener.onSwitchChat(userId, v.isSelected());
        } else if (id == R.id.userset_kick_btn) {
            onUserSetViewListener.onUserKick(userId);
            // Kick closes the panel after reporting; the other switches leave it open.
            setVisibility(GONE);
        }
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Only stores the values; nothing on screen changes until updateView is called, so call it
     * after this.
     */
    public void setUserInfo(String userId, String userName, String headImg, int likeNum) {
        this.userId = userId;
        this.userName = userName;
        this.headImg = headImg;
        this.likeNum = likeNum;
    }

    /** Counts a reward for the user shown. */
    public void setRewardNum(String userId, int likeNum) {
        // A count for any other user, or a null id, is dropped. Unlike updateView, this also sets
        // the text at once. Example: with user "a" shown, setRewardNum("b", 5) leaves likeNum as
        // it was.
        if (userId != null && userId.equals(this.userId)) {
            this.likeNum = likeNum;
            likeTv.setText(String.valueOf(likeNum));
        }
    }

    /** Shows the stored user; the switches show their states as soon as they are set. */
    public void updateView() {
        nameTv.setText(userName);
        likeTv.setText(String.valueOf(likeNum));
        // With an empty or null image URL, the image already in headIv stays, since nothing clears
        // it.
        if (!TextUtils.isEmpty(headImg)) {
            Glide.with(getContext()).load(headImg).into(headIv);
        }
    }

    /**
     * These getters read the switch selection directly, so they reflect both the host's setOpen
     * calls and the user's taps.
     */
    public boolean isOpenMic() {
        return micBtn.isSelected();
    }

    public boolean isOpenCamera() {
        return cameraBtn.isSelected();
    }

    public boolean isOpenUserClick() {
        return clickBtn.isSelected();
    }

    public boolean isOpenInteractive() {
        return interactiveBtn.isSelected();
    }

    /**
     * setSelected does not go through onClick, so the listener hears nothing of changes the host
     * makes here.
     */
    public void setOpenCamera(boolean open) {
        cameraBtn.setSelected(open);
    }

    public void setOpenMic(boolean open) {
        micBtn.setSelected(open);
    }

    public void setOpenChat(boolean open) {
        chatBtn.setSelected(open);
    }

    public void setOpenInteractive(boolean open) {
        interactiveBtn.setSelected(open);
    }

    public void setOpenUserClick(boolean open) {
        clickBtn.setSelected(open);
    }

    public void setOnUserSetViewListener(OnUserSetViewListener onUserSetViewListener) {
        this.onUserSetViewListener = onUserSetViewListener;
    }

    public interface OnUserSetViewListener {
        void onSendLikeClick(String userId);

        void onSwitchCameraButtonClick(String userId, boolean isCheck);

        void onSwitchMicButtonClick(String userId, boolean isCheck);

        void onUserInteractiveRqClick(String userId, boolean isCheck);

        void onUserClickRqClick(String userId, boolean isCheck);

        void onUserKick(String userId);

        void onSwitchChat(String userId, boolean isCheck);
    }
}

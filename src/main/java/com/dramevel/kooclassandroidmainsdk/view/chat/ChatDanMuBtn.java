/*
 * Keeps two flags, the user's own chat right and the class-wide chat switch. The chat button shows
 * selected only when both are true, so either flag can close chat and both must allow it before it
 * reopens. The barrage button is a plain toggle whose new state goes to the listener.
 */
package com.dramevel.kooclassandroidmainsdk.view.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.dramevel.kooandroidplayskd.view.base.BaseLayout;
import com.dramevel.kooclassandroidmainsdk.R;

/**
 * The big-class student's barrage switch and chat button. Chat is open only while both this
 * user and the whole class may chat; the button then shows selected and a tap reports onChatClick.
 */
public class ChatDanMuBtn extends BaseLayout implements View.OnClickListener {
    private View danmuBtn, chatBtn;
    /**
     * Both flags start true, matching the two buttons that initView selects.
     */
    private boolean enableChat = true;
    private boolean openChat = true;
    private OnChatDanMuBtnListener onChatDanMuBtnListener;

    public ChatDanMuBtn(Context context) {
        super(context);
    }

    public ChatDanMuBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatDanMuBtn(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_chatdanmu_btn;
    }

    @Override
    protected void initView() {
        danmuBtn = bindViewId(R.id.chatdanmu_danmu_btn);
        chatBtn = bindViewId(R.id.chatdanmu_chat_btn);
        danmuBtn.setSelected(true);
        chatBtn.setSelected(true);
        danmuBtn.setOnClickListener(this);
        chatBtn.setOnClickListener(this);
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onClick(View v) {
        // The barrage state lives only in the button's selection, and the flip happens before the
        // listener check.
        if (v == danmuBtn) {
            danmuBtn.setSelected(!danmuBtn.isSelected());
            if (onChatDanMuBtnListener != null) {
                onChatDanMuBtnListener.onDanmuClick(danmuBtn.isSelected());
            }
        } else if (chatBtn.isSelected() && onChatDanMuBtnListener != null) {
            onChatDanMuBtnListener.onChatClick();
        }
    }

    /** This user's own chat permission. */
    public void updateEnableChat(boolean enableChat) {
        this.enableChat = enableChat;
        // Example: enableChat true with openChat false gives false; a later updateOpenChat(true)
        // turns it back to true.
        chatBtn.setSelected(enableChat && openChat);
    }

    /** The whole class's chat switch. */
    public void updateOpenChat(boolean openChat) {
        this.openChat = openChat;
        chatBtn.setSelected(enableChat && openChat);
    }

    public void setOnChatDanMuBtnListener(OnChatDanMuBtnListener onChatDanMuBtnListener) {
        this.onChatDanMuBtnListener = onChatDanMuBtnListener;
    }

    public interface OnChatDanMuBtnListener {
        void onDanmuClick(boolean open);

        void onChatClick();
    }
}

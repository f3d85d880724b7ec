/*
 * A vertical RecyclerView whose adapter has one item type. addChat wraps a ChatShowBean in a
 * MultipleItemEntity under the field key "chat" and scrolls to the last position. convert reads
 * the bean back by that same key, so the two must match. Row alignment and the content background
 * colour both follow isSelf.
 */
package com.dramevel.kooclassandroidcommonmodule.chatmodule.bigchatshow;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dramevel.kooclassandroidcommonmodule.R;
import com.dramevel.kooclassandroidcommonmodule.chatmodule.chatshow.ChatShowBean;
import com.dramevel.kooclassandroidcommonmodule.recycler.MultipleItemEntity;
import com.dramevel.kooclassandroidcommonmodule.recycler.MultipleViewHolder;
import com.dramevel.kooclassandroidcommonmodule.recycler.MutipleRecyclerAdapter;

import java.util.List;

/**
 * The chat of a class as a list: each message under its sender's name, this user's own on the
 * right; the list follows the newest message.
 */
public class ChatShowView extends RecyclerView {

    /**
     * Links the entities built in addChat to the row layout registered in ChatAdapter.
     */
    private static final int TYPE_CHAT = 40001;
    private final ChatAdapter adapter = new ChatAdapter(null);

    public ChatShowView(Context context) {
        this(context, null);
    }

    public ChatShowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context));
        setAdapter(adapter);
    }

    public void addChat(ChatShowBean bean) {
        adapter.addData(MultipleItemEntity.builder().setItemType(TYPE_CHAT).setField("chat", bean).build());
        // The last index is the count minus one, so after the first message the list scrolls to
        // position 0.
        scrollToPosition(adapter.getItemCount() - 1);
    }

    private static class ChatAdapter extends MutipleRecyclerAdapter {
        ChatAdapter(List<MultipleItemEntity> data) {
            super(data);
            addItemType(TYPE_CHAT, R.layout.common_item_chat_show);
        }

        @Override
        protected void convert(MultipleViewHolder helper, MultipleItemEntity item) {
            ChatShowBean bean = item.getField("chat");
            helper.setText(R.id.chat_name_tv, bean.getName());
            helper.setText(R.id.chat_content_tv, bean.getContent());
            ((LinearLayout) helper.itemView).setGravity(bean.isSelf() ? Gravity.END : Gravity.START);
            TextView content = helper.getView(R.id.chat_content_tv);
            content.setBackgroundResource(bean.isSelf() ? R.color.common_self_msg : R.color.common_other_msg);
        }
    }
}

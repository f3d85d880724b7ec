/*
 * Connects up to two chat clients, one for the own class and an optional one for the master room.
 * Both share one listener that adds each incoming message as a "name: text" line and forwards the
 * raw message to the host. initChat must run before sendMsg or getMasterLine can do anything.
 * connectMasterChat and disConnectMasterChat may alternate and reuse one master client, and
 * release destroys both. The line list changes only inside posted runnables, and the adapter set
 * in initData reads it.
 */
package com.dramevel.kooclassandroidmainsdk.view.chat;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dramevel.kooandroidplayskd.view.base.BaseLayout;
import com.dramevel.kooclassandroidchatsdk.ChatClient;
import com.dramevel.kooclassandroidchatsdk.OnChatClientListener;
import com.dramevel.kooclassandroidcommonmodule.lines.Line;
import com.dramevel.kooclassandroidmainsdk.R;
import com.dramevel.kooclassandroidmainsdk.data.Api;
import com.dramevel.kooclassandroidmainsdk.utils.json.ChatJson;

import java.util.ArrayList;
import java.util.List;

/**
 * The big-class teacher's chat box: the class chat, and in a two-teacher class also the master
 * room's chat. Lines of both are listed ("name: text") and handed to the listener; the send and
 * emoji buttons ask the room to open its input; sendMsg speaks in the own class.
 */
public class BigChatView extends BaseLayout implements View.OnClickListener {
    /**
     * Grows without limit: each incoming message from either client adds one entry, and nothing
     * removes entries.
     */
    private final List<String> lines = new ArrayList<>();
    private RecyclerView recyclerView;
    private ChatClient chatClient;
    private ChatClient masterChatClient;
    private OnBigChatViewListener onBigChatViewListener;

    /**
     * Both clients share this listener, so lines from the own class and from the master room land
     * in one list with no mark of their source.
     */
    private final OnChatClientListener chatListener = new OnChatClientListener() {
        @Override
        public void onLoginRs(String code, String desc, String userId) {
        }

        @Override
        public void onChatMsg(final String name, String msg, String userId, String type, String classId, String msgId) {
            // ChatJson pulls the text out of the message before posting, so only the finished line
            // goes into the runnable.
            final String line = name + ": " + ChatJson.getChatContent(msg);
            // The list change, the adapter notice and the scroll run together on the UI thread, so
            // the list and the adapter stay in step.
            post(new Runnable() {
                @Override
                public void run() {
                    lines.add(line);
                    recyclerView.getAdapter().notifyItemInserted(lines.size() - 1);
                    recyclerView.scrollToPosition(lines.size() - 1);
                }
            });
            // The host gets the raw msg, not the parsed line. It is called directly on the
            // client's calling thread, before the posted line is drawn.
            if (onBigChatViewListener != null) {
                onBigChatViewListener.onChatMsg(name, msg, userId, type, classId, msgId);
            }
        }

        @Override
        public void onError(int code, String msg) {
        }
    };

    public BigChatView(Context context) {
        super(context);
    }

    public BigChatView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BigChatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_bigchat;
    }

    @Override
    protected void initView() {
        recyclerView = bindViewId(R.id.bigchat_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        bindViewId(R.id.bigchat_send_btn).setOnClickListener(this);
        bindViewId(R.id.bigchat_emoj_btn).setOnClickListener(this);
        bindViewId(R.id.bigchat_close_btn).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // This adapter draws the line list; getAdapter() in the posted runnable returns it.
        recyclerView.setAdapter(new LineAdapter());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.bigchat_close_btn) {
            setVisibility(GONE);
        } else if (onBigChatViewListener != null && id == R.id.bigchat_send_btn) {
            onBigChatViewListener.onSendChatClick();
        } else if (onBigChatViewListener != null) {
            onBigChatViewListener.onEmojClick();
        }
    }

    public void initChat(String userId, String name, String customer, String token) {
        chatClient = new ChatClient();
        chatClient.setOnChatClientListener(chatListener);
        // Uses the own-class token; sendMsg then speaks through this client.
        chatClient.connect(userId, name, customer, token, Api.getChatUrl());
    }

    /** Joins the master room's chat; a second call connects again with the first login. */
    public void connectMasterChat(String userId, String name, String customer, String masterToken) {
        if (masterChatClient != null) {
            masterChatClient.connect();
            return;
        }
        masterChatClient = new ChatClient();
        masterChatClient.setOnChatClientListener(chatListener);
        masterChatClient.connect(userId, name, customer, masterToken, Api.getChatUrl());
    }

    /** Leaves the master room's chat; the client stays for connectMasterChat to connect again. */
    public void disConnectMasterChat() {
        if (masterChatClient != null) {
            masterChatClient.destory();
        }
    }

    public void sendMsg(String msg) {
        if (chatClient != null) {
            // Sent only through the own-class client; before initChat the message is dropped
            // without notice.
            chatClient.sendMsg(1, msg);
        }
    }

    /** The master room's chat line, or the own class's while no master chat is joined. */
    public Line getMasterLine() {
        // A master client that exists but returns no line falls back to the own class's line.
        if (masterChatClient != null && masterChatClient.getLine() != null) {
            return masterChatClient.getLine();
        }
        // Null when neither client exists.
        return chatClient == null ? null : chatClient.getLine();
    }

    public void release() {
        // Destroys the clients but keeps the fields, so a later connectMasterChat reconnects the
        // old master client.
        if (chatClient != null) {
            chatClient.destory();
        }
        if (masterChatClient != null) {
            masterChatClient.destory();
        }
    }

    public void setOnBigChatViewListener(OnBigChatViewListener onBigChatViewListener) {
        this.onBigChatViewListener = onBigChatViewListener;
    }

    private class LineAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bigchat, parent, false);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText(lines.get(position));
        }

        @Override
        public int getItemCount() {
            return lines.size();
        }
    }

    public interface OnBigChatViewListener {
        void onSendChatClick();

        void onEmojClick();

        void onChatMsg(String name, String msg, String userId, String type, String classId, String msgId);
    }
}

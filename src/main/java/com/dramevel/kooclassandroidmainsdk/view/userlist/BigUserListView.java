/*
 * Keeps an ordered list of UserData keyed by id and redraws the whole list after every add, delete
 * or clear. Each row's chat button flips the chat flag on that UserData itself and reports the new
 * value with the id. The kick button only reports the id; the row goes away only when delUser is
 * called. The count label is set separately through setUserNum and does not follow the list size.
 */
package com.dramevel.kooclassandroidmainsdk.view.userlist;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dramevel.kooandroidplayskd.view.base.BaseLayout;
import com.dramevel.kooclassandroidmainsdk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The big-class teacher's list of students, one row each with a chat switch (selected = may
 * chat) and a kick button, and the student count. The close button hides the list.
 */
public class BigUserListView extends BaseLayout {
    /**
     * Kept in order of first arrival; a replaced entry keeps its old position.
     */
    private final List<UserData> users = new ArrayList<>();
    private RecyclerView recyclerView;
    private AppCompatTextView userNumTv;
    private OnBigUserListViewListener onBigUserListViewListener;

    public BigUserListView(Context context) {
        super(context);
    }

    public BigUserListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BigUserListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_biguserlist;
    }

    @Override
    protected void initView() {
        userNumTv = bindViewId(R.id.biguserlist_num_tv);
        recyclerView = bindViewId(R.id.biguserlist_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        bindViewId(R.id.biguserlist_close_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setVisibility(GONE);
            }
        });
    }

    @Override
    protected void initData() {
        recyclerView.setAdapter(new UserAdapter());
    }

    public void setOnBigUserListViewListener(OnBigUserListViewListener onBigUserListViewListener) {
        this.onBigUserListViewListener = onBigUserListViewListener;
    }

    /** Shows the list as it now stands. */
    public void resumeData() {
        // Redraws every row rather than only the changed one, so bound rows pick up flags changed
        // elsewhere on the same UserData objects.
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    public void setUserNum(int num) {
        userNumTv.setText("学员 " + num + " 人");
    }

    /** Adds a user, or replaces the row of the same id. */
    public void addUser(UserData userData) {
        // Example: with the list [a, b], addUser(b') replaces b at index 1, while addUser(c)
        // appends it at index 2.
        int index = indexOf(userData.getId());
        if (index >= 0) {
            users.set(index, userData);
        } else {
            users.add(userData);
        }
        resumeData();
    }

    public void delUser(String id) {
        int index = indexOf(id);
        // An unknown id changes nothing and causes no redraw.
        if (index >= 0) {
            users.remove(index);
            resumeData();
        }
    }

    public void cleanUser() {
        users.clear();
        resumeData();
    }

    /**
     * Linear search by id; the first match wins, and -1 means absent.
     */
    private int indexOf(String id) {
        for (int i = 0; i < users.size(); i++) {
            if (users.get(i).getId().equals(id)) {
                return i;
            }
        }
        return -1;
    }

    private class UserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_biguser, parent, false);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // Captured at each bind, so the click handlers act on the UserData this row showed
            // when it was bound.
            final UserData user = users.get(position);
            ((TextView) holder.itemView.findViewById(R.id.biguser_name_tv)).setText(user.getName());
            final View chatBtn = holder.itemView.findViewById(R.id.biguser_chat_btn);
            chatBtn.setSelected(user.isChatEnabled());
            chatBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag changes on the shared UserData before reporting, so the list keeps
                    // the new state even if the host does nothing, and the button then mirrors it.
                    user.setChatEnabled(!user.isChatEnabled());
                    chatBtn.setSelected(user.isChatEnabled());
                    if (onBigUserListViewListener != null) {
                        // Example: tapping a user whose chat is on sends (id, false) to the
                        // listener.
                        onBigUserListViewListener.onChatClick(user.getId(), user.isChatEnabled());
                    }
                }
            });
            holder.itemView.findViewById(R.id.biguser_kick_btn).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onBigUserListViewListener != null) {
                        // Kick does not remove the row; the list changes only when delUser is
                        // called.
                        onBigUserListViewListener.onKickOutClick(user.getId());
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return users.size();
        }
    }

    public interface OnBigUserListViewListener {
        void onKickOutClick(String userId);

        void onChatClick(String userId, boolean isActive);
    }
}

/*
 * Shows a closable list of room users in a RecyclerView, one row per user with a name and five
 * tappable status icons for mic, camera, chat, pen and PPT click. UserListConverter turns each
 * UserBean into a MultipleItemEntity that holds a UserItem and a separate openchat flag, and
 * UserListAdapter binds those entities to rows. Taps on the mic, camera, pen and PPT icons only
 * report the wanted state through OnUserListViewListener. Those icons change once the owner calls
 * updateUser or the toggle methods, which edit the matching UserItem and rebind its row. Rows are
 * found by user id, and initView must have run before addUser, the update methods or removeUser,
 * since they use the adapter it creates.
 */
package com.dramevel.kooclassandroidmainsdk.view.room.userlist;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.dramevel.kooclassandroidcommonmodule.recycler.DataConverter;
import com.dramevel.kooclassandroidcommonmodule.recycler.MultipleItemEntity;
import com.dramevel.kooclassandroidcommonmodule.recycler.MultipleViewHolder;
import com.dramevel.kooclassandroidcommonmodule.recycler.MutipleRecyclerAdapter;
import com.dramevel.kooclassandroidmainsdk.R;
import com.dramevel.kooandroidplayskd.view.base.BaseLayout;
import com.dramevel.kooclassandroidmainsdk.user.UserBean;

import java.util.ArrayList;
import java.util.List;

public class UserListView extends BaseLayout {
    private RecyclerView mRecyclerView;
    private UserListAdapter userListAdapter;
    private AppCompatImageView closeBtn;
    private List<UserBean> userBeanList = new ArrayList<>();
    /**
     * Row icon handlers call this directly, so it must be set before any row can be tapped.
     */
    private OnUserListViewListener onUserListViewListener;

    public UserListView(Context context) {
        super(context);
    }

    public UserListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UserListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnUserListViewListener(OnUserListViewListener onUserListViewListener) {
        this.onUserListViewListener = onUserListViewListener;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        mRecyclerView = bindViewId(R.id.userlist_recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(layoutManager);
        // convert(null) adds no user and hands back the converter's ENTITES list, which becomes
        // the adapter's starting data.
        userListAdapter = new UserListAdapter(new UserListConverter().convert(null));
        mRecyclerView.setAdapter(userListAdapter);
        closeBtn = bindViewId(R.id.closeBtn);
        closeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // INVISIBLE hides the panel but keeps its space in the parent layout; the rows are
                // kept, so showing it again shows the same list.
                setVisibility(INVISIBLE);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_userlist;
    }

    /**
     * 展示本地数据
     */
    private class UserListAdapter extends MutipleRecyclerAdapter {
        /**
         * 数据加载
         *
         * @param data 数据
         */
        public UserListAdapter(List<MultipleItemEntity> data) {
            super(data);
            // 20001 is the same item type that getEntity puts on every entity, which is how those
            // rows get the item_user layout.
            addItemType(20001, R.layout.item_user);
        }

        @Override
        protected void convert(MultipleViewHolder holder, final MultipleItemEntity entity) {
            super.convert(holder, entity);
            // Each row keeps its UserItem under "useritem" and its chat state separately under
            // "openchat"; getEntity sets both.
            final UserItem userItem = entity.getField("useritem");
            holder.setText(R.id.user_name_tv, userItem.getUserName());

            final AppCompatImageView micStatusIV = holder.getView(R.id.mic_status_iv);
            final AppCompatImageView camStatusIV = holder.getView(R.id.cam_status_iv);
            final AppCompatImageView chatStatusIV = holder.getView(R.id.chat_status_iv);
            final AppCompatImageView penStatusIV = holder.getView(R.id.pen_status_iv);
            final AppCompatImageView pptClickStatusIV = holder.getView(R.id.clickppt_status_iv);

            // A selected icon means on, and it is read from the UserItem on every bind, so
            // notifyItemChanged after a state change redraws it.
            if (userItem.isAudio()) {
                micStatusIV.setSelected(true);
            } else {
                micStatusIV.setSelected(false);
            }

            if (userItem.isVideo()) {
                camStatusIV.setSelected(true);
            } else {
                camStatusIV.setSelected(false);
            }

            penStatusIV.setSelected(userItem.isOpenPen());
            pptClickStatusIV.setSelected(userItem.isOpenPPTClick());
            // Boolean.TRUE.equals treats a null openchat value as off instead of failing on
            // unboxing.
            chatStatusIV.setSelected(Boolean.TRUE.equals(entity.getField("openchat")));
            micStatusIV.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Asks for the mic flipped and the camera as it is. For example, mic on and
                    // camera off sends (id, false, false). The icon itself waits for updateUser to
                    // rebind the row.
                    onUserListViewListener.onOPenMedia(userItem.getUserId(), !micStatusIV.isSelected(), camStatusIV.isSelected());
                }
            });
            camStatusIV.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Mirror of the mic handler: camera flipped, mic repeated from its current
                    // icon.
                    onUserListViewListener.onOPenMedia(userItem.getUserId(), micStatusIV.isSelected(), !camStatusIV.isSelected());
                }
            });

            penStatusIV.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Pen and PPT click are kept exclusive. Turning pen on while PPT click is on
                    // first sends onOpenPPTClick(id, false) and then onOpenPen(id, true). Turning
                    // pen off sends only the second call.
                    if (!penStatusIV.isSelected() && pptClickStatusIV.isSelected()) {
                        onUserListViewListener.onOpenPPTClick(userItem.getUserId(), false);
                    }
                    onUserListViewListener.onOpenPen(userItem.getUserId(), !penStatusIV.isSelected());
                }
            });
            pptClickStatusIV.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same exclusion from the PPT side: enabling PPT click while pen is on first
                    // asks to turn pen off.
                    if (penStatusIV.isSelected() && !pptClickStatusIV.isSelected()) {
                        onUserListViewListener.onOpenPen(userItem.getUserId(), false);
                    }
                    onUserListViewListener.onOpenPPTClick(userItem.getUserId(), !pptClickStatusIV.isSelected());
                }
            });

            chatStatusIV.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Unlike the other toggles, chat flips its icon and the row's state at once
                    // instead of waiting for a row rebind.
                    onUserListViewListener.onOpenChat(userItem.getUserId(), !chatStatusIV.isSelected());
                    chatStatusIV.setSelected(!chatStatusIV.isSelected());
                    // Binding reads openchat, so writing the new state back keeps it when the row
                    // is recycled and bound again.
                    entity.setField("openchat", chatStatusIV.isSelected());
                }
            });
        }
    }

    private class UserListConverter extends DataConverter {

        @Override
        public ArrayList<MultipleItemEntity> convert() {
            return null;
        }

        public ArrayList<MultipleItemEntity> convert(List<UserBean> userBeanList) {
            if (userBeanList == null) {
                // With no beans nothing is added, and ENTITES is returned as it stands; initView
                // relies on this to start the list.
                return ENTITES;
            }
            for (UserBean userBean : userBeanList) {
                // Rows are appended to the ENTITES field itself, and that same list is what gets
                // returned.
                ENTITES.add(getEntity(userBean));
            }
            return ENTITES;
        }

        private MultipleItemEntity getEntity(UserBean userBean) {
            UserItem userItem = new UserItem();
            userItem.setUserName(userBean.getUsername());
            // Only 1 counts as on, so any other audio or video value gives off. Pen and PPT click
            // always start off for a newly converted user.
            userItem.setAudio(userBean.getAudio() == 1);
            userItem.setVideo(userBean.getVideo() == 1);
            userItem.setOpenPen(false);
            userItem.setOpenPPTClick(false);
            userItem.setUserId(userBean.getUserid());
            return MultipleItemEntity
                    .builder()
                    .setItemType(20001)
                    .setField("useritem", userItem)
                    .setField("openchat", userBean.isOpenChat())
                    .build();
        }
    }

    public void addUser(UserBean userBean) {
        userBeanList.add(userBean);
        List<UserBean> userBeans = new ArrayList<>();
        userBeans.add(userBean);
        // Only the new bean is converted, through a fresh converter, and its rows are appended, so
        // existing rows are not rebuilt. Adding the same user twice gives two rows.
        List<MultipleItemEntity> result = new UserListConverter().convert(userBeans);
        for (MultipleItemEntity entity : result) {
            userListAdapter.addData(entity);
        }
    }

    public void updateUser(final UserBean userBean) {
        // Posting to the view's handler runs the change on the UI thread, so it may be called from
        // other threads. The change happens later, not before updateUser returns.
        UserListView.this.getHandler().post(new Runnable() {
            @Override
            public void run() {
                int positon = 0;
                for (MultipleItemEntity entity : userListAdapter.getData()) {
                    UserItem userItem = entity.getField("useritem");
                    // positon counts the rows before the match, so it equals the matching row's
                    // index; a match at the third entry gives 2, and only that row is rebound.
                    // Only the first row with the id changes, and nothing happens when no row
                    // matches.
                    if (userItem.getUserId().equals(userBean.getUserid())) {
                        userItem.setVideo(userBean.getVideo() == 1);
                        userItem.setAudio(userBean.getAudio() == 1);
                        userListAdapter.notifyItemChanged(positon);
                        break;
                    }
                    positon++;
                }
            }
        });

    }

    public void updateUseClickPPTStatus(String userid) {
        int positon = 0;
        for (MultipleItemEntity entity : userListAdapter.getData()) {
            UserItem userItem = entity.getField("useritem");
            if (userItem.getUserId().equals(userid)) {
                // Flips the flag instead of setting a given value, so repeated calls for one user
                // alternate it. Unlike updateUser, this runs on the calling thread.
                userItem.setOpenPPTClick(!userItem.isOpenPPTClick());
                userListAdapter.notifyItemChanged(positon);
                break;
            }
            positon++;
        }
    }

    public void updateUseInteractiveStatus(String userid) {
        int positon = 0;
        for (MultipleItemEntity entity : userListAdapter.getData()) {
            UserItem userItem = entity.getField("useritem");
            if (userItem.getUserId().equals(userid)) {
                // Same toggle for the pen flag, also on the calling thread.
                userItem.setOpenPen(!userItem.isOpenPen());
                userListAdapter.notifyItemChanged(positon);
                break;
            }
            positon++;
        }
    }


    public void removeUser(String userId) {
        List<MultipleItemEntity> data = userListAdapter.getData();
        for (MultipleItemEntity entity : data) {
            UserItem userItem = entity.getField("useritem");
            if (userItem.getUserId().equals(userId)) {
                // The break comes straight after the removal, which ends the for-each before it
                // walks the changed list again; setNewData then redraws from that list. Only the
                // first row with the id is removed.
                data.remove(entity);
                userListAdapter.setNewData(data);
                break;
            }
        }
    }

    public interface OnUserListViewListener {
        /**
         * Both wanted states travel in one call, and the one not tapped is repeated from its icon.
         */
        void onOPenMedia(String userId, boolean isMicOn, boolean isCamOn);

        void onOpenPen(String userId, boolean isOpenPen);

        void onOpenPPTClick(String userId, boolean isOpenPPTClick);

        void onOpenChat(String userId, boolean isChatOn);


    }

    public void closeClick(View view) {
        // Same effect as the close button wired in initView.
        setVisibility(INVISIBLE);
    }

}

/*
 * Binds the room list of the teacher home tab and forwards row taps to an
 * OnLiveListAdapterListener. Each entry carries a RoomBean under the "roomBean" field. Rows of
 * type 10008 and 10011 show title, teachers, time and class state and, for state 1, a download
 * control drawn from the room's download status, while type 10012 shows an error view with a
 * refresh action. updateStatus and updateStatusByDown write download statuses into the RoomBeans
 * in place and redraw the affected rows, which convert then renders.
 */
package com.dramevel.kooclassandroidmainsdk.fragment.Home;

import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.dramevel.kooclassandroidcommonmodule.recycler.MultipleItemEntity;
import com.dramevel.kooclassandroidcommonmodule.recycler.MultipleViewHolder;
import com.dramevel.kooclassandroidcommonmodule.recycler.MutipleRecyclerAdapter;
import com.dramevel.kooclassandroidcommonmodule.ui.ErrorView;
import com.dramevel.kooclassandroidmainsdk.R;
import com.dramevel.kooclassandroidmainsdk.bean.RoomBean;
import com.dramevel.kooclassandroidmainsdk.view.ClassButtonView;
import com.xy.xydownloadviewsdk.bean.ClassBean;

import java.util.List;

public class LiveListAdapter extends MutipleRecyclerAdapter {

    /**
     * Shared by loadImage for the download icons: caches decoded images on disk, shows them
     * without animation and center-crops them.
     */
    private static final RequestOptions OPTIONS = new RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .dontAnimate()
            .centerCrop();

    public void setOnLiveListAdapterListener(OnLiveListAdapterListener onLiveListAdapterListener) {
        this.onLiveListAdapterListener = onLiveListAdapterListener;
    }

    private OnLiveListAdapterListener onLiveListAdapterListener;

    /**
     * Types 10008 and 10011 share the same row layout and the same binding in convert; 10009 and
     * 10010 use the blank and top-shadow layouts and get no binding here beyond the base class.
     */
    public LiveListAdapter(List<MultipleItemEntity> data) {
        super(data);
        addItemType(10008, R.layout.item_live_list);
        addItemType(10009, R.layout.item_live_list_blank);
        addItemType(10010, R.layout.item_live_top_shadow);
        addItemType(10011, R.layout.item_live_list);
        addItemType(10012, R.layout.item_live_list_error);
    }

    @Override
    protected void convert(MultipleViewHolder helper, final MultipleItemEntity entity) {
        super.convert(helper, entity);

        final RoomBean roomBean = entity.getField("roomBean");


        if (entity.getItemType() == 10008 || entity.getItemType() == 10011) {

            // Several teachers are joined with "、".
            String teacherName = roomBean.getTeacherName("、");
            String title = roomBean.getRoomName();
            String time = roomBean.getBeginAndEndStr();
            final int type = roomBean.getState();


            TextView titleTextView = helper.getView(R.id.tv_title);
            TextView teachernameTextView = helper.getView(R.id.tv_teachername);
            TextView timeTextView = helper.getView(R.id.tv_time);
            ClassButtonView classButtonView = helper.getView(R.id.classbtn);


            titleTextView.setText(title);
            teachernameTextView.setText("讲师：" + teacherName);
            timeTextView.setText(time);
            classButtonView.setState(type);


            int roomType = roomBean.getRoomType();
            AppCompatImageView freeImageView = helper.getView(R.id.free_iv);
            // Only roomType 3 shows the free badge; every other type hides it, which also resets
            // reused holders.
            freeImageView.setVisibility(roomType == 3 ? View.VISIBLE : View.GONE);


            // All download views are hidden, and the taps of a row bound before cleared, first
            // because holders are reused. The status branches below show only the matching view.
            AppCompatImageView dwonBtn = helper.getView(R.id.downloadbtn);
            dwonBtn.setVisibility(View.GONE);
            AppCompatImageView dwonLoaddingBtn = helper.getView(R.id.downloadingbtn);
            dwonLoaddingBtn.setVisibility(View.GONE);
            AppCompatTextView downStatusTextView = helper.getView(R.id.down_status_tv);
            downStatusTextView.setVisibility(View.GONE);
            dwonBtn.setOnClickListener(null);
            dwonLoaddingBtn.setOnClickListener(null);
            titleTextView.setOnClickListener(null);


            // State 1 opens playback, state 2 ignores taps, any other state enters the class; type
            // is captured per bind, so each listener sees its own row's state.
            classButtonView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (onLiveListAdapterListener != null) {

                        if (type == 1) onLiveListAdapterListener.onPlayVodClick(roomBean);
                        else if (type != 2) onLiveListAdapterListener.onStartPlayClick(roomBean);
                    }
                }
            });

            // Only state-1 rows go on to download controls; the others keep the views hidden and
            // unclickable as set above.
            if (type != 1) return;


            // Status 4 shows the start icon with a waiting label, 1 the animated loading view, 0
            // the start icon, 3 the done icon, 2 the start icon with a failure label; any other
            // value leaves every download view hidden.
            if (roomBean.getDownStatus() == 4) {
                loadImage(dwonBtn, R.drawable.start_down_icon);
                downStatusTextView.setText("等待中");
                downStatusTextView.setVisibility(View.VISIBLE);
                dwonBtn.setVisibility(View.VISIBLE);

            } else if (roomBean.getDownStatus() == 1) {

                dwonLoaddingBtn.setVisibility(View.VISIBLE);
                dwonBtn.setVisibility(View.GONE);
                AnimationDrawable animationDrawable = (AnimationDrawable) dwonLoaddingBtn.getDrawable();
                // The animation is restarted on each bind of a downloading row.
                animationDrawable.start();
            } else if (roomBean.getDownStatus() == 0) {

                loadImage(dwonBtn, R.drawable.start_down_icon);
                dwonBtn.setVisibility(View.VISIBLE);
            } else if (roomBean.getDownStatus() == 3) {

                loadImage(dwonBtn, R.drawable.down_done_icon);
                dwonBtn.setVisibility(View.VISIBLE);
            } else if (roomBean.getDownStatus() == 2) {

                loadImage(dwonBtn, R.drawable.start_down_icon);
                downStatusTextView.setText("下载失败");
                downStatusTextView.setVisibility(View.VISIBLE);
                dwonBtn.setVisibility(View.VISIBLE);
            }

            // Finished downloads (3) get no download tap, since the listeners were cleared above;
            // every other status sends taps on both views to onDownloadClick, which decides
            // between pause and start.
            if (roomBean.getDownStatus() != 3) {

                dwonBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (onLiveListAdapterListener != null)
                            onLiveListAdapterListener.onDownloadClick(roomBean);
                    }
                });

                dwonLoaddingBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onLiveListAdapterListener != null)
                            onLiveListAdapterListener.onDownloadClick(roomBean);
                    }
                });
            }


            // The title of a state-1 row opens playback whatever the download status.
            titleTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (onLiveListAdapterListener != null)
                        onLiveListAdapterListener.onPlayVodClick(roomBean);

                }
            });


        } else if (entity.getItemType() == 10012) {


            ErrorView errorView = helper.getView(R.id.error_view);
            errorView.setOnErrorViewListener(new ErrorView.OnErrorViewListener() {
                @Override
                public void onRefreshClickEvent() {
                    if (onLiveListAdapterListener != null)
                        onLiveListAdapterListener.onRefreshClick();
                }
            });
        }
    }


    /**
     * Loads a drawable resource through Glide with OPTIONS, so a recycled view is drawn with this
     * row's icon.
     */
    private void loadImage(AppCompatImageView dwonBtn, int id) {

        Glide.with(mContext).load(id).apply(OPTIONS).into(dwonBtn);
    }


    public interface OnLiveListAdapterListener {

        void onDownloadClick(RoomBean roomBean);

        void onStartPlayClick(RoomBean roomBean);

        void onPlayVodClick(RoomBean roomBean);

        void onRefreshClick();
    }

    /**
     * Scans every entry in order, so index matches the adapter position passed to
     * notifyItemChanged. Every entry with that classId is updated, not only the first.
     */
    public void updateStatus(String classId, int downStatus) {

        int index = 0;
        for (MultipleItemEntity item : getData()) {

            RoomBean roomBean = item.getField("roomBean");
            if (roomBean.getClassId().equals(classId)) {

                roomBean.setDownStatus(downStatus);
                notifyItemChanged(index);
            }
            index++;
        }

    }

    /**
     * Syncs every row with the full download list: a row whose classId is in classBeanList takes
     * that status, a row missing from it falls back to 0. Example: rows A (status 3) and B (status
     * 1) with a list holding only A at status 1 leave A at 1 and reset B to 0, redrawing both. An
     * empty list resets every row with a non-zero status.
     */
    public void updateStatusByDown(List<ClassBean> classBeanList) {

        int index = 0;
        for (MultipleItemEntity item : getData()) {

            RoomBean roomBean = item.getField("roomBean");

            boolean isFind = false;
            for (ClassBean classBean : classBeanList) {
                if (classBean.getId().equals(roomBean.getClassId())) {
                    roomBean.setDownStatus(classBean.getStatus());
                    notifyItemChanged(index);
                    isFind = true;
                    break;
                }
            }

            if (!isFind) {
                // A row missing from the list is redrawn only if its status actually changes to 0.
                if (roomBean.getDownStatus() != 0) {
                    roomBean.setDownStatus(0);
                    notifyItemChanged(index);
                }
            } else {
                notifyItemChanged(index);
            }

            index++;
        }
    }
}

/*
 * Binds each course-session row (item type 10004) from the RoomBean stored under "roombean":
 * teacher names, time span, title, the class button's state, and, for state 1 only, a download
 * indicator chosen by the bean's download status. Taps on the class button and the download views
 * go to an optional OnCourseDetailAdapterListener, which is set through the setter. updateStatus
 * and updateStatusByDown change the download status on the stored RoomBeans and call
 * notifyItemChanged, so convert runs again for those rows and redraws their indicators.
 */
package com.dramevel.kooclassandroidmainsdk.fragment.course.detial;

import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.dramevel.kooclassandroidcommonmodule.recycler.MultipleItemEntity;
import com.dramevel.kooclassandroidcommonmodule.recycler.MultipleViewHolder;
import com.dramevel.kooclassandroidcommonmodule.recycler.MutipleRecyclerAdapter;
import com.dramevel.kooclassandroidmainsdk.R;
import com.dramevel.kooclassandroidmainsdk.bean.RoomBean;
import com.dramevel.kooclassandroidmainsdk.view.ClassButtonView;
import com.xy.xydownloadviewsdk.bean.ClassBean;

import java.util.List;

public class CourseDetailAdapter extends MutipleRecyclerAdapter {
    /**
     * Shared Glide options for the download icons: cache at every disk level, skip the fade
     * animation and centre-crop into the view.
     */
    private static final RequestOptions OPTIONS = new RequestOptions()
      .diskCacheStrategy(DiskCacheStrategy.ALL)
      .dontAnimate()
      .centerCrop();
    /**
     * May stay null, so every tap handler below checks it before calling.
     */
    private OnCourseDetailAdapterListener onCourseDetailAdapterListener;

    public void setOnCourseDetailAdapterListener(OnCourseDetailAdapterListener onCourseDetailAdapterListener) {
        this.onCourseDetailAdapterListener = onCourseDetailAdapterListener;
    }

    public CourseDetailAdapter(List<MultipleItemEntity> data) {
        super(data);
        // Type 10004 is the item type that CourseDetailConverter gives every entity it builds.
        addItemType(10004, R.layout.item_list_coursedetail);
    }

    @Override
    protected void convert(MultipleViewHolder helper, MultipleItemEntity entity) {
        super.convert(helper, entity);
        // Precondition: the entity must hold a RoomBean under "roombean"; if the field is absent,
        // the getter calls below throw NullPointerException.
        final RoomBean roomBean = entity.getField("roombean");
        String name = roomBean.getRoomName();
        String date = roomBean.getBeginAndEndStr();
        int state = roomBean.getState();

        helper.setText(R.id.tv_teachername, "讲师：" + roomBean.getTeacherName("、"));
        helper.setText(R.id.coursedetail_date, date);
        helper.setText(R.id.coursedetail_content, name);
        ClassButtonView classBtn = helper.getView(R.id.class_btn);
        classBtn.setState(state);

        // The state is captured once by the click listener, so a tap acts on the state seen at
        // bind time; a later change to the bean takes effect only after the row is bound again.
        final int type = roomBean.getState();

        // Rows are recycled, so all three download views start hidden, the buttons without the
        // taps of a row bound before, and only the branch for the current status shows any of
        // them.
        final AppCompatImageView downloadBtn = helper.getView(R.id.downloadbtn);
        downloadBtn.setVisibility(View.GONE);
        downloadBtn.setOnClickListener(null);
        final AppCompatImageView downloadingBtn = helper.getView(R.id.downloadingbtn);
        downloadingBtn.setVisibility(View.GONE);
        downloadingBtn.setOnClickListener(null);
        final AppCompatTextView downStatusTv = helper.getView(R.id.down_status_tv);
        downStatusTv.setVisibility(View.GONE);
        // State 1 calls onPlayVodClick and state 2 does nothing; any other state, for example 0 or
        // 3, falls to onStartPlayClick.
        classBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (onCourseDetailAdapterListener != null) {
                    switch (type) {
                        case 1:
                            onCourseDetailAdapterListener.onPlayVodClick(roomBean);
                            break;
                        case 2:

                            break;
                        default:
                            onCourseDetailAdapterListener.onStartPlayClick(roomBean);
                            break;
                    }
                }
            }
        });
        // Only state 1 shows download views; for state 2 and every other state they stay hidden
        // from the reset above.
        switch (type) {
            case 1://回放
                // Status 4 shows the start icon with "等待中", 1 the animated downloading view, 0 the
                // start icon alone, 3 the done icon, and 2 the start icon with "下载失败". Any other
                // value leaves all three views hidden.
                if (roomBean.getDownStatus() == 4) {
                    loadImage(downloadBtn, R.drawable.start_down_icon);
                    downStatusTv.setText("等待中");
                    downStatusTv.setVisibility(View.VISIBLE);
                    downloadBtn.setVisibility(View.VISIBLE);
                } else if (roomBean.getDownStatus() == 1) {
                    downloadingBtn.setVisibility(View.VISIBLE);
                    downloadBtn.setVisibility(View.GONE);
                    // The cast needs the downloadingbtn layout to hold an AnimationDrawable; any
                    // other drawable throws ClassCastException here.
                    AnimationDrawable animationDrawable = (AnimationDrawable) downloadingBtn.getDrawable();
                    animationDrawable.start();
                } else if (roomBean.getDownStatus() == 0) {
                    loadImage(downloadBtn, R.drawable.start_down_icon);
                    downloadBtn.setVisibility(View.VISIBLE);
                } else if (roomBean.getDownStatus() == 3) {
                    loadImage(downloadBtn, R.drawable.down_done_icon);
                    downloadBtn.setVisibility(View.VISIBLE);
                } else if (roomBean.getDownStatus() == 2) {
                    loadImage(downloadBtn, R.drawable.start_down_icon);
                    downStatusTv.setText("下载失败");
                    downStatusTv.setVisibility(View.VISIBLE);
                    downloadBtn.setVisibility(View.VISIBLE);
                }
                // For every status but 3, both download views pass taps to onDownloadClick with
                // this row's bean, including the animated view during status 1. Rows with status 3
                // keep the null listeners set by the reset.
                if (roomBean.getDownStatus() != 3) {
                    downloadBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (onCourseDetailAdapterListener != null) {
                                onCourseDetailAdapterListener.onDownloadClick(roomBean);
                            }
                        }
                    });
                    downloadingBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (onCourseDetailAdapterListener != null) {
                                onCourseDetailAdapterListener.onDownloadClick(roomBean);
                            }
                        }
                    });
                }
                break;
            case 2://未上课
                break;
            default:
                break;
        }
    }

    /**
     * mContext comes from the base adapter; the resource id is loaded like an image URL, so the
     * icon goes through the same cache and crop options.
     */
    private void loadImage(AppCompatImageView img, int id) {
        Glide.with(mContext).load(id).apply(OPTIONS).into(img);
    }

    //课次状态
    public void updateStatus(String classID, int status) {
        // index follows getData order, so it is the adapter position passed to notifyItemChanged.
        int index = 0;
        for (MultipleItemEntity entity : getData()) {
            final RoomBean roomBean = entity.getField("roombean");
            // Every row with a matching class id is updated, not only the first one.
            if (roomBean.getClassId().equals(classID)) {
                roomBean.setDownStatus(status);
                notifyItemChanged(index);
            }
            index++;
        }
    }

    //课次状态
    public void updateStatusByDown(List<ClassBean> mDownList) {
        // Rows with a ClassBean of equal id take its status, and rows absent from the list reset
        // to 0. Example: rows A (status 3) and B (status 0), with a list holding only A at status
        // 1. A becomes 1 and is notified twice; B stays 0 and is not notified.
        int index = 0;
        // Reset after each matched row, so the flag describes one row at a time.
        boolean isFind = false;
        for (MultipleItemEntity entity : getData()) {
            final RoomBean roomBean = entity.getField("roombean");
            // The first ClassBean with a matching id wins because of the break.
            for (ClassBean classBean : mDownList) {
                if (classBean.getId().equals(roomBean.getClassId())) {
                    roomBean.setDownStatus(classBean.getStatus());
                    notifyItemChanged(index);
                    isFind = true;
                    break;
                }
            }
            if (!isFind) {
                if (roomBean.getDownStatus() != 0) {
                    roomBean.setDownStatus(0);
                    notifyItemChanged(index);
                }
            } else {
                isFind = false;
                notifyItemChanged(index);
            }
            index++;
        }
    }

    /**
     * Callbacks for the row taps, each receiving the RoomBean of the tapped row.
     */
    public interface OnCourseDetailAdapterListener {
        //开始上课
        void onStartPlayClick(RoomBean roomBean);

        //下载
        void onDownloadClick(RoomBean roomBean);

        //点播
        void onPlayVodClick(RoomBean roomBean);
    }
}

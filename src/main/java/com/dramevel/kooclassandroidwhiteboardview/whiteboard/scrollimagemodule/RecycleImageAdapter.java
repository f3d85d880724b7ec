/*
 * Builds each row in code as a FrameLayout with an ImageView stretched under a DoodleView, and
 * every DoodleView shares the WhiteBoardView's doodle data. On bind, a row's height is set from
 * the page's image ratio and the list's width, Glide loads or clears the image, and the DoodleView
 * is bound to the docId and a four-digit page id from LoadImageUtils. The refresh, laser and
 * click-listener methods reach only the rows now attached to the RecyclerView, through holder(i);
 * rows bound later get their listeners in onBindViewHolder.
 */
package com.dramevel.kooclassandroidwhiteboardview.whiteboard.scrollimagemodule;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dramevel.kooclassandroidwhiteboardview.doodle.core.DoodleView;
import com.dramevel.kooclassandroidwhiteboardview.doodle.core.DrawPointListener;
import com.dramevel.kooclassandroidwhiteboardview.doodle.module.PointInfo;
import com.dramevel.kooclassandroidwhiteboardview.whiteboard.WhiteBoardView;
import com.dramevel.kooclassandroidwhiteboardview.whiteboard.core.OnPagerSelectListener;
import com.dramevel.kooclassandroidwhiteboardview.whiteboard.core.OnViewClickListener;
import com.dramevel.kooclassandroidwhiteboardview.whiteboard.utils.LoadImageUtils;

import java.util.List;

/**
 * One row per page: the page image (Glide), scaled to the list's width, under a drawing surface
 * that shows the WhiteBoardView's drawings of that page. A page reports itself selected when it
 * is bound.
 */
public class RecycleImageAdapter extends RecyclerView.Adapter<RecycleImageAdapter.Holder> {
    private final Context context;
    private final WhiteBoardView whiteBoardView;
    private final RecyclerView recyclerView;
    private final List<ImageItemModule> itemModuleList;
    private final DrawPointListener drawPointListener;
    private OnViewClickListener onViewClickListener;
    private OnPagerSelectListener onPagerSelectListener;

    public RecycleImageAdapter(Context context, WhiteBoardView whiteBoardView, RecyclerView recyclerView,
                               List<ImageItemModule> itemModuleList, OnViewClickListener onViewClickListener,
                               DrawPointListener drawPointListener) {
        this.context = context;
        this.whiteBoardView = whiteBoardView;
        this.recyclerView = recyclerView;
        this.itemModuleList = itemModuleList;
        this.onViewClickListener = onViewClickListener;
        this.drawPointListener = drawPointListener;
    }

    public String getDocId() {
        // Taken from the first page only; null when the list is empty.
        return itemModuleList.isEmpty() ? null : itemModuleList.get(0).getDocId();
    }

    /**
     * Returns the very list the adapter shows, so changes made to it appear only after a notify
     * call.
     */
    public List<ImageItemModule> getItemModuleList() {
        return itemModuleList;
    }

    public void setOnPagerSelectListener(OnPagerSelectListener onPagerSelectListener) {
        this.onPagerSelectListener = onPagerSelectListener;
    }

    public void setOnViewClickListener(OnViewClickListener onViewClickListener) {
        this.onViewClickListener = onViewClickListener;
        // Covers only attached rows; a row bound later takes the listener in onBindViewHolder.
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            holder(i).doodle.setOnViewClickListener(onViewClickListener);
        }
    }

    private Holder holder(int child) {
        // child is an index among the attached children, not an adapter position.
        return (Holder) recyclerView.getChildViewHolder(recyclerView.getChildAt(child));
    }

    public void refreshDrawView(String docId, String pageId) {
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            // Redraws every attached surface, whatever docId and pageId are passed.
            holder(i).doodle.invalidate();
        }
    }

    public void refreshPage(String docId, String pageId) {
        // Turns a page id back into a position: "0003" parses to 3, so row 2 is rebound.
        notifyItemChanged(Integer.parseInt(pageId) - 1);
    }

    public void showLaserPen(PointInfo pointInfo) {
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            DoodleView doodle = holder(i).doodle;
            // A surface not yet bound has a null page id and is skipped; only a row showing the
            // laser's page draws it.
            if (doodle.getPageId() != null && doodle.getPageId().equals(pointInfo.getPagerId())) {
                doodle.showLaser(pointInfo);
            }
        }
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        FrameLayout row = new FrameLayout(context);
        // Height 0 is a placeholder; onBindViewHolder sets the real height before the row is laid
        // out.
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        ImageView image = new ImageView(context);
        // FIT_XY stretches the image to the row, whose ratio is already set to the page's.
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        DoodleView doodle = new DoodleView(context, whiteBoardView.getDoodleData());
        row.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Added second, so it draws over the image and gets touches first.
        row.addView(doodle, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new Holder(row, image, doodle);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        ImageItemModule item = itemModuleList.get(position);
        // A page added later has no size of its own: it takes the size of the page before it.
        int w = 1200, h = 1697;
        // Walks back from this page to the nearest one with both sizes set; if none has them,
        // 1200×1697 stays.
        for (int i = position; i >= 0; i--) {
            if (itemModuleList.get(i).getImageTW() > 0 && itemModuleList.get(i).getImageTH() > 0) {
                w = itemModuleList.get(i).getImageTW();
                h = itemModuleList.get(i).getImageTH();
                break;
            }
        }
        // E.g. a list 1080 px wide and a 1200×1697 page give 1080*1697/1200 = 1527 px. w is never
        // 0 here, but before the list is laid out its width is 0, so the row gets height 0.
        holder.itemView.getLayoutParams().height = recyclerView.getWidth() * h / w;
        if (item.getImageUrl() == null || item.getImageUrl().isEmpty()) {
            // Clearing keeps a recycled row from showing the image of the page it showed before.
            Glide.with(context).clear(holder.image);
        } else {
            Glide.with(context).load(item.getImageUrl()).into(holder.image);
        }
        // Page ids count from 1: position 0 gives "0001".
        String pageId = LoadImageUtils.getPageId(position + 1);
        holder.doodle.bind(item.getDocId(), pageId);
        holder.doodle.setDrawPointListener(drawPointListener);
        holder.doodle.setOnViewClickListener(onViewClickListener);
        // Runs on every bind, so each row that gets bound reports itself selected, not only one
        // the user settles on.
        if (onPagerSelectListener != null) {
            onPagerSelectListener.onPageSelect(item.getDocId(), pageId);
        }
    }

    @Override
    public int getItemCount() {
        return itemModuleList.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;
        final DoodleView doodle;

        Holder(View itemView, ImageView image, DoodleView doodle) {
            super(itemView);
            this.image = image;
            this.doodle = doodle;
        }
    }
}

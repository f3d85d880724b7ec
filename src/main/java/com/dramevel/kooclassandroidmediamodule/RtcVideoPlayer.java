package com.dramevel.kooclassandroidmediamodule;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewCompat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dramevel.kooclassandroidmediamodule.drag.DragFrameListener;
import com.dramevel.kooclassandroidmediamodule.utils.dimen.DimenUtil;

/**
 * One user's video tile, placed in a RelativeLayout: the video, the user's name and a microphone
 * dot (green on, red off); with the camera off the video is hidden. A tile sits in the top row
 * (isTop) or on the board at its stored box (setPos). It can be dragged: the listener gets the
 * press, the top in pixels while moving and on release, and the tile's uid on a tap.
 */
public class RtcVideoPlayer extends RelativeLayout {

    /** Left inset of the board: dragged tiles keep this far from the parent's left and right edges. */
    public static int paddingX = 0;

    /** Size of a top-row tile, in dp. */
    private static final Point SIZE_NORMAL = new Point(112, 63);
    /** Size of a tile dropped on the board, in dp. */
    private static final Point SIZE_BIG = new Point(224, 126);

    private static final int COLOR_ON = 0xFF2E7D32;
    private static final int COLOR_OFF = 0xFFC62828;

    private final FrameLayout videoLayout;
    private final TextView nameTv;
    private final GradientDrawable micDot = new GradientDrawable();
    private final int touchSlop;

    private String uid = "";
    private boolean isTop = true;
    private boolean enableDrag = true;
    private boolean openMic;
    private boolean openCamera;
    private int posX, posY, posW, posH;
    private DragFrameListener dragFrameListener;

    private float downX, downY;
    private int downLeft, downTop;
    private boolean dragging;

    public RtcVideoPlayer(Context context) {
        super(context);
        setBackgroundColor(0xFF333333);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        videoLayout = new FrameLayout(context);
        addView(videoLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        nameTv = new TextView(context);
        nameTv.setTextColor(Color.WHITE);
        nameTv.setTextSize(10);
        nameTv.setSingleLine(true);
        nameTv.setBackgroundColor(0x80000000);
        int pad = DimenUtil.dip2px(context, 2);
        nameTv.setPadding(pad * 2, pad, pad * 2, pad);
        LayoutParams nameParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        nameParams.addRule(ALIGN_PARENT_LEFT);
        nameParams.addRule(ALIGN_PARENT_BOTTOM);
        addView(nameTv, nameParams);

        View micView = new View(context);
        micDot.setShape(GradientDrawable.OVAL);
        micView.setBackground(micDot);
        int dot = DimenUtil.dip2px(context, 8);
        LayoutParams micParams = new LayoutParams(dot, dot);
        micParams.addRule(ALIGN_PARENT_RIGHT);
        micParams.addRule(ALIGN_PARENT_BOTTOM);
        micParams.setMargins(pad, pad, pad * 2, pad * 2);
        addView(micView, micParams);

        updateMediaStatus(1, 1);
    }

    public void addSurfaceView(SurfaceView surfaceView) {
        videoLayout.addView(surfaceView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public void setName(String name) {
        nameTv.setText(name);
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }

    public void setIsTop(boolean isTop) {
        this.isTop = isTop;
    }

    public boolean isTop() {
        return isTop;
    }

    /**
     * Stacks the tile: a higher index is drawn over a lower one.
     */
    public void setLayer(int index) {
        ViewCompat.setTranslationZ(this, index);
    }

    /**
     * The tile's box on the board, in pixels; updateVideoViewSizeAndPos applies it.
     */
    public void setPos(int x, int y, int w, int h) {
        posX = x;
        posY = y;
        posW = w;
        posH = h;
    }

    public void setPosX(int x) {
        posX = x;
    }

    public int getPosX() {
        return posX;
    }

    public int getPosY() {
        return posY;
    }

    public int getPosW() {
        return posW;
    }

    public int getPosH() {
        return posH;
    }

    /**
     * Width and height of a top-row tile, in dp.
     */
    public Point getWH() {
        return new Point(SIZE_NORMAL);
    }

    public void setViewSizeNormal() {
        setViewSize(SIZE_NORMAL);
    }

    public void setViewSizeBig() {
        setViewSize(SIZE_BIG);
    }

    public void updateVideoViewSizeAndPos() {
        LayoutParams params = (LayoutParams) getLayoutParams();
        params.leftMargin = posX;
        params.topMargin = posY;
        params.width = posW;
        params.height = posH;
        setLayoutParams(params);
    }

    /**
     * @param video 1 when the camera is on
     * @param audio 1 when the microphone is on
     */
    public void updateMediaStatus(int video, int audio) {
        openCamera = video == 1;
        openMic = audio == 1;
        videoLayout.setVisibility(openCamera ? VISIBLE : INVISIBLE);
        micDot.setColor(openMic ? COLOR_ON : COLOR_OFF);
    }

    public boolean isOpenMic() {
        return openMic;
    }

    public boolean isOpenCamera() {
        return openCamera;
    }

    public void setEnableDrag(boolean enableDrag) {
        this.enableDrag = enableDrag;
    }

    public void setDragFrameListener(DragFrameListener dragFrameListener) {
        this.dragFrameListener = dragFrameListener;
    }

    /** Every touch on the tile is the tile's own, the video's included. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        LayoutParams params = (LayoutParams) getLayoutParams();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                downLeft = params.leftMargin;
                downTop = params.topMargin;
                dragging = false;
                if (dragFrameListener != null) {
                    dragFrameListener.dragDown();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downX;
                float dy = event.getRawY() - downY;
                if (!enableDrag || (!dragging && Math.abs(dx) < touchSlop && Math.abs(dy) < touchSlop)) {
                    return true;
                }
                dragging = true;
                moveTo(params, downLeft + (int) dx, downTop + (int) dy);
                if (dragFrameListener != null) {
                    dragFrameListener.dragMoving(params.topMargin);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    if (dragFrameListener != null) {
                        dragFrameListener.dragMoveEnd(params.topMargin);
                    }
                } else {
                    performClick();
                    if (dragFrameListener != null) {
                        dragFrameListener.onClick(uid);
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging && dragFrameListener != null) {
                    dragFrameListener.dragMoveEnd(params.topMargin);
                }
                return true;
            default:
                return true;
        }
    }

    /** Places the tile's top left corner, kept inside the parent and off its side insets. */
    private void moveTo(LayoutParams params, int left, int top) {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null && parent.getWidth() > 0) {
            left = Math.max(paddingX, Math.min(left, parent.getWidth() - paddingX - getWidth()));
            top = Math.max(0, Math.min(top, parent.getHeight() - getHeight()));
        }
        params.leftMargin = left;
        params.topMargin = top;
        posX = left;
        posY = top;
        setLayoutParams(params);
    }

    private void setViewSize(Point dp) {
        LayoutParams params = (LayoutParams) getLayoutParams();
        params.width = DimenUtil.dip2px(getContext(), dp.x);
        params.height = DimenUtil.dip2px(getContext(), dp.y);
        posW = params.width;
        posH = params.height;
        setLayoutParams(params);
    }
}

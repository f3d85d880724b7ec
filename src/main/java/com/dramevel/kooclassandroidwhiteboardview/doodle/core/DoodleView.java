/*
 * Renders one page of a DoodleData onto a View and turns touches into shape edits. bind must be
 * called first, since drawing and touch handling return early while docId is null. Points are
 * stored as fractions of the view's size and scaled back on draw, and stroke widths and text sizes
 * are multiplied by width/1000. In draw state a stroke is added to the store on down and extended
 * on move, up and cancel, with each step also reported to the DrawPointListener. In select state
 * the topmost shape under the finger is selected, then moved with one finger or scaled with two.
 */
package com.dramevel.kooclassandroidwhiteboardview.doodle.core;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.dramevel.kooclassandroidwhiteboardview.doodle.module.BaseLineInfo;
import com.dramevel.kooclassandroidwhiteboardview.doodle.module.DrawType;
import com.dramevel.kooclassandroidwhiteboardview.doodle.module.PointInfo;
import com.dramevel.kooclassandroidwhiteboardview.doodle.module.PostPointInfo;
import com.dramevel.kooclassandroidwhiteboardview.doodle.module.TextInfo;
import com.dramevel.kooclassandroidwhiteboardview.whiteboard.core.OnViewClickListener;
import com.dramevel.kooclassandroidwhiteboardview.whiteboard.data.PublicData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The drawing surface over one page: draws the page's shapes and the laser pointer, and turns
 * touches into shapes by the state of its DoodleData (1001 draw, 1002 select, move and scale,
 * 1004 taps only; other states leave the touches to the content below). What it records it hands
 * to the DrawPointListener.
 */
public class DoodleView extends View {
    /**
     * Shared by every instance and appended to ids, so two shapes made in the same millisecond
     * still differ.
     */
    private static int count;
    /**
     * Shared store: this view reads shapes, selection and tool settings from it and writes new
     * shapes into it.
     */
    private final DoodleData data;
    /**
     * One paint reused for every shape; each step sets colour, style and size before it draws.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused for each stroke and reset before every shape.
     */
    private final Path path = new Path();
    private String docId;
    private String pageId;
    private DrawPointListener drawPointListener;
    private OnViewClickListener onViewClickListener;
    /**
     * Stroke in progress from ACTION_DOWN until ACTION_UP or ACTION_CANCEL. It is null otherwise,
     * so stray moves add nothing.
     */
    private BaseLineInfo drawing;
    /**
     * Laser point to draw; hideLaser clears it 1500 ms after the last showLaser.
     */
    private PointInfo laser;
    /**
     * downX/downY are raw pixels for tap detection, lastX/lastY are fractions for moves, and
     * lastDist is the previous two-finger span in pixels.
     */
    private float downX, downY, lastX, lastY, lastDist;
    /**
     * Pointer count after the previous event, so a move or scale uses a delta only against an
     * event with the same finger count.
     */
    private int lastCount;
    private final Runnable hideLaser = new Runnable() {
        @Override
        public void run() {
            laser = null;
            invalidate();
        }
    };

    public DoodleView(Context context, DoodleData data) {
        super(context);
        this.data = data;
        // Round caps let a one-point stroke show as a dot.
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void bind(String docId, String pageId) {
        this.docId = docId;
        this.pageId = pageId;
        // Redraws at once for the new page.
        invalidate();
    }

    public String getPageId() {
        return pageId;
    }

    public void setDrawPointListener(DrawPointListener drawPointListener) {
        this.drawPointListener = drawPointListener;
    }

    public void setOnViewClickListener(OnViewClickListener onViewClickListener) {
        this.onViewClickListener = onViewClickListener;
    }

    public void showLaser(PointInfo pointInfo) {
        laser = pointInfo;
        // Restarts the timer, so a stream of laser points keeps the dot visible until 1500 ms
        // after the last one.
        removeCallbacks(hideLaser);
        postDelayed(hideLaser, 1500);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is bound yet, and pageId would also be null.
        if (docId == null) {
            return;
        }
        // k maps widths from a 1000-pixel page to this view: a 500-pixel-wide view gives k = 0.5,
        // so width 4 draws as 2 pixels.
        float w = getWidth(), h = getHeight(), k = w / 1000f;
        for (BaseLineInfo line : data.get(docId, pageId)) {
            paint.setColor(line.getColor());
            // A text without points goes to the path branch, which draws an empty path.
            if (line instanceof TextInfo && !line.getPoints().isEmpty()) {
                PointF p = line.getPoints().get(0);
                paint.setStyle(Paint.Style.FILL);
                paint.setTextSize(((TextInfo) line).getTextSize() * k);
                canvas.drawText(String.valueOf(((TextInfo) line).getText()), p.x * w, p.y * h, paint);
            } else {
                path.reset();
                for (int i = 0; i < line.getPoints().size(); i++) {
                    PointF p = line.getPoints().get(i);
                    if (i == 0) {
                        path.moveTo(p.x * w, p.y * h);
                    }
                    // The first point becomes a 0.1-pixel segment, so a tap with a single point
                    // still renders as a round dot.
                    path.lineTo(p.x * w + (i == 0 ? 0.1f : 0), p.y * h);
                }
                paint.setStyle(Paint.Style.STROKE);
                // At least 1 pixel, so thin lines stay visible on small views.
                paint.setStrokeWidth(Math.max(1, line.getWidth() * k));
                canvas.drawPath(path, paint);
            }
            // The selected shape gets a grey box drawn after it.
            if (line == data.selected) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(2);
                paint.setColor(Color.GRAY);
                canvas.drawRect(rectOf(line), paint);
            }
        }
        // The laser is drawn only when it belongs to this page.
        if (laser != null && pageId.equals(laser.getPagerId())) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.RED);
            // The radius grows with width as 6 + 6k, e.g. 9 pixels on a 500-wide view.
            canvas.drawCircle(laser.getX() * w, laser.getY() * h, 6 + 6 * k, paint);
        }
    }

    private RectF rectOf(BaseLineInfo line) {
        float w = getWidth(), h = getHeight(), k = w / 1000f;
        // Bounds are fractions and are multiplied back to pixels.
        RectF b = line.getBounds();
        RectF rect = new RectF(b.left * w, b.top * h, b.right * w, b.bottom * h);
        // For text the box is rebuilt from the first point: it runs up from the baseline by the
        // text size and is as wide as the measured text.
        if (line instanceof TextInfo) {
            // Changes the shared paint's text size; onDraw sets it again before each text.
            paint.setTextSize(((TextInfo) line).getTextSize() * k);
            rect.set(rect.left, rect.top - paint.getTextSize(), rect.left + paint.measureText(String.valueOf(((TextInfo) line).getText())), rect.top);
        }
        // Grows the box by half the stroke width plus 8 pixels on each side so thin strokes are
        // easier to hit, e.g. width 4 at k = 1 adds 10 pixels.
        rect.inset(-line.getWidth() * k / 2 - 8, -line.getWidth() * k / 2 - 8);
        return rect;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int state = data.state;
        // Returning false leaves the gesture to the views below: before binding, before layout,
        // and in any other state.
        if (docId == null || getWidth() == 0 || (state != 1001 && state != 1002 && state != 1004)) {
            return false;
        }
        // Fractions of the view size, the form in which shapes are stored.
        float x = ev.getX() / getWidth(), y = ev.getY() / getHeight();
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // Keeps parents from intercepting the rest of the gesture once this view has taken it.
            getParent().requestDisallowInterceptTouchEvent(true);
            downX = ev.getX();
            downY = ev.getY();
        }
        if (state == 1001) {
            draw(action, ev, x, y);
        } else if (state == 1002) {
            edit(action, ev, x, y);
        } else if (action == MotionEvent.ACTION_UP && Math.hypot(ev.getX() - downX, ev.getY() - downY) < 20
                && onViewClickListener != null) {
            onViewClickListener.onClick();
        }
        return true;
    }

    private void draw(int action, MotionEvent ev, float x, float y) {
        if (data.drawType == DrawType.TEXT) {
            if (action == MotionEvent.ACTION_UP) {
                // Text is placed on finger up, at the up position, through a dialog.
                askText(x, y);
            }
        } else if (data.drawType == DrawType.LASER_PEN) {
            if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
                // Laser points carry no shape id and are never stored; they are only shown and
                // sent as type 13.
                PostPointInfo info = postPointInfo(13, null, Collections.singletonList(new PointF(x, y)));
                PointInfo point = new PointInfo();
                point.setPagerId(pageId);
                point.setX(x);
                point.setY(y);
                showLaser(point);
                if (drawPointListener != null) {
                    drawPointListener.drawPoint(info);
                }
            }
        } else if (action == MotionEvent.ACTION_DOWN) {
            // The shape is stored and announced on down with just its first point; later points
            // are sent separately.
            drawing = newShape(new BaseLineInfo(), x, y);
            drawing.setWidth(data.width);
            data.add(drawing);
            invalidate();
            if (drawPointListener != null) {
                drawPointListener.drawPointStart(drawing);
            }
        } else if (drawing != null && (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP
                || action == MotionEvent.ACTION_CANCEL)) {
            List<PointF> points = new ArrayList<>();
            // Historical samples batched into this event are added first, so fast strokes keep all
            // their points in order.
            for (int i = 0; i < ev.getHistorySize(); i++) {
                points.add(new PointF(ev.getHistoricalX(i) / getWidth(), ev.getHistoricalY(i) / getHeight()));
            }
            points.add(new PointF(x, y));
            drawing.getPoints().addAll(points);
            invalidate();
            PostPointInfo info = postPointInfo(action == MotionEvent.ACTION_MOVE ? 11 : 12, drawing, points);
            // Up and cancel both end the stroke and are sent as type 12.
            if (action != MotionEvent.ACTION_MOVE) {
                drawing = null;
            }
            if (drawPointListener != null) {
                if (info.getType() == 11) {
                    drawPointListener.drawPoint(info);
                } else {
                    drawPointListener.drawPointEnd(info);
                }
            }
        }
    }

    private void edit(int action, MotionEvent ev, float x, float y) {
        int pointers = ev.getPointerCount();
        if (action == MotionEvent.ACTION_DOWN) {
            // Each down clears the selection, so a tap on empty space deselects.
            data.selected = null;
            List<BaseLineInfo> lines = data.get(docId, pageId);
            // Searches from the end of the list, the last drawn and so the topmost, and stops at
            // the first hit.
            for (int i = lines.size() - 1; i >= 0 && data.selected == null; i--) {
                if (rectOf(lines.get(i)).contains(ev.getX(), ev.getY())) {
                    data.selected = lines.get(i);
                }
            }
            invalidate();
        } else if (action == MotionEvent.ACTION_MOVE && data.selected != null) {
            PostPointInfo info = null;
            if (pointers >= 2) {
                float dist = (float) Math.hypot(ev.getX(0) - ev.getX(1), ev.getY(0) - ev.getY(1));
                // Scaling needs a previous two-finger span; the first event after the second
                // finger lands only records lastDist.
                if (lastCount >= 2 && lastDist > 0 && dist > 0) {
                    info = postPointInfo(102, data.selected, null);
                    // The ratio of spans, e.g. going from 200 to 300 pixels gives 1.5.
                    info.setScale(dist / lastDist);
                    data.selected.scale(info.getScale());
                }
                lastDist = dist;
            } else if (lastCount == 1) {
                info = postPointInfo(101, data.selected, null);
                // Deltas are fractions, like the stored points.
                info.setDx(x - lastX);
                info.setDy(y - lastY);
                data.selected.offset(info.getDx(), info.getDy());
            }
            invalidate();
            if (info != null && drawPointListener != null) {
                drawPointListener.moveAndScaling(info);
            }
        }
        // An ACTION_POINTER_UP event still counts the lifting finger, so one is subtracted.
        lastCount = action == MotionEvent.ACTION_POINTER_UP ? pointers - 1 : pointers;
        lastX = x;
        lastY = y;
    }

    private void askText(final float x, final float y) {
        final EditText editText = new EditText(getContext());
        new AlertDialog.Builder(getContext()).setView(editText)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Empty input adds nothing.
                        if (editText.getText().length() == 0) {
                            return;
                        }
                        // The text sits at the position of the up event, in the colour current
                        // when OK is pressed.
                        TextInfo textInfo = (TextInfo) newShape(new TextInfo(), x, y);
                        textInfo.setText(editText.getText().toString());
                        data.add(textInfo);
                        invalidate();
                        if (drawPointListener != null) {
                            drawPointListener.drawText(textInfo);
                        }
                    }
                }).setNegativeButton(android.R.string.cancel, null).show();
    }

    private BaseLineInfo newShape(BaseLineInfo info, float x, float y) {
        // The id is the user id, the time in ms and the counter, joined by dashes.
        info.setId(PublicData.USER_ID + "-" + System.currentTimeMillis() + "-" + (++count));
        info.setDocId(docId);
        info.setPageid(pageId);
        info.setOperatorName(PublicData.USER_NAME);
        info.setColor(data.color);
        info.getPoints().add(new PointF(x, y));
        return info;
    }

    private PostPointInfo postPointInfo(int type, BaseLineInfo line, List<PointF> points) {
        PostPointInfo info = new PostPointInfo();
        // Laser info passes no line and so carries a null id.
        info.setId(line == null ? null : line.getId());
        info.setDocId(docId);
        info.setPagerId(pageId);
        info.setType(type);
        if (points != null) {
            info.getPoints().addAll(points);
        }
        return info;
    }
}

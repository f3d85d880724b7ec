/*
 * Builds its buttons in code into one vertical LinearLayout inside the scroll view. Each tap
 * updates local state and the selection look, then reports to the MenuListener if one is set. The
 * four mode buttons share a single selected state through mode. The swatches and text colour keep
 * indexes into COLORS, and thickness holds one of four levels.
 */
package com.dramevel.kooclassandroidboardsdk.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dramevel.kooclassandroidboardsdk.R;
import com.dramevel.kooclassandroidcommonmodule.utils.DensityUtil;

/**
 * The teacher's tool bar, a column that scrolls: drag (move and scale shapes), pen and its
 * colours, thickness, text and its colour, delete, and the courseware (page) mode. Drag, pen, text
 * and courseware exclude each other.
 */
public class ScrollToolsView extends ScrollView {
    /**
     * Pen swatches and the text colour both index into this array, so its order fixes which colour
     * each index means.
     */
    private static final int[] COLORS = {Color.BLACK, Color.WHITE, Color.BLUE, Color.GREEN, Color.RED, Color.YELLOW};
    private final LinearLayout box;
    private final TextView dragBtn, penBtn, textBtn, pptBtn, thicknessBtn, textColorBtn;
    private final View[] swatches = new View[COLORS.length];
    /**
     * Thickness level from 0 to 3, shown to the user as 1 to 4. It starts at 1.
     */
    private int thickness = 1;
    /**
     * Index into COLORS. The starting value 4 makes the text colour red.
     */
    private int textColor = 4;
    private MenuListener menuListener;

    public ScrollToolsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        addView(box);
        dragBtn = button(R.string.board_drag, new OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is read before mode changes the selected state, so a second tap on drag
                // clears every mode and reports false.
                boolean selected = !v.isSelected();
                mode(selected ? v : null);
                if (menuListener != null) {
                    menuListener.onDragBtnCilck(selected);
                }
            }
        });
        penBtn = button(R.string.board_pen, new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pen is always selected and reported as true, even on a second tap.
                mode(v);
                if (menuListener != null) {
                    menuListener.onColorBtnClick(true);
                }
            }
        });
        for (int i = 0; i < COLORS.length; i++) {
            // A final copy is needed because the anonymous listener cannot capture the changing
            // loop variable.
            final int index = i;
            // Text 0 leaves the swatch blank, so only its background colour shows.
            swatches[i] = button(0, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setPaintDefaultColor(index);
                    mode(penBtn);
                    if (menuListener != null) {
                        menuListener.onColorChoose(COLORS[index]);
                    }
                }
            });
            swatches[i].setBackgroundColor(COLORS[i]);
        }
        thicknessBtn = button(0, new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cycles 0, 1, 2, 3 and back to 0. From the starting level 1, a tap gives level 2,
                // labelled 3.
                thickness = (thickness + 1) % 4;
                showThickness();
                if (menuListener != null) {
                    menuListener.onThickness(thickness);
                }
            }
        });
        showThickness();
        textBtn = button(R.string.board_text, new OnClickListener() {
            @Override
            public void onClick(View v) {
                mode(v);
                if (menuListener != null) {
                    menuListener.onTextBtnClick();
                }
            }
        });
        textColorBtn = button(R.string.board_text_color, new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap steps to the next colour and wraps: red (4) goes to yellow (5), then
                // yellow goes to black (0).
                textColor = (textColor + 1) % COLORS.length;
                showTextColor();
                mode(textBtn);
                if (menuListener != null) {
                    menuListener.onTextColorChoose(COLORS[textColor]);
                    menuListener.onTextColorBtnClick(true);
                }
            }
        });
        showTextColor();
        // Delete is not a mode, so its view is not kept and its tap leaves the selection as it is.
        button(R.string.board_delete, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuListener != null) {
                    menuListener.onDeleBtnClick();
                }
            }
        });
        pptBtn = button(R.string.board_ppt, new OnClickListener() {
            @Override
            public void onClick(View v) {
                mode(v);
                if (menuListener != null) {
                    menuListener.onPPTClick();
                }
            }
        });
    }

    /**
     * Text 0 means no label. Every button is appended to box in call order, so the constructor's
     * order is the on-screen order.
     */
    private TextView button(int text, OnClickListener listener) {
        TextView view = new TextView(getContext());
        if (text != 0) {
            view.setText(text);
        }
        view.setTextColor(Color.WHITE);
        view.setTextSize(12);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundResource(R.drawable.board_tool_bg);
        int pad = DensityUtil.dp2px(getContext(), 5);
        view.setPadding(pad, pad, pad, pad);
        view.setMinHeight(DensityUtil.dp2px(getContext(), 32));
        view.setOnClickListener(listener);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.bottomMargin = 2;
        box.addView(view, lp);
        return view;
    }

    private void showThickness() {
        thicknessBtn.setText(getResources().getString(R.string.board_thickness) + " " + (thickness + 1));
    }

    /** The text colour in use behind its word, which is black on a light colour and white on a dark one. */
    private void showTextColor() {
        int color = COLORS[textColor];
        textColorBtn.setBackgroundColor(color);
        // This is a weighted brightness whose weights sum to 1000, so the limit 128000 is the
        // midpoint 128 of 255 times 1000. Yellow gives 255*299+255*587=225930, which is light, and
        // blue gives 255*114=29070, which is dark.
        boolean light = Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114 > 128000;
        textColorBtn.setTextColor(light ? Color.BLACK : Color.WHITE);
    }

    private void mode(View selected) {
        // Passing null clears all four, and so does any view that is not one of these four.
        for (View view : new View[]{dragBtn, penBtn, textBtn, pptBtn}) {
            view.setSelected(view == selected);
        }
    }

    public void setPPTSelectedBtn(boolean selected) {
        mode(selected ? pptBtn : null);
    }

    public void setPenBtnSelected(boolean selected) {
        mode(selected ? penBtn : null);
    }

    /**
     * Marks the pen colour of that index (4 is red).
     */
    public void setPaintDefaultColor(int index) {
        for (int i = 0; i < swatches.length; i++) {
            // Dims the other swatches instead of hiding them. An index outside 0 to 5 dims every
            // swatch.
            swatches[i].setAlpha(i == index ? 1f : 0.4f);
        }
    }

    public void setMenuListener(MenuListener menuListener) {
        this.menuListener = menuListener;
    }

    public void scrollToUp() {
        fullScroll(FOCUS_UP);
    }

    public void scrollToBottom() {
        fullScroll(FOCUS_DOWN);
    }

    public interface MenuListener {
        void onDragBtnCilck(boolean selected);

        void onColorBtnClick(boolean selected);

        void onColorChoose(int color);

        void onTextBtnClick();

        void onDeleBtnClick();

        void onPPTClick();

        void onThickness(int level);

        void onTextColorChoose(int color);

        void onTextColorBtnClick(boolean selected);
    }
}

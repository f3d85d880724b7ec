/*
 * A vertical toolbar inflated from one layout, whose drag and pen buttons use the view selected
 * state as their mode and switch each other off. The thickness and colour choices are built in
 * code from THICKNESS and COLORS, and each child's position in its row is the index it reports. A
 * tap updates the views first and then reaches the MenuListener if one is set. setPenBtnSelected
 * and setPaintDefaultColor change the same state from outside without calling the listener.
 */
package com.dramevel.kooclassandroidcommonmodule.menu;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dramevel.kooclassandroidcommonmodule.R;

/**
 * The board's drawing toolbar: drag and pen modes (one at a time), text, delete, and under the pen
 * a panel of line thicknesses (levels 0-2) and colours. Each choice reaches the listener.
 */
public class Menu extends LinearLayout {

    public interface MenuListener {
        void onDragBtnCilck(boolean selected);

        void onColorBtnClick(boolean selected);

        void onThickness(int level);

        void onColorChoose(int color);

        void onDeleBtnClick();

        void onTextBtnClick();
    }

    /** The palette; index 4 (red) is the pen's colour at the start. */
    public static final int[] COLORS = {Color.WHITE, Color.BLACK, Color.BLUE, Color.GREEN, Color.RED, Color.YELLOW};
    /**
     * Labels of levels 0 to 2; the array order is the level the listener receives.
     */
    private static final String[] THICKNESS = {"细", "中", "粗"};

    private final View dragBtn;
    private final View penBtn;
    private final View penPanel;
    private final LinearLayout colorLayout;
    private final LinearLayout thicknessLayout;
    private MenuListener menuListener;

    public Menu(Context context) {
        this(context, null);
    }

    public Menu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.common_view_menu, this);
        dragBtn = findViewById(R.id.menu_drag_btn);
        penBtn = findViewById(R.id.menu_pen_btn);
        penPanel = findViewById(R.id.menu_pen_panel);
        colorLayout = findViewById(R.id.menu_color_ll);
        thicknessLayout = findViewById(R.id.menu_thickness_ll);
        dragBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap flips drag mode; turning it on also deselects the pen and hides its panel,
                // while turning it off changes nothing else.
                boolean selected = !dragBtn.isSelected();
                dragBtn.setSelected(selected);
                if (selected) {
                    penBtn.setSelected(false);
                    penPanel.setVisibility(GONE);
                }
                if (menuListener != null) {
                    menuListener.onDragBtnCilck(selected);
                }
            }
        });
        penBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pen stays the drawing tool; a tap opens or closes its panel.
                setPenBtnSelected(true);
                // onColorBtnClick then always receives true, whether the panel has just opened or
                // closed.
                penPanel.setVisibility(penPanel.getVisibility() == VISIBLE ? GONE : VISIBLE);
                if (menuListener != null) {
                    menuListener.onColorBtnClick(true);
                }
            }
        });
        findViewById(R.id.menu_text_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuListener != null) {
                    menuListener.onTextBtnClick();
                }
            }
        });
        findViewById(R.id.menu_dele_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuListener != null) {
                    menuListener.onDeleBtnClick();
                }
            }
        });
        // Children are added in array order, so child i of each row is index i, which mark relies
        // on.
        for (int i = 0; i < THICKNESS.length; i++) {
            thicknessLayout.addView(choice(THICKNESS[i], Color.TRANSPARENT, i, true));
        }
        for (int i = 0; i < COLORS.length; i++) {
            colorLayout.addView(choice("", COLORS[i], i, false));
        }
    }

    /**
     * Thickness choices show a label on a clear background; colour choices have no text, take the
     * colour as background and get a minimum width of 72 so the empty view still has size.
     */
    private View choice(String text, int color, final int index, final boolean thickness) {
        TextView view = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.common_dialog_bottom_pop_item, this, false);
        view.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        view.setText(text);
        view.setMinWidth(thickness ? 0 : 72);
        if (!thickness) {
            view.setBackgroundColor(color);
        }
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row is marked before the listener check, so the shown choice changes even
                // when no listener is set.
                mark(thickness ? thicknessLayout : colorLayout, index);
                if (menuListener == null) {
                    return;
                }
                if (thickness) {
                    menuListener.onThickness(index);
                } else {
                    // The colour value is reported, not the index: tapping the fifth swatch sends
                    // Color.RED.
                    menuListener.onColorChoose(COLORS[index]);
                }
            }
        });
        return view;
    }

    /**
     * The child at index is selected and fully opaque and the rest are half transparent; an index
     * outside the row leaves every child dimmed.
     */
    private static void mark(LinearLayout layout, int index) {
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            child.setSelected(i == index);
            child.setAlpha(i == index ? 1f : 0.5f);
        }
    }

    public void setMenuListener(MenuListener listener) {
        this.menuListener = listener;
    }

    /** Pen mode on (drag off) or off. */
    public void setPenBtnSelected(boolean selected) {
        // Turning the pen off leaves drag mode and the panel as they are.
        penBtn.setSelected(selected);
        if (selected) {
            dragBtn.setSelected(false);
        }
    }

    /** Marks the palette's colour at index as the pen's, without reporting it. */
    public void setPaintDefaultColor(int index) {
        // Only the colour row is marked here; the thickness row has no marked level until a tap.
        mark(colorLayout, index);
    }
}

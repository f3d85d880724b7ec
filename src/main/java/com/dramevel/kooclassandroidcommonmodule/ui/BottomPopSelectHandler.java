/*
 * Collects key and text pairs and, on show, builds a title-less dialog pinned to the bottom of the
 * window. Each item becomes a TextView in the list container; a tap dismisses the dialog and
 * passes the item's key to the listener. The cancel button, like the back key, cancels the dialog,
 * and the cancel listener reports that.
 */
package com.dramevel.kooclassandroidcommonmodule.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dramevel.kooclassandroidcommonmodule.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A choice list at the bottom of the screen: a tap on an item hands its key to the listener, the
 * cancel button (or back) calls cancel.
 */
public class BottomPopSelectHandler {

    public interface OnBottomPopSelectHandler {
        void itemClick(String item);

        void cancel();
    }

    /**
     * Each entry is {key, text}, kept in the order added; duplicate keys are allowed and shown
     * twice.
     */
    private final List<String[]> items = new ArrayList<>();
    private OnBottomPopSelectHandler listener;

    public static BottomPopSelectHandler create() {
        return new BottomPopSelectHandler();
    }

    public BottomPopSelectHandler addItem(String key, String text) {
        items.add(new String[]{key, text});
        return this;
    }

    public BottomPopSelectHandler setOnBottomPopSelectHandler(OnBottomPopSelectHandler listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Each call builds a new dialog from the items held at that moment.
     */
    public void show(Activity activity) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View root = LayoutInflater.from(activity).inflate(R.layout.common_dialog_bottom_pop, null);
        LinearLayout itemsLayout = root.findViewById(R.id.bottom_pop_items);
        for (final String[] item : items) {
            TextView itemView = (TextView) LayoutInflater.from(activity).inflate(R.layout.common_dialog_bottom_pop_item, itemsLayout, false);
            itemView.setText(item[1]);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An item tap dismisses the dialog and reports only itemClick, with the key
                    // and not the shown text.
                    dialog.setOnCancelListener(null);
                    dialog.dismiss();
                    if (listener != null) {
                        listener.itemClick(item[0]);
                    }
                }
            });
            itemsLayout.addView(itemView);
        }
        root.findViewById(R.id.bottom_pop_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel(), not dismiss(), is used so the cancel listener below runs, the same way
                // it does for the back key.
                dialog.cancel();
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                if (listener != null) {
                    listener.cancel();
                }
            }
        });
        dialog.setContentView(root);
        // The window is set up after setContentView. It gets full width, bottom gravity and a
        // transparent background, so only the inflated layout's own background shows.
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialog.show();
    }
}

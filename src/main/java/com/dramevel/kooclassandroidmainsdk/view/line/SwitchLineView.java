/*
 * Lists selectable lines in a vertical RecyclerView. initData wraps each Line in a
 * MultipleItemEntity under the "item" key with item type 30004. The adapter reads that key back
 * when binding, colours selected names differently, and sends taps with the row position to the
 * enclosing view. The view then clears every selected line, marks the tapped one, redraws the
 * changed rows and passes the line to OnSwitchLineViewListener.
 */
package com.dramevel.kooclassandroidmainsdk.view.line;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.dramevel.kooclassandroidcommonmodule.lines.Line;
import com.dramevel.kooclassandroidcommonmodule.recycler.MultipleItemEntity;
import com.dramevel.kooclassandroidcommonmodule.recycler.MultipleViewHolder;
import com.dramevel.kooclassandroidcommonmodule.recycler.MutipleRecyclerAdapter;
import com.dramevel.kooclassandroidcommonmodule.ui.AnimationView;
import com.dramevel.kooclassandroidmainsdk.R;

import java.util.List;

public class SwitchLineView extends AnimationView {

    private RecyclerView recyclerView;
    private Adapter adapter;

    private OnSwitchLineViewListener onSwitchLineViewListener;

    public void setOnSwitchLineViewListener(OnSwitchLineViewListener onSwitchLineViewListener) {
        this.onSwitchLineViewListener = onSwitchLineViewListener;
    }

    public SwitchLineView(Context context) {
        super(context);
        init(context);
    }

    public SwitchLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SwitchLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Each constructor calls this after super, so the layout is inflated into this view and the
     * adapter exists before initData adds items.
     */
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_switch_line, this);

        recyclerView = findViewById(R.id.switchline_recycler);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        // The adapter starts with null data and is filled through addData. Its constructor
        // registers the row layout for type 30004, the same type initData gives each entity.
        adapter = new Adapter(null);
        recyclerView.setAdapter(adapter);
        adapter.setOnAdapterListener(new OnAdapterListener() {
            @Override
            public void itemClick(Line lineBean, int position) {


                // Tapping the line that is already selected returns early, so the listener only
                // hears of an actual change of line.
                if (lineBean.isSelect()) {
                    return;
                }
                // Clearing first leaves one selection. Example: with row 1 selected and row 3
                // tapped, reSetData unmarks row 1 and redraws it, then row 3 is marked and
                // redrawn.
                reSetData();
                lineBean.setSelect(true);
                // Only the tapped row and the rows cleared by reSetData are redrawn, not the whole
                // list.
                adapter.notifyItemChanged(position);


                if (null != onSwitchLineViewListener) {
                    onSwitchLineViewListener.onLineClick(lineBean);
                }

            }
        });
    }

    /**
     * Entities are walked in adapter order, so i is each entity's position, which is the index
     * notifyItemChanged needs.
     */
    private void reSetData() {
        int i = 0;
        for (MultipleItemEntity entity : adapter.getData()) {
            Line lineBean = entity.getField("item");
            if (lineBean.isSelect()) {
                lineBean.setSelect(false);
                adapter.notifyItemChanged(i);
            }
            i++;
        }
    }

    /**
     * Items are appended, not replaced, so a second call shows every line again below the first
     * set. A null list throws when iterated.
     */
    public void initData(List<Line> lines) {
        for (Line line : lines) {
            MultipleItemEntity entity = MultipleItemEntity.builder()
                    .setItemType(30004)
                    .setField("item", line)
                    .build();
            adapter.addData(entity);
        }
    }

    public class Adapter extends MutipleRecyclerAdapter {

        private OnAdapterListener onAdapterListener;

        public void setOnAdapterListener(OnAdapterListener onAdapterListener) {
            this.onAdapterListener = onAdapterListener;
        }

        public Adapter(List<MultipleItemEntity> data) {
            super(data);
            addItemType(30004, R.layout.item_switchline);
        }

        @Override
        protected void convert(final MultipleViewHolder helper, final MultipleItemEntity item) {
            // The Line comes back from the "item" field that initData stored.
            final Line lineBean = item.getField("item");

            AppCompatTextView nameTv = helper.getView(R.id.linename_tv);
            nameTv.setText(lineBean.getTitle());

            // Selected lines get the accent colour and all others white, so the selection shows
            // after each notifyItemChanged.
            if (lineBean.isSelect()) {
                nameTv.setTextColor(Color.parseColor("#50E3C2"));
            } else {
                nameTv.setTextColor(Color.parseColor("#ffffff"));
            }

            // The click listener sits on the name text, not the whole row. It is set again on
            // every bind, so the Line and holder it captures belong to the current item.
            nameTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != onAdapterListener) {
                        onAdapterListener.itemClick(lineBean, helper.getAdapterPosition());
                    }
                }
            });
        }
    }

    public interface OnAdapterListener {
        void itemClick(Line lineBean, int position);
    }

    public interface OnSwitchLineViewListener {
        public void onLineClick(Line lineBean);
    }
}

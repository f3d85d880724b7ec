package com.dramevel.kooclassandroidcommonmodule.recycler;

import android.view.View;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;

import java.util.List;

/**
 * A RecyclerView adapter over MultipleItemEntity rows: subclasses register a layout per item type
 * with addItemType and bind each row in convert.
 */
public class MutipleRecyclerAdapter extends BaseMultiItemQuickAdapter<MultipleItemEntity, MultipleViewHolder> {

    public MutipleRecyclerAdapter(List<MultipleItemEntity> data) {
        super(data);
    }

    @Override
    protected MultipleViewHolder createBaseViewHolder(View view) {
        return new MultipleViewHolder(view);
    }

    /** Nothing is bound for every type alike; subclasses bind their rows. */
    @Override
    protected void convert(MultipleViewHolder helper, MultipleItemEntity item) {
    }
}

package com.dramevel.kooclassandroidcommonmodule.recycler;

import android.view.View;

import com.chad.library.adapter.base.BaseViewHolder;

/**
 * The holder of a MutipleRecyclerAdapter row.
 */
public class MultipleViewHolder extends BaseViewHolder {

    public MultipleViewHolder(View view) {
        super(view);
    }
}

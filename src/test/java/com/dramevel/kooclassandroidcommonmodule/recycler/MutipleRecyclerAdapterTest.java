package com.dramevel.kooclassandroidcommonmodule.recycler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MutipleRecyclerAdapterTest {

    /** Type 1: one line with the title; type 2: two lines, title and detail. */
    private static class TwoTypeAdapter extends MutipleRecyclerAdapter {
        TwoTypeAdapter(List<MultipleItemEntity> data) {
            super(data);
            addItemType(1, android.R.layout.simple_list_item_1);
            addItemType(2, android.R.layout.simple_list_item_2);
        }

        @Override
        protected void convert(MultipleViewHolder helper, MultipleItemEntity item) {
            super.convert(helper, item);
            helper.setText(android.R.id.text1, item.<String>getField("title"));
            if (item.getItemType() == 2) {
                helper.setText(android.R.id.text2, item.<String>getField("detail"));
            }
        }
    }

    private static MultipleItemEntity row(int type, String title) {
        return MultipleItemEntity.builder().setItemType(type).setField("title", title).setField("detail", title + " detail").build();
    }

    @Test
    public void rowsOfTwoTypesAreBoundInTheirOwnLayoutsAndReportTaps() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView recyclerView = new RecyclerView(activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(recyclerView);
        List<MultipleItemEntity> rows = new ArrayList<>();
        rows.add(row(1, "first"));
        rows.add(row(2, "second"));
        TwoTypeAdapter adapter = new TwoTypeAdapter(rows);
        final List<Object> taps = new ArrayList<>();
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter a, View view, int position) {
                taps.add(a.getData().get(position));
            }
        });
        recyclerView.setAdapter(adapter);
        adapter.addData(row(1, "third"));
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 480, 800);
        ShadowLooper.idleMainLooper();

        assertEquals(3, recyclerView.getChildCount());
        View second = recyclerView.getChildAt(1);
        assertEquals("second", ((TextView) second.findViewById(android.R.id.text1)).getText().toString());
        assertEquals("second detail", ((TextView) second.findViewById(android.R.id.text2)).getText().toString());
        assertEquals(null, recyclerView.getChildAt(2).findViewById(android.R.id.text2));
        assertEquals("third", ((TextView) recyclerView.getChildAt(2).findViewById(android.R.id.text1)).getText().toString());

        second.performClick();
        assertSame(rows.get(1), taps.get(0));
    }
}

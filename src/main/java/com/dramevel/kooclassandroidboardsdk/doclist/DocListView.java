/*
 * Shows a scrolling column of document rows, each a plain text view with a check mark when its
 * document is shown. Taps go to a listener and change nothing themselves. The list changes only
 * when updateDoc is called, which flips a known row or appends a new shown one, so rows keep the
 * order in which their ids first arrived.
 */
package com.dramevel.kooclassandroidboardsdk.doclist;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dramevel.kooclassandroidboardsdk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The teacher's list of the documents whose windows were shown or hidden on the board. A tap asks
 * to hide a shown document or show a hidden one; the board server's answer (updateDoc) turns the
 * row's state.
 */
public class DocListView extends RelativeLayout {
    private final List<DocItem> items = new ArrayList<>();
    private final RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;
    private OnDocListViewListener onDocListViewListener;

    public DocListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_doclist, this);
        RecyclerView recyclerView = findViewById(R.id.doclist_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                TextView row = new TextView(parent.getContext());
                row.setTextColor(Color.WHITE);
                row.setPadding(24, 16, 24, 16);
                // An anonymous subclass is needed because RecyclerView.ViewHolder is abstract.
                return new RecyclerView.ViewHolder(row) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                final DocItem item = items.get(position);
                ((TextView) holder.itemView).setText((item.isShow() ? "\u2713 " : "   ") + item.getDocID());
                // The click listener is set again on every bind because rows are recycled, so the
                // captured item is the one now at this position.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onDocListViewListener != null) {
                            // isHasShow is the state being asked for, so a hidden row passes true.
                            // The item itself is left unchanged here.
                            onDocListViewListener.onShow(!item.isShow(), item);
                        }
                    }
                });
            }

            @Override
            public int getItemCount() {
                return items.size();
            }
        };
        recyclerView.setAdapter(adapter);
    }

    public void setOnDocListViewListener(OnDocListViewListener onDocListViewListener) {
        this.onDocListViewListener = onDocListViewListener;
    }

    /**
     * The board server answered a show or hide of docId.
     */
    public void updateDoc(String docId) {
        for (DocItem item : items) {
            if (item.getDocID().equals(docId)) {
                // This toggles rather than sets, so two answers for the same id bring the row back
                // to its starting state.
                item.setShow(!item.isShow());
                adapter.notifyDataSetChanged();
                return;
            }
        }
        // An unknown id is taken as newly shown and is added at the end of the list.
        DocItem item = new DocItem(docId);
        item.setShow(true);
        items.add(item);
        adapter.notifyDataSetChanged();
    }

    public interface OnDocListViewListener {
        void onShow(boolean isHasShow, DocItem item);
    }
}
